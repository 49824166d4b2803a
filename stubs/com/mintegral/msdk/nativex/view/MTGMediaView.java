/* Stand-in for the Mintegral SDK (com.mintegral.msdk), not served: serves a plain campaign on the main thread, a unit id containing "nofill" gets EXCEPTION_RETURN_EMPTY. */
package com.mintegral.msdk.nativex.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.mintegral.msdk.out.Campaign;

/** The media slot; the plain campaign has no media, so it stays empty. */
public class MTGMediaView extends FrameLayout {
    public MTGMediaView(Context context) {
        super(context);
    }

    public void setNativeAd(Campaign campaign) {
    }

    public void setAllowLoopPlay(boolean allow) {
    }

    public void setAllowScreenChange(boolean allow) {
    }

    public void setAllowVideoRefresh(boolean allow) {
    }

    public void setIsAllowFullScreen(boolean allow) {
    }
}
