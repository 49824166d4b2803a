/*
 * Loads one ad through AdShowHelper and reports the outcome to a listener, calling it directly on
 * the main thread and through listener.post from any other thread. The loaded ad stays held after
 * release. markShown arms a one-shot refresh flag that consumeShouldRefresh reads and clears.
 */
package com.welrabex.videoderbeta.fragments.home.feed.interactor;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.norderia.ads.AdShowHelper;
import com.norderia.ads.fetch.AdPlacementListener;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

public class AdLoaderImpl implements AdPlacementListener, AdLoader {

    private boolean loading;
    private AdLoaderListener listener;
    private BaseAd ad;
    private AdResponse adRequest;
    private boolean shouldRefresh;
    private long loadedTime;
    private boolean wasShown = false;

    @Override
    public void load(Context context, @Nullable AdResponse adRequest, AdLoaderListener listener) {
        // Stored before the null check, so a null request still replaces the previous one and
        // stops markShown from arming a refresh.
        this.adRequest = adRequest;
        if (adRequest == null) {
            return;
        }
        // A null request returns before this point, leaving listener and loading as they were.
        this.listener = listener;
        this.loading = true;
        shouldRefresh = false;
        // This object is passed twice; release later cancels requests by this same object.
        AdShowHelper.fetch(adRequest, 1, this, this);
    }

    @Override
    public void release() {
        AdShowHelper.cancelRequests(this);
        loading = false;
        listener = null;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void onAdError(AdResponse response) {
        loading = false;
        // Read into a local once, so a release that nulls the field between the check and the call
        // cannot cause a null dereference.
        final AdLoaderListener currentListener = listener;
        if (currentListener != null) {
            if (isMainThread()) {
                currentListener.onNoAd();
            } else {
                currentListener.post(new Runnable() {
                    @Override
                    public void run() {
                        if (currentListener != null) {
                            currentListener.onNoAd();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onAdReady(final BaseAd baseAd) {
        loading = false;
        this.ad = baseAd;
        this.loadedTime = System.currentTimeMillis();
        final AdLoaderListener currentListener = listener;
        if (currentListener != null) {
            if (isMainThread()) {
                currentListener.onAdLoaded(baseAd);
            } else {
                currentListener.post(new Runnable() {
                    @Override
                    public void run() {
                        if (currentListener != null) {
                            currentListener.onAdLoaded(baseAd);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void markShown() {
        // Only a loaded ad from a preload request arms a refresh; for example, markShown before
        // any ad has arrived leaves shouldRefresh false.
        if (ad != null && adRequest != null && adRequest.isPreload()) {
            shouldRefresh = true;
        }
        wasShown = true;
    }

    @Override
    public BaseAd getAd() {
        return ad;
    }

    @Override
    public boolean consumeShouldRefresh() {
        if (shouldRefresh) {
            shouldRefresh = false;
            return true;
        }
        return false;
    }

    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @Override
    public void recordImpression() {
        // A null ad does nothing; the field still references the ad after its release call.
        if (ad != null) {
            ad.release();
        }
    }
}
