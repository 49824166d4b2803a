/* Stand-in for the StartApp SDK (com.startapp), not served: serves a plain ad on the main thread. */
package com.startapp.android.publish.ads.banner.bannerstandard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.startapp.android.publish.ads.banner.BannerListener;

import standin.ads.PlainBanner;

/** A banner that shows a plain text creative. */
public class BannerStandard extends FrameLayout {
    private final BannerListener listener;

    public BannerStandard(Context context, BannerListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Width and height are ignored and nothing is fetched in this stub: the plain creative is
     * always shown, so onFailedToReceiveAd never fires here.
     */
    public void loadAd(int widthDp, int heightDp) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PlainBanner.show(BannerStandard.this, "StartApp test banner", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(BannerStandard.this);
                        }
                    }
                });
                if (listener != null) {
                    listener.onReceiveAd(BannerStandard.this);
                }
            }
        });
    }

    public void hideBanner() {
        setVisibility(GONE);
    }

    public void showBanner() {
        setVisibility(VISIBLE);
    }
}
