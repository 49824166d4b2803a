/* Stand-in for the StartApp SDK (com.startapp), not served: serves a plain ad on the main thread. */
package com.startapp.android.publish.ads.banner;

import android.content.Context;

import com.startapp.android.publish.ads.banner.bannerstandard.BannerStandard;

public class Mrec extends BannerStandard {
    public Mrec(Context context, BannerListener listener) {
        super(context, listener);
    }
}
