/* Stand-in for Google Mobile Ads (com.google.android.gms.ads, play-services-ads), not served; members keep the minified names the code calls. Serves a plain ad on the main thread, an ad unit id containing "nofill" gets ERROR_CODE_NO_FILL. */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

/**
 * UnifiedNativeAd: a() headline, c() body, d() icon, e() call to action, k() destroy. A plain ad
 * has no icon.
 */
public class f {

    /** OnUnifiedNativeAdLoadedListener; a(f) is onUnifiedNativeAdLoaded. */
    public interface a_2 {
        void a(f ad);
    }

    private final String headline, body, callToAction;
    private AdListener listener;

    public f(String headline, String body, String callToAction, AdListener listener) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.listener = listener;
    }

    public String a() { return headline; }
    public String c() { return body; }
    public NativeAd.Image d() { return null; }
    public String e() { return callToAction; }

    public void k() {
        listener = null;
    }

    /** Called when the ad is bound to its view: the impression. */
    void recordImpression() {
        if (listener != null) {
            listener.d_();
        }
    }
}
