package com.welrabex.videoderbeta.fragments.feedpage;

import com.welrabex.videoderbeta.ads.utils.feed2.FeedAdView;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;

/**
 * Page view contract. AVH is bound to SpacedFeedAdapter, so any implementation must pair with an
 * adapter from that family; FeedPageViewImpl fixes it to FeedAdapter.
 */
public interface FeedPageView<AVH extends SpacedFeedAdapter>
        extends FeedAdView<AVH> {

    /**
     * Should show loading with a loading state.
     */
    void showLoading();

    /**
     * Registers the download badge
     */
    void registerDownloadBadge();

    /**
     * Unregisters the download badge
     */
    void unregisterDownloadBadge();

    /**
     * Should set title.
     */
    void setTitle(String title);

    /**
     * Should display an error state overlaid over the recyclerView.
     * The error state should explain and have a retry button.
     */
    void showError(String errorText, String errorSubText, boolean hasError, int errorImageRes, boolean showRetry,
                   String retryText, boolean showReport);

    /**
     * Hides the loading spinner
     */
    void hideLoading();

    /**
     * Hides the error state
     */
    void hideError();
}
