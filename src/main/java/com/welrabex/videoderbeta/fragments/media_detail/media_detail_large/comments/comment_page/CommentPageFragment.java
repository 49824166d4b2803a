/*
 * Shows one page of comments, described by a CommentsArgument that newInstance stores in the
 * arguments bundle. onCreate rebuilds the controller from that bundle and resets the one-time
 * scroll flag. onViewCreated pairs a CommentsViewImpl with the controller, using this fragment as
 * its HostProvider. onDestroyView undoes that pairing, and pause and resume are forwarded to the
 * controller.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.presenter.CommentPageView;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.presenter.CommentPagePresenter;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.view.CommentsView;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.view.CommentsViewImpl;

import minelio.norderia.com.internal.api.yt_api.impl.comment.media_comments.model.CommentsArgument;

public class CommentPageFragment extends Fragment implements CommentsView.HostProvider {

    private CommentsView presenter;
    private CommentPageView controller;

    @Nullable
    @Override
    public Activity getHostActivity() {
        // getActivity returns null while the fragment is not attached, so callers must handle
        // null.
        return super.getActivity();
    }

    public static CommentPageFragment newInstance(CommentsArgument arg, boolean loadData) {
        Bundle bundle = new Bundle();
        CommentPageFragment fragment = new CommentPageFragment();
        // The argument goes through the bundle so it survives fragment recreation; the loadData
        // flag is stored under the scroll key that onCreate reads.
        bundle.putParcelable("comment_arg", arg);
        bundle.putBoolean("arg_scroll_to_bottom", loadData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if(args != null) {
            CommentsArgument arg = args.getParcelable("comment_arg");
            boolean loadData = args.getBoolean("arg_scroll_to_bottom");
            // only honour the flag once, not again after recreation
            getArguments().putBoolean("arg_scroll_to_bottom", false);

            // A new controller is built on every onCreate, from the argument that was saved in the
            // bundle.
            controller = new CommentPagePresenter(arg);
            // Receives the flag read before the reset, so only the first creation sees true.
            controller.setPendingScroll(loadData);

        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_media_detail_large_comments_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view wrapper receives the controller and this fragment; the controller is set in
        // onCreate, which runs before this.
        presenter = new CommentsViewImpl(view, controller, this);
        // The controller gets the view only after it exists, and onDestroyView takes it away
        // again.
        controller.setCommentsView(presenter);
    }

    @Override
    public void onDestroyView() {
        // The controller's view is cleared first, then the view's host link, so neither keeps the
        // destroyed view or this fragment.
        controller.setCommentsView(null);
        if(presenter != null) {
            presenter.setHost(null);
            presenter = null;
        }
        super.onDestroyView();
    }


    @Override
    public void onPause() {
        super.onPause();
        // The controller is paused after super.onPause, and resumed before super.onResume.
        controller.pause();
    }

    @Override
    public void onResume() {
        controller.resume();
        super.onResume();
    }
}
