/* Stand-in for the MoPub SDK (com.mopub), not served: serves a plain ad on the main thread, a unit id containing "nofill" gets no fill. */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import standin.ads.PlainBanner;

/** A banner that shows a plain text creative. */
public class MoPubView extends FrameLayout {

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    public enum MoPubAdSize {
        MATCH_VIEW(-1), HEIGHT_50(50), HEIGHT_90(90), HEIGHT_250(250), HEIGHT_280(280);

        private final int height;

        MoPubAdSize(int height) {
            this.height = height;
        }

        public int toInt() {
            return height;
        }
    }

    private String adUnitId;
    private BannerAdListener listener;
    private boolean destroyed;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(MoPubAdSize size) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * The size is ignored and no request is made in this stub: the outcome is posted to the main
     * thread and dropped if destroy or a cleared listener comes first.
     */
    public void loadAd(MoPubAdSize size) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (adUnitId == null || adUnitId.contains("nofill")) {
                    listener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
                    return;
                }
                PlainBanner.show(MoPubView.this, "MoPub test banner", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onBannerClicked(MoPubView.this);
                        }
                    }
                });
                listener.onBannerLoaded(MoPubView.this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        removeAllViews();
    }
}
