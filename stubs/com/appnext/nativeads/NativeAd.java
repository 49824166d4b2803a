/* Stand-in for the Appnext SDK (com.appnext), not served: serves a plain ad on the main thread, a placement id containing "nofill" gets "No Ads". */
package com.appnext.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.AppnextError;

import java.util.Collections;
import java.util.List;

/** A plain native ad with no images; a click on a registered view is reported to the listener. */
public class NativeAd {
    private final String placementId;
    private NativeAdListener listener;
    private MediaView mediaView;
    private NativeAdView nativeAdView;
    private boolean loaded;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final NativeAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (placementId == null || placementId.contains("nofill")) {
                    listener.onError(NativeAd.this, new AppnextError(AppnextError.NO_ADS));
                    return;
                }
                loaded = true;
                listener.onAdLoaded(NativeAd.this, request.creativeType == NativeAdRequest.CreativeType.VIDEO_ONLY
                        ? AppnextAdCreativeType.VIDEO : AppnextAdCreativeType.STATIC);
            }
        });
    }

    /**
     * These are fixed texts in this stub, where Appnext returns those of the ad it served.
     */
    public String getAdTitle() { return loaded ? "Appnext test ad" : null; }
    public String getAdDescription() { return loaded ? "A plain native ad" : null; }
    /**
     * Both image URLs are always null here, while Appnext gives image links for its ads.
     */
    public String getIconURL() { return null; }
    public String getWideImageURL() { return null; }
    public String getCTAText() { return loaded ? "Install" : null; }
    public String getAppPackageName() { return loaded ? "com.example.appnext.ad" : null; }

    public MediaView getMediaView() {
        return mediaView;
    }

    public void setMediaView(MediaView mediaView) {
        this.mediaView = mediaView;
    }

    /** Binding the ad to its view counts an impression. */
    public void setNativeAdView(NativeAdView nativeAdView) {
        this.nativeAdView = nativeAdView;
        if (listener != null && nativeAdView != null) {
            listener.adImpression(this);
        }
    }

    public void registerClickableViews(View view) {
        registerClickableViews(Collections.singletonList(view));
    }

    public void registerClickableViews(List<View> views) {
        for (View view : views) {
            // Replaces any click listener the view had, and a click only reaches the listener,
            // while Appnext also opens the ad's target.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked(NativeAd.this);
                    }
                }
            });
        }
    }

    public void destroy() {
        listener = null;
        mediaView = null;
        nativeAdView = null;
    }
}
