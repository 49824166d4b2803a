/*
 * Runs one ad fetch for the network chosen by the config's priority number and turns the outcome
 * into a single FetchResult. The method times the fetch and dispatches to a matching native or
 * banner fetcher. It then treats a missing or empty result as a timeout and drops ads that match
 * the request's patterns. Surviving ads are prepared for display before the priority is reported
 * to the tracker as either an error with its duration or an event with the first ad's placement
 * id.
 */
package com.norderia.ads.fetch.core;

import com.norderia.ads.fetch.core.impl._native.AdMobNativeFetch;
import com.norderia.ads.fetch.core.impl._native.AppLovinNativeFetch;
import com.norderia.ads.fetch.core.impl._native.AppnextNativeFetch;
import com.norderia.ads.fetch.core.impl._native.MintegralNativeFetch;
import com.norderia.ads.fetch.core.impl._native.StartAppNativeFetch;
import com.norderia.ads.fetch.core.impl._native.mopub.MopubNativeAdFetcher;
import com.norderia.ads.fetch.core.impl.banner.AdmobBannerFetch;
import com.norderia.ads.fetch.core.impl.banner.AppLovinBannerFetch;
import com.norderia.ads.fetch.core.impl.banner.AppnextBannerFetch;
import com.norderia.ads.fetch.core.impl.banner.MopubBannerFetch;
import com.norderia.ads.fetch.core.impl.banner.StartAppBannerFetch;
import com.norderia.ads.fetch.core.model.AdInfo;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.BaseAd;
import com.norderia.ads.fetch.core.model.ad.sdk.SdkAd;
import com.norderia.ads.other.InternalUtils;

import java.util.Iterator;

public class AdFetcher {
    /**
     * Its priority value alone selects which fetcher runs, and it is also the key for every
     * tracker call.
     */
    AdInfo config;
    /**
     * Supplies the patterns used to filter served ads, and is passed unchanged to whichever
     * fetcher is chosen.
     */
    AdResponse request;

    public AdFetcher(AdResponse request, AdInfo config) {
        this.config = config;
        this.request = request;
    }

    /**
     * Always returns a non-null result: a fetcher's answer, or a FetchError built here.
     */
    public FetchResult fetch() {
        FetchResult resp = null;
        // Reports the attempt before the fetch starts, so a fetch that throws still has its
        // attempt recorded.
        InternalUtils.Tracker.track(config.getPriority());
        long startTime = System.currentTimeMillis();
        // Several priorities share one fetcher, for example 1 and 18 both run AppnextNativeFetch.
        // A priority with no case leaves resp null, and the check after the switch turns it into
        // the "timed out" error.
        switch (config.getPriority()) {
            case 1://native
            case 18:
                AppnextNativeFetch appnextNativeFetch = new AppnextNativeFetch(request, config);
                resp = appnextNativeFetch.execute();
                break;
            case 2://native
            case 16:
                MintegralNativeFetch mintegralNativeFetch = new MintegralNativeFetch(request, config, false);
                resp = mintegralNativeFetch.execute();
                break;
            case 3://native
                StartAppNativeFetch startAppNativeFetch = new StartAppNativeFetch(request, config);
                resp = startAppNativeFetch.execute();
                break;
            case 10://native
            case 20:
                MopubNativeAdFetcher mopubNativeAdFetcher = new MopubNativeAdFetcher(request, config);
                resp = mopubNativeAdFetcher.execute();
                break;
            case 14:
                AppLovinNativeFetch appLovinNativeFetch = new AppLovinNativeFetch(request, config);
                resp = appLovinNativeFetch.execute();
                break;
            case 48:
                AdMobNativeFetch adMobNativeFetch = new AdMobNativeFetch(request, config);
                resp = adMobNativeFetch.execute();
                break;
            case 45:
            case 46:
            case 47:
                AdmobBannerFetch admobBannerFetch = new AdmobBannerFetch(request, config);
                resp = admobBannerFetch.execute();
                break;
            case 24://Appnext Banner
            case 25:
            case 26:
                AppnextBannerFetch appnextBannerFetch = new AppnextBannerFetch(request, config);
                resp = appnextBannerFetch.execute();
                break;
            case 30://AppLovin Banner
            case 31:
            case 32:
                AppLovinBannerFetch appLovinBannerFetch = new AppLovinBannerFetch(request, config);
                resp = appLovinBannerFetch.execute();
                break;
            case 36://MoPub Banner
            case 37:
            case 38:
                MopubBannerFetch mopubBannerFetch = new MopubBannerFetch(request, config);
                resp = mopubBannerFetch.execute();
                break;
            case 39://StartApp Banner
            case 40:
            case 41:
                StartAppBannerFetch startAppBannerFetch = new StartAppBannerFetch(request, config);
                resp = startAppBannerFetch.execute();
                break;
        }
        // A success with a null or empty ad list is treated like no answer. This also ensures the
        // list is non-null from here on when the result is a success.
        if (resp == null || (resp.isSuccess() && InternalUtils.isNullOrEmpty(resp.getAds().getAds()))) {
            resp = new FetchResult(new FetchError("timed out", -97));
        }
        if (resp.isSuccess()) {
            // Uses the iterator's remove so ads can be dropped while walking the list; the
            // fetcher's list must therefore support removal.
            Iterator<BaseAd> iter = resp.getAds().getAds().iterator();
            while (iter.hasNext()) {
                if (InternalUtils.AdUtils.matchesPattern(iter.next(), request.getPatterns())) {
                    iter.remove();
                }
            }
            // If every served ad matched a pattern, the fetch counts as failed with -84 instead of
            // succeeding with nothing.
            if (InternalUtils.isNullOrEmpty(resp.getAds().getAds())) {
                resp = new FetchResult(new FetchError("blacklisted ad served", -84));
            }
        }
        if (resp.isSuccess()) {
            // Only runs on success, so every ad here passed the pattern filter; image loading is
            // started only for ads that are SdkAd instances.
            for (BaseAd baseAd : resp.getAds().getAds()) {
                baseAd.restoreFromEvent();
                if (baseAd instanceof SdkAd) {
                    SdkAd sdkAd = (SdkAd) baseAd;
                    sdkAd.loadImages();
                }
            }
        }

        long duration = System.currentTimeMillis() - startTime;
        if (!resp.isSuccess()) {
            InternalUtils.Tracker.trackError(config.getPriority(), resp.getError().toString(), duration);
        } else {
            // Reading index 0 is safe because every success path above guarantees at least one ad
            // remains.
            InternalUtils.Tracker.trackEvent(config.getPriority(), duration, resp.getAds().getAds().get(0).getPlacementId());
        }
        return resp;
    }


}
