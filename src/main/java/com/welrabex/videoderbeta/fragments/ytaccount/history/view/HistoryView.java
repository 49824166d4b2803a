/*
 * Declares what an account history page must offer: a title, a progress indicator, a download
 * badge that can be switched on and off, and a status panel with optional image, retry and sign-in
 * actions.
 */
package com.welrabex.videoderbeta.fragments.ytaccount.history.view;

import com.welrabex.videoderbeta.ads.utils.feed2.FeedAdView;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;

public interface HistoryView<AVH extends SpacedFeedAdapter> extends FeedAdView<AVH> {
    void unregisterDownloadBadge();
    void setTitle(String title);
    void showState(String title, String subTitle, boolean showImage, int resID, boolean showRetry, String retryText, boolean showSignIn);
    void registerDownloadBadge();
    void showProgress();
    void hideProgress();
}
