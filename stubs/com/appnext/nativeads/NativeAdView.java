/* Stand-in for the Appnext SDK (com.appnext), not served: serves a plain ad on the main thread, a placement id containing "nofill" gets "No Ads". */
package com.appnext.nativeads;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

/** Holds the ad layout and the privacy icon in its top end corner. */
public class NativeAdView extends FrameLayout {
    private PrivacyIcon privacyIcon;

    public NativeAdView(Context context) {
        super(context);
        privacyIcon = new PrivacyIcon(context);
        addView(privacyIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }
}
