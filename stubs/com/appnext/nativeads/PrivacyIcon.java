/* Stand-in for the Appnext SDK (com.appnext), not served: serves a plain ad on the main thread, a placement id containing "nofill" gets "No Ads". */
package com.appnext.nativeads;

import android.content.Context;
import android.widget.ImageView;

public class PrivacyIcon extends ImageView {
    public PrivacyIcon(Context context) {
        super(context);
    }
}
