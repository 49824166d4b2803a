/* Stand-in for the AppLovin SDK (com.applovin), not served: serves a plain ad on the main thread. */
package com.applovin.nativeAds;

import android.content.Context;

/** A plain native ad with no images and no click target. */
public class AppLovinNativeAd {
    private final String title, descriptionText, ctaText;

    AppLovinNativeAd(String title, String descriptionText, String ctaText) {
        this.title = title;
        this.descriptionText = descriptionText;
        this.ctaText = ctaText;
    }

    public String getTitle() { return title; }
    public String getDescriptionText() { return descriptionText; }
    public String getCtaText() { return ctaText; }
    public String getIconUrl() { return null; }
    public String getImageUrl() { return null; }

    public void trackImpression() {
    }

    public void launchClickTarget(Context context) {
    }
}
