/*
 * Adapts a MoPub ad held in MopubNativeAdFetcher.MopubAdHolder to the shared SdkAd model. The
 * holder supplies the title, text, icon and main image URLs, the privacy info and the media
 * component for the MoPub layout state. Interaction tracking is tied to the attached view's
 * primary clickable: resetAttachState prepares that view on the holder's native ad and
 * releaseResources clears it.
 */
package com.norderia.ads.fetch.core.model.nativead;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norderia.ads.fetch.core.impl._native.mopub.MopubNativeAdFetcher;
import com.norderia.ads.fetch.core.model.AdInfo;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.AdContainer;
import com.norderia.ads.fetch.core.model.ad.ContainerState;
import com.norderia.ads.fetch.core.model.ad.sdk.SdkAd;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.TextContent;
import com.norderia.ads.fetch.core.model.view.BaseAdView;
import com.norderia.ads.fetch.core.model.view.nativead.MopubNativeViewWrapper;

public class MopubNativeModel extends SdkAd<MopubNativeAdFetcher.MopubAdHolder> {

    public MopubNativeModel(@NonNull MopubNativeAdFetcher.MopubAdHolder sdkAd, AdResponse response, AdInfo info) {
        super(response, info, sdkAd);
    }

    @Override
    protected void loadAd() {

    }

    @NonNull
    @Override
    protected BaseAdView createView() {
        return new MopubNativeViewWrapper(response.getAdView(), createViewListener());
    }

    @Override
    public void finishAd() {
        sdkAd.destroy();
    }

    @Override
    public String getActionLabel() {
        return null;
    }

    @Override
    public String getDescription() {
        return sdkAd.getText();
    }

    @Override
    public String getUnitId() {
        return sdkAd.getTitle();
    }

    @NonNull
    @Override
    protected ContainerState createState(@NonNull AdContainer adContainer) {


        // The privacy info, built from the response's label, and the media component both come
        // from the holder, and the holder itself is passed last to the layout state.
        return new com.norderia.ads.fetch.core.model.ad.sdk.nativead.MopubNativeModel(adContainer, true, getIconUrl(),
                new TextContent(sdkAd.getTitle(), false),
                new TextContent(sdkAd.getText(), true),
                new TextContent(response.getSubtitle()), sdkAd.buildPrivacyInfo(response.getLabel()), sdkAd.createMedia(), createUrlRequest(sdkAd.getCallToAction()), sdkAd
        );
    }

    @Nullable
    @Override
    public String getIconUrl() {
        return sdkAd.getIconImageUrl();
    }

    @Nullable
    @Override
    public String getCoverUrl() {
        return sdkAd.getMainImageUrl();
    }

    @Override
    protected void releaseResources() {
        // Skips the clear when no view or no clickables are present, so release does nothing if
        // nothing was attached. resetAttachState has no such check and needs both to be present.
        if (getNativeView() != null && getNativeView().getClickables() != null) {
            sdkAd.getNativeAd().clear(getNativeView().getClickables().getPrimaryView());
        }
    }

    @Override
    protected void resetAttachState() {
        sdkAd.getNativeAd().prepare(getNativeView().getClickables().getPrimaryView());
    }
}
