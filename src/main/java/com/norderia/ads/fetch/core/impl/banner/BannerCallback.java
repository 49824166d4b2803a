/*
 * Callback through which a banner wrapper reports a finished load or a failure; BannerFetch
 * implements it.
 */
package com.norderia.ads.fetch.core.impl.banner;

import android.support.annotation.NonNull;

import com.norderia.ads.fetch.core.FetchError;

public interface BannerCallback {
    void onBannerLoad();

    void onBannerFail(@NonNull FetchError error);
}
