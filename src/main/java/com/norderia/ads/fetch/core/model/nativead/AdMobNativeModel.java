package com.norderia.ads.fetch.core.model.nativead;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.norderia.ads.fetch.core.model.AdInfo;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.AdContainer;
import com.norderia.ads.fetch.core.model.ad.ContainerState;
import com.norderia.ads.fetch.core.model.ad.sdk.SdkAd;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.TextContent;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.icon.ViewAsset;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.media.ViewComponent;
import com.norderia.ads.fetch.core.model.view.BaseAdView;
import com.norderia.ads.fetch.core.model.view.nativead2.NativeAdView2;
import com.norderia.ads.fetch.core.model.view.nativead.AdmobNativeViewWrapper;
import com.norderia.ads.other.DependencyProvider;
import com.google.android.gms.ads.formats.AdChoicesView;
import com.google.android.gms.ads.formats.MediaView;

/**
 * Model for an AdMob native ad. loadAd, releaseResources and resetAttachState are empty here, so
 * this class does no click registration or release of its own.
 */
public class AdMobNativeModel extends SdkAd<com.google.android.gms.ads.formats.UnifiedNativeAd> {

    public AdMobNativeModel(com.google.android.gms.ads.formats.UnifiedNativeAd nativeAppInstallAd, AdResponse response, AdInfo info) {
        super(response, info, nativeAppInstallAd);
    }

    @Override
    protected void loadAd() {

    }

    @NonNull
    @Override
    protected BaseAdView createView() {
        // createViewListener() is evaluated each time a view is built, and its result is handed to
        // the wrapper together with the response's ad view.
        return new AdmobNativeViewWrapper(response.getAdView(), createViewListener());
    }

    @Override
    public void finishAd() {
        sdkAd.destroy();
    }

    @Override
    public String getUnitId() {
        return sdkAd.getHeadline();
    }

    @Override
    public String getActionLabel() {
        return null;
    }

    @Override
    public String getDescription() {
        return sdkAd.getBody();
    }

    @NonNull
    @Override
    protected ContainerState createState(@NonNull AdContainer adContainer) {

        // The media view fills its parent, so the layout it is placed into decides its real size.
        MediaView mediaView = new MediaView(getContext());
        mediaView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        AdChoicesView adChoicesView = new AdChoicesView(getContext());

        // The icon URL argument is null, which matches getIconUrl returning null for this
        // network.
        return new com.norderia.ads.fetch.core.model.ad.sdk.nativead.AdmobNativeModel(adContainer, true, null, new TextContent(sdkAd.getHeadline()), new TextContent(sdkAd.getBody()),
                new TextContent(response.getSubtitle()), new ViewAsset(adChoicesView), new ViewComponent(mediaView), createUrlRequest(sdkAd.getCallToAction()), sdkAd);
    }

    @Nullable
    @Override
    public String getIconUrl() {
        return null;
    }

    @Nullable
    @Override
    public String getCoverUrl() {
        return null;
    }

    @Override
    protected void releaseResources() {

    }

    @Override
    protected void resetAttachState() {

    }

    /**
     * getNativeView() and its listener may both be null. Each is checked, so with no attached
     * view or no listener this does nothing.
     */
    public void reportShowEvent() {
        NativeAdView2 nativeAdView2 = getNativeView();

        if (nativeAdView2 != null) {
            NativeAdView2.NativeAdListener2 nativeAdListener2 = nativeAdView2.getListener();

            if (nativeAdListener2 != null) {
                // The fetch callback's onAdClicked is where the app records an impression.
                DependencyProvider.getInstance().fetchCallback.onAdClicked(this);
            }
        }
    }
}
