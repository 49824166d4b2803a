/*
 * Initializes the StartApp SDK against the current activity from DependencyProvider with the
 * stored placement id. The splash and the automatic interstitial are turned off, and user consent
 * is set to false, both before and after init; then it reports loaded.
 */
package com.norderia.ads.loader.adapters;

import android.content.Context;

import com.norderia.ads.loader.AdLoader;
import com.norderia.ads.other.DependencyProvider;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class StartAppAdapter extends AdLoader {

    public StartAppAdapter(String dashboardPlacementId, Context context) {
        super(3, context, dashboardPlacementId);
    }

    @Override
    public void loadAd(String dashboardPlacementId, boolean inBackGround, LoadCallback loadCallback) {
        setUserConsent();
        StartAppAd.disableSplash();
        StartAppAd.disableAutoInterstitial();
        StartAppSDK.init(
                DependencyProvider.getInstance().getCurrentActivity(), this.dashboardPlacementId, false);
        StartAppAd.disableSplash();
        StartAppAd.disableAutoInterstitial();
        setUserConsent();
        loadCallback.onLoaded();
    }

    private void setUserConsent() {
        // Exceptions from setUserConsent are caught here, so a failing consent call does not stop
        // initialization or the onLoaded call.
        try {
            StartAppSDK.setUserConsent(getContext(), "pas", System.currentTimeMillis(), false);
        } catch (Exception ex) {
            //ignored
        }
    }
}
