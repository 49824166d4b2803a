/*
 * Loads one Appnext native ad and reports it to BaseAdFetch through the anonymous NativeAdListener
 * held in listener. loadAds attaches that listener to a new NativeAd and requests the ad with
 * video-only caching and a creative type chosen by slot id. The load and error callbacks each
 * store a FetchResult between beginLoad() and endLoad(). The impression and click callbacks only
 * defer to the base listener.
 */
package com.norderia.ads.fetch.core.impl._native;

import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.AppnextError;
import com.appnext.nativeads.NativeAd;
import com.appnext.nativeads.NativeAdListener;
import com.appnext.nativeads.NativeAdRequest;
import com.norderia.ads.fetch.core.AdList;
import com.norderia.ads.fetch.core.ErrorMapper;
import com.norderia.ads.fetch.core.FetchError;
import com.norderia.ads.fetch.core.FetchResult;
import com.norderia.ads.fetch.core.impl.BaseAdFetch;
import com.norderia.ads.fetch.core.model.AdInfo;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.BaseAd;
import com.norderia.ads.fetch.core.model.nativead.AppnextNativeModel;

import java.util.ArrayList;
import java.util.List;

public class AppnextNativeFetch extends BaseAdFetch {

    public AppnextNativeFetch(AdResponse request, AdInfo config) {
        super(request, config);
    }

    /**
     * The anonymous class reads request and config from the enclosing fetch when a callback runs,
     * not when the field is created.
     */
    private NativeAdListener listener = new NativeAdListener() {
        @Override
        public void adImpression(NativeAd ad) {
            super.adImpression(ad);
        }

        @Override
        public void onAdLoaded(NativeAd nativeAd, AppnextAdCreativeType appnextAdCreativeType) {
            beginLoad();
            // A null ad becomes error -96. Otherwise the result is the one-element list built by
            // buildAds.
            if(nativeAd == null) {
                setResult(new FetchResult(new FetchError("no result in success callback", -96)));
            } else {
                setResult(new FetchResult(new AdList(buildAds(nativeAd))));
            }
            endLoad();
        }

        @Override
        public void onError(NativeAd ad, AppnextError appnextError) {
            beginLoad();
            // The Appnext error object, rather than a numeric code, is what
            // ErrorMapper.fromAppnextError turns into the stored error.
            FetchError err = ErrorMapper.fromAppnextError(appnextError);
            setResult(new FetchResult(err));
            endLoad();
        }

        @Override
        public void onAdClicked(NativeAd ad) {
            super.onAdClicked(ad);
        }

        private List<BaseAd> buildAds(NativeAd ad) {
            List<BaseAd> list = new ArrayList<>();
                list.add(new AppnextNativeModel(ad, request, config));
            return list;
        }
    };

    @Override
    protected void loadAds() {
        NativeAd nativeAd = new NativeAd(getContext(), config.getPlacementKey());
        nativeAd.setAdListener(listener);
        // Slot type 1 requests static creatives, anything else video.
        nativeAd.loadAd(
                new NativeAdRequest()
                        .setCachingPolicy(NativeAdRequest.CachingPolicy.VIDEO_ONLY)
                        .setCreativeType(config.getSlotId() == 1 ? NativeAdRequest.CreativeType.STATIC_ONLY: NativeAdRequest.CreativeType.VIDEO_ONLY)
        );

    }
}
