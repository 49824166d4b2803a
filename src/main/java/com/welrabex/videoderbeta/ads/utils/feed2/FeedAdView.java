/*
 * The contract between the feed ad logic and the screen showing it, covering adapter and context
 * access, ad display, main-thread posting, scroll nudges and drag selection, on top of
 * CountProvider.
 */
package com.welrabex.videoderbeta.ads.utils.feed2;

import android.app.Activity;
import android.content.Context;

import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;
import com.welrabex.videoderbeta.utils.CountProvider;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

public interface FeedAdView<AVH extends SpacedFeedAdapter> extends CountProvider {

    AVH getFeedAdapter();

    Context getContext();

    void showAd(int i, BaseAd baseAd);

    int getScrollState();

    void post(Runnable runnable);

    void postDelayed(Runnable runnable, long j);

    void nudgeScroll();

    boolean isLoaded();

    boolean isPrefetchEnabled();

    void setDragSelectActive(boolean enable, int start);

    /**
     * Supplies the Activity that BaseFeedAdLayout returns as its Context.
     */
    interface ActivityProvider {
        Activity getActivity();
    }

}
