/*
 * Initializes the MobileAds SDK with the id stored by the constructor rather than the loadAd
 * argument, then calls onLoaded right away without waiting for an initialization result.
 */
package com.norderia.ads.loader.adapters;

import android.content.Context;

import com.norderia.ads.loader.AdLoader;
import com.google.android.gms.ads.MobileAds;

public class AdMobAdapter extends AdLoader {

    public AdMobAdapter(String dashboardPlacementId, Context context) {
        super(15, context, dashboardPlacementId);
    }

    @Override
    public void loadAd(String dashboardPlacementId, boolean inBackGround, LoadCallback loadCallback) {
        MobileAds.initialize(getContext(), this.dashboardPlacementId);
        loadCallback.onLoaded();
    }
}
