/* Stand-in for Google Mobile Ads (com.google.android.gms.ads, play-services-ads), not served; members keep the minified names the code calls. Serves a plain ad on the main thread, an ad unit id containing "nofill" gets ERROR_CODE_NO_FILL. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A banner that shows a plain text creative. a() pauses, b() resumes, c() destroys. */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (adUnitId == null || adUnitId.contains("nofill")) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    return;
                }
                removeAllViews();
                TextView creative = new TextView(getContext());
                creative.setText("AdMob test banner");
                creative.setGravity(Gravity.CENTER);
                creative.setBackgroundColor(Color.LTGRAY);
                creative.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.c();
                        }
                    }
                });
                addView(creative, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                listener.b();
            }
        });
    }

    public void a() {
    }

    public void b() {
    }

    public void c() {
        destroyed = true;
        listener = null;
        removeAllViews();
    }
}
