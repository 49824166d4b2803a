/*
 * A MoPubAdRenderer that builds and fills no views: createAdView returns null and rendering does
 * nothing. Its supports method accepts only non-null StaticNativeAd instances, which are also the
 * only type that renderAdView can cast without failing.
 */
package com.norderia.ads.fetch.core.impl._native.mopub.dummy;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubAdRenderer;
import com.mopub.nativeads.StaticNativeAd;

public class DummyAdRenderer implements MoPubAdRenderer {

    public void renderStaticAdView(@NonNull View view, @NonNull StaticNativeAd staticNativeAd) {
    }

    @Override
    @NonNull
    public View createAdView(@NonNull Context context, @Nullable ViewGroup viewGroup) {
        return null;
    }

    @Override
    public void renderAdView(@NonNull View view, @NonNull BaseNativeAd baseNativeAd) {
        // Casts without checking, so a base ad that is not a StaticNativeAd throws
        // ClassCastException here.
        this.renderStaticAdView(view, (StaticNativeAd) baseNativeAd);
    }

    @Override
    public boolean supports(@NonNull BaseNativeAd baseNativeAd) {
        return baseNativeAd != null && baseNativeAd instanceof StaticNativeAd;
    }
}
