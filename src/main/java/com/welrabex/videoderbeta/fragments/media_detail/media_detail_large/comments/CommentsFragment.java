/*
 * Shows the comments for the media supplied by the parent fragment by hosting one comment page at
 * a time in a child container. onCreate builds the presenter from the host's media. onViewCreated
 * wraps the view and attaches it to the presenter, which at once asks the view to load comments;
 * the view calls back openComments, and that swaps in a CommentPageFragment. Reply pages are
 * pushed on the child back stack so popBackStack can return to the top-level page. onDestroyView
 * detaches the presenter and the listener so neither keeps a destroyed view.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.presenter.CommentsPresenter;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.presenter.CommentsPresenterImpl;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.view.CommentsView;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.view.CommentsViewImpl;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.comments.comment_page.CommentPageFragment;

import minelio.norderia.com.internal.api.yt_api.impl.comment.media_comments.model.CommentsArgument;
import minelio.norderia.com.internal.model.Media;

public class CommentsFragment extends Fragment implements CommentsView.CommentsListener {

    private CommentsPresenter presenter;
    private CommentsView commentsView;

    public static CommentsFragment newInstance() {
        Bundle arg = new Bundle();
        CommentsFragment fragment = new CommentsFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent fragment must implement CommentsHost: the cast in getCommentsHost throws for
        // any other parent, and a missing parent fails at getMedia because no null check is made
        // here.
        CommentsHost host = getCommentsHost();
        Media media = host.getMedia();
        presenter = new CommentsPresenterImpl(media);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_media_detail_large_comments, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        commentsView = new CommentsViewImpl(view, presenter, this);
        // Attaching the view makes the presenter call loadComments, which reaches openComments, so
        // the first comment page is committed here each time the view is recreated.
        presenter.setView(commentsView);
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached first, so it cannot drive the view after this point.
        presenter.setView(null);
        if (commentsView != null) {
            commentsView.setListener(null);
            commentsView = null;
        }
        super.onDestroyView();
    }


    //to be called from commentsView
    @Override
    public void openComments(CommentsArgument commentsArgument, boolean loadComments) {

        // The first two animations play on a normal replace; pop_enter and pop_exit play when a
        // back stack entry is popped.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.rep_enter, R.anim.rep_exit, R.anim.pop_enter, R.anim.pop_exit);

        // replies pages go on the back stack so the user can return to the top-level comments
        if(commentsArgument.getType() == 2) {
            transaction.replace(R.id.fragment_container, CommentPageFragment.newInstance(commentsArgument, loadComments), "FragmentCommentsPage");
            transaction.addToBackStack(null);
        } else {
            // A top-level page replaces whatever page is shown, with no back stack entry, so back
            // cannot return to the replaced page.
            transaction.replace(R.id.fragment_container, CommentPageFragment.newInstance(commentsArgument, loadComments), "FragmentCommentsPage");
        }

        // commit is asynchronous, so the new page is not present in the child manager until the
        // transaction runs.
        transaction.commit();
    }

    public boolean popBackStack() {
        // Returns true only if a reply page was popped; false when just the top-level page is
        // showing, which leaves back handling to the caller.
        return getChildFragmentManager().popBackStackImmediate();
    }

    private CommentsHost getCommentsHost() {
        // Returns null when there is no parent fragment.
        return (CommentsHost) getParentFragment();
    }

    /**
     * Contract for the parent: it supplies the media to show and receives reply requests forwarded
     * from this fragment.
     */
    public interface CommentsHost {
        void onReply(long replyDialogId, String replyData);

        Media getMedia();
    }

    public void onReply(long replyDialogId, String replyData) {
        // The null check covers the case of a fragment that has no parent.
        if(getCommentsHost() != null) {
            getCommentsHost().onReply(replyDialogId, replyData);
        }
    }

}
