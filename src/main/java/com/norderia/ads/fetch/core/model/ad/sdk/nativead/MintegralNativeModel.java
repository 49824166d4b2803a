/*
 * Native ad state for a Mintegral native ad. The shared fields go to BaseNativeModel unchanged,
 * and the Mintegral Campaign object is kept so later code can reach the SDK ad through
 * getCampaign.
 */
package com.norderia.ads.fetch.core.model.ad.sdk.nativead;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norderia.ads.fetch.core.model.ad.AdContainer;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.icon.Asset;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.media.Component;
import com.mintegral.msdk.out.Campaign;

public class MintegralNativeModel extends BaseNativeModel {

    /**
     * Package-private, so classes in this package can read it directly as well as through the
     * getter.
     */
    Campaign campaign;

    public MintegralNativeModel(AdContainer container,
                                boolean fromCache,
                                @Nullable String callToAction,
                                @NonNull TextContent title,
                                @Nullable TextContent body,
                                @Nullable TextContent advertiser,
                                @NonNull Asset icon,
                                @NonNull Component media,
                                @NonNull NativeAdContent content,
                                Campaign campaign) {
        super(container, fromCache, callToAction, title, body, advertiser, icon, media, content);
        this.campaign = campaign;
    }

    public Campaign getCampaign() {
        return campaign;
    }
}
