/*
 * Shows watch history as a media list and keeps one presenter across view rebuilds. onCreate makes
 * the WatchHistoryPresenter once. onViewCreated wraps the inflated layout in a
 * WatchHistoryPageView and attaches it, and onDestroyView detaches it again, so the presenter
 * lives as long as the fragment while views come and go. Pause and resume are passed on to both
 * the view and the presenter, and onDestroy releases the presenter's ads.
 */
package com.welrabex.videoderbeta.fragments.ytaccount.history;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ads.utils.feed2.FeedAdView;
import com.welrabex.videoderbeta.fragments.ytaccount.history.presenter.WatchHistoryPresenter;
import com.welrabex.videoderbeta.fragments.ytaccount.history.presenter.WatchHistoryView;
import com.welrabex.videoderbeta.fragments.ytaccount.history.view.HistoryView;
import com.welrabex.videoderbeta.fragments.ytaccount.history.view.WatchHistoryPageView;
import com.welrabex.videoderbeta.utils.CountProvider;

public class WatchHistoryFragment extends Fragment implements FeedAdView.ActivityProvider, CountProvider {
    private WatchHistoryPresenter presenter;
    private HistoryView contentView;

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static WatchHistoryFragment newInstance() {
        Bundle bundle = new Bundle();
        WatchHistoryFragment f = new WatchHistoryFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * Gives feed ads the hosting activity, which is null while the fragment is not attached.
     */
    @Nullable
    public Activity getHostActivity() {
        return super.getActivity();
    }

    @Override
    public int count() {
        // Reports 0 between onDestroyView and the next onViewCreated, when no content view exists.
        return contentView == null ? 0 : contentView.count();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        presenter = new WatchHistoryPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_medialist, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The page view is built here, after inflation, because it wraps the inflated layout; the
        // presenter is then pointed at it.
        contentView = new WatchHistoryPageView(view, presenter, this);
        presenter.attachView(contentView);
    }

    @Override
    public void onDestroyView() {
        // The field is cleared first so count() reports 0, and the presenter then stops holding
        // the destroyed view.
        contentView = null;
        presenter.attachView(null);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // The download badge is unregistered while paused and registered while resumed. The
        // presenter pauses and resumes in step with it.
        contentView.unregisterDownloadBadge();
        presenter.onFragmentPaused();
        super.onPause();
    }

    @Override
    public void onResume() {
        contentView.registerDownloadBadge();
        presenter.onFragmentResumed();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Guarded because presenter is only set in onCreate.
        if(presenter != null) presenter.releaseAds();
        super.onDestroy();
    }
}
