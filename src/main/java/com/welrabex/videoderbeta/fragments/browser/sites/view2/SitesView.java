/*
 * Declares what a sites grid view offers its callers: the adapter, scrolling, back handling, drag
 * cancelling, delayed work, a context and ad loading, plus a count through CountProvider.
 */
package com.welrabex.videoderbeta.fragments.browser.sites.view2;

import android.content.Context;

import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;
import com.welrabex.videoderbeta.utils.CountProvider;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

public interface SitesView extends CountProvider {
    FeedAdapter getAdapter();

    void scrollToPosition(int position);

    void release();

    boolean handleBack();

    void cancelDrag();

    void runDelayed(Runnable runnable, long delay);

    Context getContext();

    void loadAd(BaseAd ad);
}
