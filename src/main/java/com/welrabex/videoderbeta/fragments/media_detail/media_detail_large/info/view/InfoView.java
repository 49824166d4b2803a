/*
 * Declares the contract between the large media detail info page and its view. The view exposes
 * scroll state, selection modes, ads, feed adapters and lifecycle hooks, and it reaches its host
 * through the nested ViewHost, Host and HostSettings interfaces.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.util.Pair;

import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.MediaListViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.MediaDetailView;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

public interface InfoView {
    int getScrollOffset();

    int getFirstVisiblePosition();

    void destroy();

    boolean isShowingOverlay();

    void refresh();

    void setDragSelectActive(boolean active, int position);

    void setPlaylistDragSelectActive(boolean active, int position);

    void onPlayerDragStarted();

    void stopPlaylistScroll();

    void setMediaList(MediaListViewModel viewModel);

    void onReselected();

    /**
     * Gives the view the active detail view and the activity; in InfoPageFragment, getDetailView
     * is null when there is no parent fragment.
     */
    interface ViewHost{
        MediaDetailView getDetailView();
        Activity getHostActivity();
    }

    /**
     * What MediaDetailInfoView needs from the fragment that hosts it.
     */
    interface Host {
        Context getContext();

        HostSettings getHostSettings();
    }

    interface HostSettings {
        boolean isScrollBubbleEnabled();
    }

    void showAd(BaseAd ad);

    Pair<Integer, Integer> getScrollPosition();

    /**
     * Takes a pair of the same shape that getScrollPosition returns.
     */
    void restoreScrollPosition(Pair<Integer, Integer> pair);

    SpacedFeedAdapter getSecondaryFeedAdapter();

    void removeAd(BaseAd ad);

    SpacedFeedAdapter getFeedAdapter();

    void onPlayerCollapsed();

    void onDataLoaded();
}
