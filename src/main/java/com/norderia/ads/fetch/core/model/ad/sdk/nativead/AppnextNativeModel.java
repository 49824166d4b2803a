/*
 * Native ad state for an Appnext native ad. The shared fields go to BaseNativeModel unchanged, and
 * the Appnext NativeAd object is kept for later code to use through getAppnextAd.
 */
package com.norderia.ads.fetch.core.model.ad.sdk.nativead;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.appnext.nativeads.NativeAd;
import com.norderia.ads.fetch.core.model.ad.AdContainer;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.icon.Asset;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.media.Component;

public class AppnextNativeModel extends BaseNativeModel {

    /**
     * Package-private, so classes in this package can read it directly as well as through the
     * getter.
     */
    NativeAd appnextAd;

    public AppnextNativeModel(AdContainer container,
                              boolean fromCache,
                              @Nullable String callToAction,
                              @NonNull TextContent title,
                              @Nullable TextContent body,
                              @Nullable TextContent advertiser,
                              @NonNull Asset icon,
                              @NonNull Component media,
                              @NonNull NativeAdContent content,
                              NativeAd appnextAd) {
        super(container, fromCache, callToAction, title, body, advertiser, icon, media, content);
        this.appnextAd = appnextAd;
    }

    public NativeAd getAppnextAd() {
        return appnextAd;
    }
}
