/*
 * Native ad state for a MoPub native ad. The shared fields go to BaseNativeModel unchanged, and
 * the MopubAdHolder from the MoPub native fetcher is kept for later code to use through
 * getMopubAd.
 */
package com.norderia.ads.fetch.core.model.ad.sdk.nativead;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norderia.ads.fetch.core.impl._native.mopub.MopubNativeAdFetcher.MopubAdHolder;
import com.norderia.ads.fetch.core.model.ad.AdContainer;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.icon.Asset;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.media.Component;

public class MopubNativeModel extends BaseNativeModel {

    /**
     * Package-private, so classes in this package can read it directly as well as through the
     * getter.
     */
    MopubAdHolder mopubAd;

    public MopubNativeModel(AdContainer container,
                            boolean fromCache,
                            @Nullable String callToAction,
                            @NonNull TextContent title,
                            @Nullable TextContent body,
                            @Nullable TextContent advertiser,
                            @NonNull Asset icon,
                            @NonNull Component media,
                            @NonNull NativeAdContent content,
                            MopubAdHolder mopubAd) {
        super(container, fromCache, callToAction, title, body, advertiser, icon, media, content);
        this.mopubAd = mopubAd;
    }

    public MopubAdHolder getMopubAd() {
        return mopubAd;
    }
}
