/*
 * Delays an ad fetch on the main thread and passes the first ready ad, with the position stored at
 * load time, to a weakly held listener. load stores the request and position and creates the
 * handler, so it must run before postLoad or loadDelayed. onAdReady and onAdError reset the
 * loading flag that blocks repeat posts. release drops the listener and cancels requests.
 */
package com.welrabex.videoderbeta.ads.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.norderia.ads.AdShowHelper;
import com.norderia.ads.fetch.AdPlacementListener;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

import java.lang.ref.WeakReference;

/**
 * loads an ad request with a delay and hands the result
 * to a weakly held callback
 */
public class AdRequestScheduler implements AdPlacementListener {
    private int position;
    private AdResponse request;
    private WeakReference<ResultListener> callbackRef;
    private boolean loading = false;
    Handler handler;

    /**
     * prepares the request, kept only if it is preloadable
     */
    public void load(AdResponse request, ResultListener callback, int position) {
        load(request, callback, position, false);
    }

    public void load(AdResponse request, ResultListener callback, int position, boolean force) {
        handler = new Handler(Looper.getMainLooper());

        // This parses as (request non-null and preloadable) or force. With force set, even a null
        // request is stored. A non-preloadable request without force leaves the previous request
        // and position in place.
        if (request != null && request.isPreload() || force) {
            this.position = position;
            this.request = request;
        }

        setCallback(callback);
    }

    /**
     * loads after 200 ms unless already loading
     */
    public void loadDelayed(Context context) {
        if(!this.loading) postLoad(context, 200);
    }

    /**
     * checks if already loading
     */
    public void postLoad(Context context, long time) {
        if(!this.loading) {
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The flag is set only when the posted task runs, so postLoad calls made
                        // before then are not blocked by it.
                        loading = true;

                        AdShowHelper.fetch(request, 1, this,
                                AdRequestScheduler.this);
                    } catch(Exception e) {
                        loading = false;
                    }
                }
            }, time);
        }
    }

    @Override
    public void onAdReady(BaseAd ad) {
        // notify this callback if there is a pending callback
        ResultListener callback = getCallback();
        if(callback!= null) callback.onResult(this.position, ad);

        // Cleared after one delivery, so a listener receives at most one ad.
        setCallback(null);

        this.loading = false;
    }

    @Override
    public void onAdError(AdResponse request) {
        this.loading = false;
    }

    @Nullable
    private ResultListener getCallback() {
        return callbackRef != null ? callbackRef.get() : null;
    }

    public void setCallback(ResultListener callback) {
        if(callbackRef != null) callbackRef.clear();
        callbackRef = null;

        if(callback != null) callbackRef = new WeakReference<>(callback);
    }

    public boolean isLoading() {
        return loading;
    }

    public void release() {
        setCallback(null);

        AdShowHelper.cancelRequests(this);
    }

    public interface ResultListener {
        void onResult(int position, BaseAd ad);
    }
}
