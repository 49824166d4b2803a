/* Stand-in for the Appnext SDK (com.appnext), not served: serves a plain ad on the main thread, a placement id containing "nofill" gets "No Ads". */
package com.appnext.banners;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.AppnextError;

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

    public void setBannerSize(BannerSize size) {
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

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
                removeAllViews();
                TextView creative = new TextView(getContext());
                creative.setText("Appnext test banner");
                creative.setGravity(Gravity.CENTER);
                creative.setBackgroundColor(Color.LTGRAY);
                creative.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAdClicked();
                        }
                    }
                });
                addView(creative, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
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
