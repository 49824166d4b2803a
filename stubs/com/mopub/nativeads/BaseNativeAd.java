/* Stand-in for the MoPub SDK (com.mopub), not served: serves a plain ad on the main thread, a unit id containing "nofill" gets no fill. */
package com.mopub.nativeads;

import android.view.View;

public abstract class BaseNativeAd {
    public abstract void prepare(View view);

    public abstract void clear(View view);

    public abstract void destroy();
}
