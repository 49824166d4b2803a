/*
 * Holds the non-empty-or-empty list of ads a fetcher returns, passed around inside a FetchResult.
 */
package com.norderia.ads.fetch.core;

import android.support.annotation.NonNull;

import com.norderia.ads.fetch.core.model.ad.BaseAd;

import java.util.List;

public class AdList {

    @NonNull
    private List<BaseAd> ads;

    public AdList(@NonNull List<BaseAd> ads) {
        this.ads = ads;
    }

    @NonNull
    public List<BaseAd> getAds() {
        return ads;
    }
}
