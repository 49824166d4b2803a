/* Stand-in for the Appnext SDK (com.appnext), not served: serves a plain ad on the main thread, a placement id containing "nofill" gets "No Ads". */
package com.appnext.nativeads;

import android.content.Context;
import android.widget.FrameLayout;

/** The media slot; the plain ad has no media, so it stays empty. */
public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public void setMute(boolean mute) {
    }

    public void setAutoPLay(boolean autoPlay) {
    }

    public void setClickEnabled(boolean enabled) {
    }
}
