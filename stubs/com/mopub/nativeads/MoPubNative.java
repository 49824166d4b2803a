/* Stand-in for the MoPub SDK (com.mopub), not served: serves a plain ad on the main thread, a unit id containing "nofill" gets no fill. */
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/** Loads one static native ad per request, with the desired assets only and no images. */
public class MoPubNative {

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final String adUnitId;
    private final MoPubNativeNetworkListener listener;
    private final List<MoPubAdRenderer> renderers = new ArrayList<>();

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) {
        renderers.add(renderer);
    }

    public void makeRequest(final RequestParameters parameters) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.contains("nofill")) {
                    listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
                    return;
                }
                // Unlike a served ad, the assets here are fixed strings and both image URLs are
                // null; a null parameter or asset set asks for every asset, so asking only for
                // TITLE leaves text and call to action null.
                EnumSet<RequestParameters.NativeAdAsset> assets = parameters == null ? null : parameters.getDesiredAssets();
                StaticNativeAd ad = new StaticNativeAd(
                        has(assets, RequestParameters.NativeAdAsset.TITLE) ? "MoPub test ad" : null,
                        has(assets, RequestParameters.NativeAdAsset.TEXT) ? "A plain native ad for " + adUnitId : null,
                        has(assets, RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT) ? "Learn more" : null,
                        null, null);
                for (MoPubAdRenderer renderer : renderers) {
                    if (renderer.supports(ad)) {
                        listener.onNativeLoad(new NativeAd(ad));
                        return;
                    }
                }
                listener.onNativeFail(NativeErrorCode.NATIVE_RENDERER_CONFIGURATION_ERROR);
            }
        });
    }

    private static boolean has(EnumSet<RequestParameters.NativeAdAsset> assets, RequestParameters.NativeAdAsset asset) {
        return assets == null || assets.contains(asset);
    }
}
