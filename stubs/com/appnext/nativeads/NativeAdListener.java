/* Stand-in for the Appnext SDK (com.appnext), not served: serves a plain ad on the main thread, a placement id containing "nofill" gets "No Ads". */
package com.appnext.nativeads;

import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.AppnextError;

public abstract class NativeAdListener {
    public void onAdLoaded(NativeAd nativeAd, AppnextAdCreativeType creativeType) {
    }

    public void onError(NativeAd nativeAd, AppnextError error) {
    }

    public void adImpression(NativeAd nativeAd) {
    }

    public void onAdClicked(NativeAd nativeAd) {
    }
}
