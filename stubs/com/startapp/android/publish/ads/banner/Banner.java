/* Stand-in for the StartApp SDK (com.startapp), not served: serves a plain ad on the main thread. */
package com.startapp.android.publish.ads.banner;

import android.content.Context;

import com.startapp.android.publish.ads.banner.bannerstandard.BannerStandard;

public class Banner extends BannerStandard {
    public Banner(Context context, BannerListener listener) {
        super(context, listener);
    }
}
