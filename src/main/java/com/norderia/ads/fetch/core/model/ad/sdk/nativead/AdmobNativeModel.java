/*
 * Native ad state for an AdMob unified native ad. It passes the shared call-to-action, text, icon,
 * media and content fields to BaseNativeModel and keeps the UnifiedNativeAd object, so later code
 * can reach the SDK ad through getAdmobAd. It also marks itself invisible once construction
 * finishes.
 */
package com.norderia.ads.fetch.core.model.ad.sdk.nativead;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norderia.ads.fetch.core.model.ad.AdContainer;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.icon.Asset;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.media.Component;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdmobNativeModel extends BaseNativeModel {

    private UnifiedNativeAd admobAd;

    public AdmobNativeModel(AdContainer container,
                            boolean fromCache,
                            @Nullable String callToAction,
                            @NonNull TextContent title,
                            @Nullable TextContent body,
                            @Nullable TextContent advertiser,
                            @NonNull Asset icon,
                            @NonNull Component media,
                            @NonNull NativeAdContent content,
                            UnifiedNativeAd admobAd) {
        super(container, fromCache, callToAction, title, body, advertiser, icon, media, content);
        this.admobAd = admobAd;
        // Runs after the base constructor, so the state always starts invisible; the Appnext,
        // Mintegral and MoPub models make no such call.
        setVisible(false);
    }

    public UnifiedNativeAd getAdmobAd() {
        return admobAd;
    }
}
