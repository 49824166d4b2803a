/*
 * Forwards ad fetch lifecycle events one-to-one to EventTracker and answers the fetcher's timeout,
 * retry-count and cancellation queries from stored app preferences. On completion it warms up
 * providers whose id is 16. onComplete walks every placement of the remote ads config. For each
 * qualifying provider it prefetches the sdk and may start one shared native fetch. The instance
 * keeps no state of its own.
 */
package com.welrabex.videoderbeta.ads.utils;

import com.welrabex.videoderbeta.analytics.EventTracker;
import com.welrabex.videoderbeta.appinit.config.remote.AdsConfig;
import com.welrabex.videoderbeta.appinit.config.remote.PlacementConfig;
import com.welrabex.videoderbeta.appinit.config.remote.ProviderConfig;
import com.welrabex.videoderbeta.appinit.config.remote.RemoteConfig;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.norderia.ads.fetch.AdFetchListener;
import com.norderia.ads.fetch.core.FetchError;
import com.norderia.ads.fetch.core.impl._native.MintegralNativeFetch;
import com.norderia.ads.fetch.core.model.AdInfo;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.BaseAd;
import com.norderia.ads.other.DependencyProvider;
import com.norderia.ads.other.InternalUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AdsEventForwarder implements AdFetchListener {
    @Override
    public void onGroupRequested(AdResponse adRequest) {
        EventTracker.trackAdRequestStarted(adRequest);
    }

    @Override
    public void onGroupFailed(AdResponse adRequest) {
        EventTracker.trackAdRequestFailed(adRequest);
    }

    @Override
    public void onAdClicked(BaseAd ad) {
        EventTracker.trackAdImpressionMade(ad);
    }

    @Override
    public void onAdClosed(BaseAd ad) {
        EventTracker.trackAdClickMade(ad);
    }

    @Override
    public void onAdLoaded(BaseAd ad) {
        EventTracker.trackAdRequestCompleted(ad);
    }

    @Override
    public void onAdRequested(AdInfo adInfo) {
        EventTracker.trackProviderAdRequestStarted(adInfo);
    }

    @Override
    public void onAdFailed(AdInfo adInfo, FetchError error) {
        EventTracker.trackProviderAdRequestFailed(adInfo, error);
    }

    @Override
    public void onAdShown(BaseAd ad) {
        EventTracker.trackProviderAdRequestCompleted(ad);
    }

    @Override
    public long getTimeout() {
        return AppPreferences.getAppUseTime();
    }

    @Override
    public int getRetryCount() {
        return AppPreferences.getTotalDownloads();
    }

    @Override
    public boolean isCancelled() {
        // Cancellation is reported whenever premium is unlocked.
        return AppPreferences.isPremiumUnlocked();
    }

    /**
     * for every provider with id 16 that is not over its count and is allowed
     * on the current network, initializes its sdk and preloads a native ad
     */
    @Override
    public void onComplete() {
        AdsConfig adsConfig = RemoteConfig.getInstance().getAdsConfig();
        // A missing ads config yields a null sdk list. The list is only tested for emptiness and
        // never iterated; the placements drive the loops.
        Collection<?> sdkConfigs = adsConfig == null ? null : adsConfig.getSdkConfigs();
        if (!VideoderUtils.isNullOrEmpty(sdkConfigs)) {
            List<PlacementConfig> placements = adsConfig.getPlacementConfigs();
            if (!VideoderUtils.isNullOrEmpty((Collection) placements)) {
                for (PlacementConfig placement : placements) {
                    List<ProviderConfig> provider = placement.getProviders();
                    if (!VideoderUtils.isNullOrEmpty((Collection) provider)) {
                        for (ProviderConfig providerConfig : provider) {
                            if (providerConfig.getProviderId() == 16) {
                                // Read for each provider but taken from the shared config, so
                                // every provider sees the same networks; a null or empty array
                                // means no network restriction.
                                int[] networks = adsConfig.getVideoAdOnNetworks();
                                // Both checks must pass. A provider over its count is skipped
                                // whatever the network, and with a non-empty network list the
                                // device must be connected to at least one listed network.
                                if (!InternalUtils.AdUtils.isOverCount(providerConfig.getCampaignType(), providerConfig.getProviderId(), providerConfig.getTimeForCPARateCheck(), providerConfig.getMaxImpressionsForCPA())
                                        && (networks == null || networks.length == 0 || InternalUtils.NetworkUtils.isConnectedToAny(networks))) {
                                    // The sdk prefetch runs for every qualifying provider, even
                                    // when the native fetch below is skipped.
                                    DependencyProvider.getInstance().providerRegistry.prefetch(providerConfig.getSdkId(), providerConfig.getSdkPlacementId(), adsConfig.isGDPRApplicable());
                                    // The pending slot is static and shared, so across all
                                    // placements a new fetch starts only when it holds no ad and
                                    // is not loading.
                                    if (!MintegralNativeFetch.pending.hasAd() && !MintegralNativeFetch.pending.isLoading()) {
                                        List<ProviderConfig> adProviderList = new ArrayList<>();
                                        adProviderList.add(providerConfig);
                                        // The request is built from a one-provider list, and its
                                        // first ad entry is handed to the fetch.
                                        AdResponse request = VideoderUtils.buildNativeAdModel(adsConfig, placement, adProviderList, true);
                                        new MintegralNativeFetch(request, request.getAds().get(0), true).execute();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
