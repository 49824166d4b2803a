/*
 * Initializes AppLovinSdk with the context, records through AppLovinPrivacySettings that user
 * consent is not given, and then calls onLoaded without waiting for initialization to finish.
 */
package com.norderia.ads.loader.adapters;

import android.content.Context;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.norderia.ads.loader.AdLoader;

public class AppLovinAdapter extends AdLoader {

    public AppLovinAdapter(Context context) {
        super(11, context, null);
    }

    @Override
    public void loadAd(String placementId, boolean inBackGround, LoadCallback loadCallback) {
        AppLovinSdk.initializeSdk(getContext());
        AppLovinPrivacySettings.setHasUserConsent(false, getContext());
        loadCallback.onLoaded();
    }
}
