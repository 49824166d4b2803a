/*
 * Contract for one ad slot: load starts a fetch whose outcome reaches AdLoaderListener, with
 * results from other threads handed to its post, and consumeShouldRefresh reports a pending
 * refresh only once.
 */
package com.welrabex.videoderbeta.fragments.home.feed.interactor;

import android.content.Context;
import android.support.annotation.Nullable;

import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

public interface AdLoader {

    void load(Context context, @Nullable AdResponse adResponse, AdLoaderListener listener);
    void release();
    boolean isLoading();
    BaseAd getAd();
    boolean consumeShouldRefresh();
    void recordImpression();
    void markShown();

    interface AdLoaderListener {
        void onNoAd();
        void onAdLoaded(BaseAd ad);
        void post(Runnable runnable);
    }

}
