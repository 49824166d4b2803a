/*
 * Hosts a playlist screen. The factory stores a MediaList in the arguments, onCreate builds a
 * PlaylistDetailPresenter from it, and onViewCreated wraps the inflated layout in a view object
 * that is attached to that presenter. Later lifecycle callbacks forward to the presenter: the view
 * is detached in onDestroyView, pause and resume also hide or show the download badge, and ads are
 * released in onDestroy. The fragment also lends its host activity to feed ads and reports the
 * item count of its current view.
 */
package com.welrabex.videoderbeta.fragments.playlist;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.playlist.presenter.MediaListPresenter;
import com.welrabex.videoderbeta.fragments.playlist.presenter.PlaylistDetailPresenter;
import com.welrabex.videoderbeta.fragments.playlist.view.PlaylistView;
import com.welrabex.videoderbeta.utils.CountProvider;

import minelio.norderia.com.internal.model.MediaList;

import com.welrabex.videoderbeta.ads.utils.feed2.FeedAdView;

public class PlaylistFragment extends Fragment implements FeedAdView.ActivityProvider, CountProvider {
    private PlaylistView view;
    private MediaListPresenter presenter;

    @Nullable
    public Activity getHostActivity() {
        return super.getActivity();
    }

    public static PlaylistFragment newInstance(MediaList mediaList) {
        Bundle b = new Bundle();
        b.putParcelable("arg_media_list", mediaList);
        PlaylistFragment fragment = new PlaylistFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments give a null media list, which is still handed to the presenter.
        MediaList mediaList = getArguments() != null ? (MediaList) getArguments().getParcelable("arg_media_list") : null;
        presenter = new PlaylistDetailPresenter(mediaList);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_medialist, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The view class shares this fragment's simple name, so it is written fully qualified; it
        // receives the raw layout, the presenter and this fragment.
        this.view = new com.welrabex.videoderbeta.fragments.playlist.view.PlaylistFragment(view, presenter, this);
        presenter.attachView(this.view);
    }

    @Override
    public void onDestroyView() {
        view = null;
        // Detaching with null leaves the presenter with no reference to the view whose layout is
        // being torn down.
        presenter.attachView(null);
        super.onDestroyView();
    }


    @Override
    public void onPause() {
        // The view field is set only between onViewCreated and onDestroyView; pause and resume
        // fall inside that span.
        view.hideDownloadBadge();
        presenter.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        view.showDownloadBadge();
        presenter.resume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because onCreate may not have built a presenter before destruction.
        if (presenter != null)
            presenter.releaseAds();
    }

    public MediaList getMediaList() {
        // Reads the same arguments key that newInstance writes, not the presenter's copy.
        return getArguments().getParcelable("arg_media_list");
    }

    public String getTitle() {
        return presenter.getTitle();
    }


    public MediaListPresenter getPresenter() {
        return presenter;
    }


    @Override
    public int count() {
        // Gives 0 before onViewCreated and after onDestroyView, when no view object exists.
        return view == null ? 0 : view.count();
    }
}
