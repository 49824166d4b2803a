/* Stand-in for the Appnext SDK (com.appnext), not served: serves a plain ad on the main thread, a placement id containing "nofill" gets "No Ads". */
package com.appnext.banners;

import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.AppnextError;

public abstract class BannerListener {
    public void onAdLoaded(String bannerId, AppnextAdCreativeType creativeType) {
    }

    public void onError(AppnextError error) {
    }

    public void adImpression() {
    }

    public void onAdClicked() {
    }
}
