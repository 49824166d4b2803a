package com.welrabex.videoderbeta.fragments.playlist.view;

import com.welrabex.videoderbeta.ads.utils.feed2.FeedAdView;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;

public interface PlaylistView<AVH extends SpacedFeedAdapter> extends FeedAdView<AVH>
{
    void setTitle(String title);

    /**
     * Updates the status area. showRetry and showReport decide whether the matching buttons get a
     * click listener.
     */
    void showError(String error, String subText, boolean asToast, int image, boolean showRetry, String retryText, boolean showReport);

    void showDownloadBadge();

    void hideDownloadBadge();

    void showLoading();

    void hideLoading();
}
