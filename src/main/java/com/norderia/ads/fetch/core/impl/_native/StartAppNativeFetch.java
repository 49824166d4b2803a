/*
 * Loads one StartApp native ad for BaseAdFetch. loadAds creates the StartAppNativeAd held in
 * nativeAd, reads image sizes from the placement key and starts a load with this object as the
 * event listener. The success callback reads the ads from that same nativeAd field rather than
 * from its argument, so loadAds must have run first. Each callback stores a FetchResult between
 * beginLoad() and endLoad().
 */
package com.norderia.ads.fetch.core.impl._native;

import com.norderia.ads.fetch.core.AdList;
import com.norderia.ads.fetch.core.ErrorMapper;
import com.norderia.ads.fetch.core.FetchError;
import com.norderia.ads.fetch.core.FetchResult;
import com.norderia.ads.fetch.core.impl.BaseAdFetch;
import com.norderia.ads.fetch.core.model.AdInfo;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.BaseAd;
import com.norderia.ads.fetch.core.model.nativead.StartAppNativeModel;
import com.norderia.ads.other.InternalUtils;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.ArrayList;
import java.util.List;

public class StartAppNativeFetch extends BaseAdFetch implements AdEventListener {

    StartAppNativeAd nativeAd;

    public StartAppNativeFetch(AdResponse request, AdInfo config) {
        super(request, config);
    }

    @Override
    protected void loadAds() {

        nativeAd = new StartAppNativeAd(getContext());
        nativeAd.loadAd(new NativeAdPreferences());
        // Placement key holds "primary,secondary" image sizes.
        String[] sizeStr = config.getPlacementKey().split(",");
        int primary = 3;
        int secondary = 0;

        // The sizes are used only when there are exactly two parts. "2,1" passes 2 and 1 to
        // parseIntOrDefault, while "4" or "1,2,3" keeps the defaults 3 and 0.
        if(sizeStr.length == 2) {
            primary = InternalUtils.parseIntOrDefault(sizeStr[0], 3);
            secondary = InternalUtils.parseIntOrDefault(sizeStr[1], 0);
        }

        NativeAdPreferences prefs = new NativeAdPreferences();
        prefs.setPrimaryImageSize(primary);
        prefs.setSecondaryImageSize(secondary);
        prefs.setAutoBitmapDownload(false);
        prefs.setAdsNumber(1);

        nativeAd.loadAd(prefs, this);
    }

    private List<BaseAd> buildAds(List<NativeAdDetails> adDetailses) {
        List<BaseAd> ads = new ArrayList<>();
        for(NativeAdDetails ad: adDetailses) {
            ads.add(new StartAppNativeModel(ad, request, config));
        }
        return ads;
    }

    @Override
    public void onReceiveAd(Ad ad) {
        beginLoad();
        ArrayList<NativeAdDetails> nativeAds = nativeAd.getNativeAds();
        // A null or empty list becomes error -96, and the Ad argument itself is not consulted.
        if (InternalUtils.isNullOrEmpty(nativeAds)) {
            setResult(new FetchResult(new FetchError("no result in success callback", -96)));
        } else {
            setResult(new FetchResult(new AdList(buildAds(nativeAds))));
        }
        endLoad();
    }

    @Override
    public void onFailedToReceiveAd(Ad ad) {
        beginLoad();
        // The failed Ad is not inspected, so every StartApp failure maps to the same unknown
        // error.
        FetchError err = ErrorMapper.unknownError();
        setResult(new FetchResult(err));
        endLoad();
    }
}
