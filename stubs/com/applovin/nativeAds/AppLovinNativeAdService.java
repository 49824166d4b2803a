/* Stand-in for the AppLovin SDK (com.applovin), not served: serves a plain ad on the main thread. */
package com.applovin.nativeAds;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class AppLovinNativeAdService {
    private int served;

    public void loadNextAd(final AppLovinNativeAdLoadListener listener) {
        final int number = ++served;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNativeAdsLoaded(Collections.singletonList(
                        new AppLovinNativeAd("AppLovin test ad " + number, "A plain native ad", "Install")));
            }
        });
    }
}
