/*
 * Loads native ads through the AppLovin SDK's native ad service and reports them to BaseAdFetch.
 * This class is itself the load listener, so each callback stores a FetchResult between
 * beginLoad() and endLoad().
 */
package com.norderia.ads.fetch.core.impl._native;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;
import com.applovin.sdk.AppLovinSdk;
import com.norderia.ads.fetch.core.AdList;
import com.norderia.ads.fetch.core.ErrorMapper;
import com.norderia.ads.fetch.core.FetchError;
import com.norderia.ads.fetch.core.FetchResult;
import com.norderia.ads.fetch.core.impl.BaseAdFetch;
import com.norderia.ads.fetch.core.model.AdInfo;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.BaseAd;
import com.norderia.ads.fetch.core.model.nativead.AppLovinNativeModel;
import com.norderia.ads.other.InternalUtils;

import java.util.ArrayList;
import java.util.List;

public class AppLovinNativeFetch extends BaseAdFetch implements AppLovinNativeAdLoadListener {

    public AppLovinNativeFetch(AdResponse request, AdInfo config) {
        super(request, config);
    }

    @Override
    protected void loadAds() {

        AppLovinSdk sdk = AppLovinSdk.getInstance(getContext());
        // Muting is changed on the settings of the SDK instance returned for this context, not on
        // this request alone.
        sdk.getSettings().setMuted(true);
        sdk.getNativeAdService().loadNextAd(this);
    }

    private List<BaseAd> buildAds(List<AppLovinNativeAd> ads) {
        List<BaseAd> list = new ArrayList<>();
        for(AppLovinNativeAd ad: ads) {
            list.add(new AppLovinNativeModel(ad, request, config));
        }
        return list;
    }


    @Override
    public void onNativeAdsFailedToLoad(int i) {
        beginLoad();
        // The integer from the SDK is translated by ErrorMapper.fromErrorCode into the stored
        // FetchError.
        FetchError err = ErrorMapper.fromErrorCode(i);
        setResult(new FetchResult(err));
        endLoad();
    }

    @Override
    public void onNativeAdsLoaded(List<AppLovinNativeAd> list) {
        beginLoad();
        // Null and empty lists both become error -96. Otherwise each AppLovin ad becomes one
        // AppLovinNativeModel, in the SDK's order.
        if (InternalUtils.isNullOrEmpty(list)) {
            setResult(new FetchResult(new FetchError("no result in success callback", -96)));
        } else {
            setResult(new FetchResult(new AdList(buildAds(list))));
        }
        endLoad();
    }
}
