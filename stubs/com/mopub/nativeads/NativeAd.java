/* Stand-in for the MoPub SDK (com.mopub), not served: serves a plain ad on the main thread, a unit id containing "nofill" gets no fill. */
package com.mopub.nativeads;

import android.view.View;

public class NativeAd {
    private final BaseNativeAd baseNativeAd;

    NativeAd(BaseNativeAd baseNativeAd) {
        this.baseNativeAd = baseNativeAd;
    }

    public BaseNativeAd getBaseNativeAd() {
        return baseNativeAd;
    }

    public void prepare(View view) {
        baseNativeAd.prepare(view);
    }

    public void clear(View view) {
        baseNativeAd.clear(view);
    }

    public void destroy() {
        baseNativeAd.destroy();
    }
}
