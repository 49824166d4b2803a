/* Stand-in for Google Mobile Ads (com.google.android.gms.ads, play-services-ads), not served; members keep the minified names the code calls. Serves a plain ad on the main thread, an ad unit id containing "nofill" gets ERROR_CODE_NO_FILL. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.f;

/** Loads one unified native ad per request. */
public class AdLoader {
    private final String adUnitId;
    private final f.a_2 nativeListener;
    private final AdListener adListener;

    private AdLoader(String adUnitId, f.a_2 nativeListener, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.nativeListener = nativeListener;
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.contains("nofill")) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    }
                    return;
                }
                if (nativeListener != null) {
                    nativeListener.a(new f("AdMob test ad", "A plain native ad", "Open", adListener));
                }
                if (adListener != null) {
                    adListener.b();
                }
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private f.a_2 nativeListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        /** forUnifiedNativeAd */
        public Builder a(f.a_2 listener) {
            this.nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adUnitId, nativeListener, adListener);
        }
    }
}
