/* Stand-in for the AppLovin SDK (com.applovin), not served: serves a plain ad on the main thread. */
package com.applovin.sdk;

import android.content.Context;

import com.applovin.nativeAds.AppLovinNativeAdService;

public class AppLovinSdk {
    private static AppLovinSdk instance;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinNativeAdService nativeAdService = new AppLovinNativeAdService();

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    /**
     * Only creates the shared instance, while the AppLovin SDK also begins its initialization
     * here.
     */
    public static void initializeSdk(Context context) {
        getInstance(context);
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinNativeAdService getNativeAdService() {
        return nativeAdService;
    }
}
