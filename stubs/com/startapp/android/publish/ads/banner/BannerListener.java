/* Stand-in for the StartApp SDK (com.startapp), not served: serves a plain ad on the main thread. */
package com.startapp.android.publish.ads.banner;

import android.view.View;

public interface BannerListener {
    void onReceiveAd(View banner);

    void onFailedToReceiveAd(View banner);

    void onClick(View banner);
}
