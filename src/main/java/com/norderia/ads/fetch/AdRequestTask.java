/*
 * Runs one ad request on a worker thread and reports the result to a weakly held listener on the
 * main thread. run marks the task as the fetch manager's current request. executeRequest then
 * serves an unexpired cached ad from the shared NextAdHolder if one exists; otherwise, when the
 * device is connected, findAd tries the placement's ads in timestamp order until one fetch
 * succeeds. A found ad is stored as the next ad, and it is consumed at once only in mode 1 with a
 * live listener. In other modes the task only prefetches and never notifies. Listener and tag are
 * weak, so clearRefs or garbage collection silently drops the callback.
 */
package com.norderia.ads.fetch;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norderia.ads.fetch.core.AdFetcher;
import com.norderia.ads.fetch.core.FetchResult;
import com.norderia.ads.fetch.core.model.AdInfo;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.BaseAd;
import com.norderia.ads.other.DependencyProvider;
import com.norderia.ads.other.InternalUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AdRequestTask implements Runnable {

    @NonNull
    private AdResponse placement;
    private Handler handler;
    private int mode;
    private WeakReference<AdPlacementListener> listenerRef;
    /**
     * Stays null when no tag is given; getTag then returns null and the request thread can match
     * the task only by identity.
     */
    private WeakReference<Object> tagRef;

    public AdRequestTask(@NonNull AdResponse placement, int mode, @Nullable Object tag, @NonNull AdPlacementListener listener) {
        this.placement = placement;
        this.handler = new Handler(Looper.getMainLooper());
        this.listenerRef = new WeakReference<>(listener);
        if (tag != null) {
            this.tagRef = new WeakReference<>(tag);
        }
        this.mode = mode;
    }

    @Override
    public void run() {
        // The finally block clears the manager's current request even when executeRequest throws.
        try {
            DependencyProvider.getInstance().fetchManager.setCurrentRequest(this);
            executeRequest();
        } finally {
            DependencyProvider.getInstance().fetchManager.cancelCurrent(this);
        }
    }

    private void executeRequest() {
        NextAdHolder helper = DependencyProvider.getInstance().fetchHelper;
        if (helper.discardIfExpired()) {
            // Outside mode 1 the cached ad stays in the holder for a later mode 1 request.
            if (mode != 1) {
                return;
            }
            //a cached ad that is not expired is available, return it
            notifyLoaded(helper.consumeNextAd()); //will never be null, on null excetion will be thrown.
            return;
        }
        if (!InternalUtils.NetworkUtils.isConnected()) {
            if (mode != 1) {
                return;
            }
            notifyError();
            return;
        }
        DependencyProvider.getInstance().fetchCallback.onGroupRequested(placement);
        BaseAd ad = findAd();
        if (ad == null) { //since no ad is available, load failed
            DependencyProvider.getInstance().fetchCallback.onGroupFailed(placement);
            // A placement with no working ad also gets a sleep recorded from its cache TTL and
            // request id.
            DependencyProvider.getInstance().preferences.setPlacementSleep(placement.getCacheTtl(),
                    placement.getRequestId());
            if (mode != 1) {
                return;
            }
            notifyError();
            return;
        }
        DependencyProvider.getInstance().fetchCallback.onAdLoaded(ad);
        // Stored before the mode check so a prefetch leaves the ad for the next mode 1 request,
        // which takes it through the discardIfExpired branch.
        helper.setNextAd(ad); //keep as nextToServeAd
        if (mode != 1) {
            return;
        }
        if (getListener() != null) { //means, we are waiting for it now
            //return now since we have a nextToServeAd
            notifyLoaded(helper.consumeNextAd());
        }
    }

    private BaseAd findAd() {
        // Removals happen on this copy, not on the list returned by getAds.
        List<AdInfo> adInfos = new ArrayList<>(placement.getAds());
        InternalUtils.AdUtils.sortByTimestamp(placement, adInfos);
        while (adInfos.size() > 0) {
            AdInfo adInfo = adInfos.remove(0);
            boolean shouldSkip = InternalUtils.AdUtils.shouldSkip(placement, adInfo);
            if (shouldSkip) {
                continue;
            }
            AdFetcher adFetcher = new AdFetcher(placement, adInfo);
            DependencyProvider.getInstance().fetchCallback.onAdRequested(adInfo);
            FetchResult result = adFetcher.fetch();
            if (result.isSuccess()) {
                // Only the first ad of a successful result is used.
                BaseAd ad = result.getAds().getAds().get(0);
                DependencyProvider.getInstance().fetchCallback.onAdShown(ad);
                return ad;
            } else {
                DependencyProvider.getInstance().fetchCallback.onAdFailed(adInfo, result.getError());
                // Each failed ad gets its last-failure time recorded before the next one is tried.
                DependencyProvider.getInstance().preferences.setLastNotWorkedTime(placement, adInfo,
                        System.currentTimeMillis());
                //try next ad
            }
        }
        return null;
    }

    @Nullable
    public Object getTag() {
        return tagRef == null ? null : tagRef.get();
    }

    public void clearRefs() {
        if (listenerRef != null) {
            listenerRef.clear();
        }
        listenerRef = null;
        if (tagRef != null) {
            tagRef.clear();
        }
        tagRef = null;
    }

    @Nullable
    private AdPlacementListener getListener() {
        return listenerRef == null ? null : listenerRef.get();
    }

    /**
     * On the main thread the listener is called directly, otherwise through a main-looper post; it
     * is read before posting, so the local reference keeps it alive until the post runs, and a
     * null listener makes both paths do nothing.
     */
    private void notifyLoaded(@NonNull final BaseAd ad) {
        final AdPlacementListener listener = getListener();
        if (InternalUtils.isMainThread()) {
            if (listener != null) {
                listener.onAdReady(ad);
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdReady(ad);
                    }
                }
            });
        }
    }

    private void notifyError() {
        final AdPlacementListener listener = getListener();
        if (InternalUtils.isMainThread()) {
            if (listener != null) {
                listener.onAdError(placement);
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdError(placement);
                    }
                }
            });
        }
    }
}
