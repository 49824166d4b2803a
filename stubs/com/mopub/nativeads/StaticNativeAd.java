/* Stand-in for the MoPub SDK (com.mopub), not served: serves a plain ad on the main thread, a unit id containing "nofill" gets no fill. */
package com.mopub.nativeads;

import android.view.View;

/** Plain assets; it has no click target, so prepare and clear have nothing to register. */
public class StaticNativeAd extends BaseNativeAd {
    private String title, text, iconImageUrl, mainImageUrl, callToAction;
    private String privacyInformationIconImageUrl, privacyInformationIconClickThroughUrl;

    StaticNativeAd(String title, String text, String callToAction, String iconImageUrl, String mainImageUrl) {
        this.title = title;
        this.text = text;
        this.callToAction = callToAction;
        this.iconImageUrl = iconImageUrl;
        this.mainImageUrl = mainImageUrl;
    }

    public String getTitle() { return title; }
    public String getText() { return text; }
    public String getIconImageUrl() { return iconImageUrl; }
    public String getMainImageUrl() { return mainImageUrl; }
    public String getCallToAction() { return callToAction; }
    public String getPrivacyInformationIconImageUrl() { return privacyInformationIconImageUrl; }
    public String getPrivacyInformationIconClickThroughUrl() { return privacyInformationIconClickThroughUrl; }

    @Override
    public void prepare(View view) {
    }

    @Override
    public void clear(View view) {
    }

    @Override
    public void destroy() {
    }
}
