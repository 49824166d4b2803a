/*
 * A BaseNativeAd whose lifecycle methods do nothing and whose getters all return null.
 * MopubAdHolder therefore gets null fields from it, and buildPrivacyInfo falls back to its
 * defaults. setMediaLayout ignores its argument.
 */
package com.norderia.ads.fetch.core.impl._native.mopub.dummy;

import android.support.annotation.NonNull;
import android.view.View;

import com.mopub.nativeads.BaseNativeAd;

public class DummyNativeAd extends BaseNativeAd {

    @Override
    public void prepare(@NonNull View view) {
    }

    @Override
    public void clear(@NonNull View view) {
    }

    @Override
    public void destroy() {
    }

    public String getTitle() {
        return null;
    }

    public String getText() {
        return null;
    }

    public String getIconImageUrl() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public String getPrivacyIconImageUrl() {
        return null;
    }

    public String getPrivacyIconClickUrl() {
        return null;
    }

    public void setMediaLayout(MediaLayout mediaLayout) {

    }
}
