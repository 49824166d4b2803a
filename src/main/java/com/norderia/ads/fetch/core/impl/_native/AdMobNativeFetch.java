/*
 * Loads one AdMob unified native ad for BaseAdFetch and turns the outcome into a FetchResult.
 * loadAds builds a Google AdLoader that sends the ad to onUnifiedNativeAdLoaded on this object and
 * sends failures to a private AdListener subclass, which forwards them to errorListener. Both
 * paths store their result between beginLoad() and endLoad(), which lets the waiting execute()
 * return. After either path, the fetch drops its adListener reference and clears that listener's
 * error callback, so later failure reports are ignored. On success the listener also keeps the
 * first ad so that an impression can be reported on it.
 */
package com.norderia.ads.fetch.core.impl._native;

import android.support.annotation.Nullable;

import com.norderia.ads.fetch.core.AdList;
import com.norderia.ads.fetch.core.ErrorMapper;
import com.norderia.ads.fetch.core.FetchError;
import com.norderia.ads.fetch.core.FetchResult;
import com.norderia.ads.fetch.core.impl.BaseAdFetch;
import com.norderia.ads.fetch.core.model.AdInfo;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.BaseAd;
import com.norderia.ads.fetch.core.model.nativead.AdMobNativeModel;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdMobNativeFetch extends BaseAdFetch implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {


    /**
     * The null check and detaching come after endLoad(), so the result is already visible to the
     * waiting thread before the listener is cut loose.
     */
    private AdMobListener.ErrorCallback errorListener =  new AdMobListener.ErrorCallback() {
        @Override
        public void onFailure(int errorCode) {
            beginLoad();
            FetchError err = ErrorMapper.fromInternalCode(errorCode);
            setResult(new FetchResult(err));
            endLoad();

            if(adListener != null) {
                adListener.setCallback(null);
                adListener = null;
            }
        }
    };

    /**
     * This field must stay declared after errorListener, because field initializers run in textual
     * order. Moving it up would hand the constructor a null callback, and failures would then
     * never set a result.
     */
    private AdMobListener adListener = new AdMobListener(errorListener);

    public AdMobNativeFetch(AdResponse request, AdInfo config) {
        super(request, config);
    }

    @Override
    protected void loadAds() {

        // This fetch is passed through .forUnifiedNativeAd(this), so the loaded ad arrives in
        // onUnifiedNativeAdLoaded below.
        AdLoader adLoader = new AdLoader.Builder(getContext(), config.getPlacementKey())
                .forUnifiedNativeAd(this)
                .withAdListener(adListener)
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();

        // The outcome arrives later through onUnifiedNativeAdLoaded or adListener, not as a return
        // value.
        adLoader.loadAd(new AdRequest.Builder().build());

    }

    /**
     * The first element is always present here because onUnifiedNativeAdLoaded passes a one-element
     * list.
     */
    private List<BaseAd> buildAds(List<UnifiedNativeAd> rs) {
        List<BaseAd> list = new ArrayList<>();
        for(UnifiedNativeAd r: rs) {
            list.add(new AdMobNativeModel(r, request, config));
        }

        // Hand the first ad to the listener for impression reporting and detach the error callback.
        if(adListener != null) {

            // The cast holds because every element built above is an AdMobNativeModel. Only this
            // class's field is cleared, so the listener object given to withAdListener keeps the
            // ad for reportShowEvent.
            adListener.setAd((AdMobNativeModel) list.get(0));
            adListener.setCallback(null);
            adListener = null;
        }
        return list;
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
        beginLoad();
        // A null ad in the success callback becomes error -96 rather than an empty list.
        if(nativeAd == null) {
            setResult(new FetchResult(new FetchError("no result in success callback", -96)));
        } else {
            setResult(new FetchResult(new AdList(buildAds(Collections.singletonList(nativeAd)))));
        }
        endLoad();
    }

    /**
     * Forwards load failures to the callback until it is cleared, and reports a show event through
     * onAdImpression() once an ad is set.
     */
    private static class AdMobListener extends AdListener {
        private AdMobNativeModel ad;
        private ErrorCallback callback;

        public AdMobListener(ErrorCallback errorListener) {
            callback = errorListener;
        }

        public void setCallback(@Nullable ErrorCallback callback) {
            this.callback = callback;
        }

        public void setAd(AdMobNativeModel ad) {
            this.ad = ad;
        }

        @Override
        public void onAdImpression() {

            if(ad != null) {
                ad.reportShowEvent();
            }
        }

        @Override
        public void onAdFailedToLoad(int i) {
            if(callback != null) {
                callback.onFailure(i);
            }
        }

        private interface ErrorCallback {
            void onFailure(int errorCode);
        }
    }
}
