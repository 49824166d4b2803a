/* Stand-in for the Appnext SDK (com.appnext), not served: serves a plain ad on the main thread, a placement id containing "nofill" gets "No Ads". */
package com.appnext.banners;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.AppnextError;

import standin.ads.PlainBanner;

/** A banner that shows a plain text creative. */
public class BannerView extends FrameLayout {
    private String placementId;
    private BannerListener listener;
    private boolean destroyed;

    public BannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    /**
     * The size is ignored in this stub, whereas Appnext's banner uses it to set the banner's
     * dimensions.
     */
    public void setBannerSize(BannerSize size) {
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    /**
     * The request is ignored, and fill depends only on the placement id, while Appnext decides
     * fill on its servers.
     */
    public void loadAd(BannerAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (placementId == null || placementId.contains("nofill")) {
                    listener.onError(new AppnextError(AppnextError.NO_ADS));
                    return;
                }
                PlainBanner.show(BannerView.this, "Appnext test banner", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAdClicked();
                        }
                    }
                });
                listener.onAdLoaded(placementId, AppnextAdCreativeType.STATIC);
                listener.adImpression();
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        removeAllViews();
    }
}
