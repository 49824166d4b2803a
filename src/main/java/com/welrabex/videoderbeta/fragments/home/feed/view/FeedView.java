/*
 * View contract for the home feed, built on the ad-capable feed view: it covers scrolling, header
 * and loading states, pull-to-refresh control and a tooltip, while the nested FeedState is the
 * host that supplies counts, loading status, the presenter and ad delivery.
 */
package com.welrabex.videoderbeta.fragments.home.feed.view;

import android.support.v7.widget.LinearLayoutManager;

import com.welrabex.videoderbeta.ads.utils.feed2.FeedAdView;
import com.welrabex.videoderbeta.fragments.home.controls.ToolbarListener;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

public interface FeedView<AVH extends SpacedFeedAdapter> extends FeedAdView<AVH> {
    void scrollToPosition(int position, boolean smooth);

    /**
     * Implemented by the host that owns the feed; FeedViewImpl casts its activity provider to this
     * type.
     */
    interface FeedState extends ActivityProvider {
        void onAdFetched(BaseAd ad);
        int getLastVisiblePosition();

        ToolbarListener getFeedPresenter();

        int getItemCount();

        boolean isLoading();
    }

    /* state views */
    void setHeader(String hightlight, String message, boolean showRetry, int imageRes,
                   boolean showTitle, String buttonTitle, boolean showAction);

    void showError();

    void hideLoading();

    void showLoading();


    LinearLayoutManager getLayoutManager();

    /* Loading */
    void stopRefreshing();
    void setRefreshEnabled(boolean enabled);

    boolean canLoadMore();

    int getLoadedCount();

    void showTooltip();
}
