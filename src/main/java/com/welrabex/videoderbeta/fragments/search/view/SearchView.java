/*
 * Declares what the search screen view must offer: title, grid span sizes, loading and error
 * states, a filter picker, the download badge and a tooltip. The type parameter fixes which
 * SpacedFeedAdapter the inherited FeedAdView works with.
 */
package com.welrabex.videoderbeta.fragments.search.view;

import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.ads.utils.feed2.FeedAdView;
import com.welrabex.videoderbeta.fragments.search.presenter.adapter.sources.filters.FiltersSource;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;

public interface SearchView<AVH extends SpacedFeedAdapter> extends FeedAdView<AVH> {

    void setTitle(String title);

    int getSpanSize(int pos);

    void showLoading();

    void hideLoading();

    /**
     * retryText may be null, in which case the implementation shows its default retry label.
     */
    void showError(String primary, String secondary, boolean asToast, int drawableRes, boolean showRetry, @Nullable String retryText, boolean showReport);

    void showFilterPicker(String title, FiltersSource source);

    /**
     * Call these two as a pair; SearchViewImpl forwards both to the single DownloadBadgeHelper
     * built in its constructor.
     */
    void registerDownloadBadge();
    void unregisterDownloadBadge();

    void showTooltip();

}
