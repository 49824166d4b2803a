/* Stand-in for Google Mobile Ads (com.google.android.gms.ads, play-services-ads), not served. Serves a plain ad on the main thread, an ad unit id containing "nofill" gets ERROR_CODE_NO_FILL. */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

/**
 * A unified native ad: headline, body, icon and call to action. A plain ad has no icon.
 */
public class UnifiedNativeAd {

    /** Told when a unified native ad loaded. */
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    private final String headline, body, callToAction;
    private AdListener listener;

    public UnifiedNativeAd(String headline, String body, String callToAction, AdListener listener) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.listener = listener;
    }

    public String getHeadline() { return headline; }
    public String getBody() { return body; }
    public NativeAd.Image getIcon() { return null; }
    public String getCallToAction() { return callToAction; }

    public void destroy() {
        listener = null;
    }

    /** Called when the ad is bound to its view: the impression. */
    void recordImpression() {
        if (listener != null) {
            listener.onAdImpression();
        }
    }
}
