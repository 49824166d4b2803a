/*
 * Adapts a StartApp NativeAdDetails to the shared SdkAd model and fills a BaseNativeModel layout
 * state from its title and description, its secondary image as the icon and its main image as the
 * cover. Interaction is bound to the attached view's primary clickable by
 * registerViewForInteraction and dropped by unregisterView. The load and finish steps do nothing
 * for this network.
 */
package com.norderia.ads.fetch.core.model.nativead;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norderia.ads.fetch.core.model.AdInfo;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.AdContainer;
import com.norderia.ads.fetch.core.model.ad.ContainerState;
import com.norderia.ads.fetch.core.model.ad.sdk.SdkAd;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.BaseNativeModel;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.TextContent;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.media.TextAsset;
import com.norderia.ads.fetch.core.model.view.nativead2.ClickableViews;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;

public class StartAppNativeModel extends SdkAd<NativeAdDetails> {

    public StartAppNativeModel(@NonNull NativeAdDetails sdkAd, AdResponse response, AdInfo info) {
        super(response, info, sdkAd);

        this.sdkAd = sdkAd;
    }

    @Override
    protected void loadAd() {

    }

    @Override
    public void finishAd() {

    }

    @Override
    public String getUnitId() {
        return sdkAd.getTitle();
    }

    @Override
    public String getDescription() {
        return sdkAd.getDescription();
    }

    @Override
    public String getActionLabel() {
        // The action label is the advertised package name as the SDK reports it.
        return sdkAd.getPackacgeName();
    }

    @NonNull
    @Override
    protected ContainerState createState(@NonNull AdContainer adContainer) {
        // No call-to-action text is passed. The cast gives the null a String static type, which
        // fixes which createUrlRequest overload is called.
        return new BaseNativeModel(adContainer, true, getIconUrl(), new TextContent(sdkAd.getTitle(), false),
                new TextContent(sdkAd.getDescription(), true),
                new TextContent(response.getSubtitle()), createImageRequest(), new TextAsset(getCoverUrl()), createUrlRequest((String) null));
    }

    @Nullable
    @Override
    public String getIconUrl() {
        return sdkAd.getSecondaryImageUrl();
    }

    @Nullable
    @Override
    public String getCoverUrl() {
        return sdkAd.getImageUrl();
    }

    @Override
    protected void releaseResources() {
        // Takes no view argument and undoes the binding made by registerViewForInteraction in
        // resetAttachState.
        sdkAd.unregisterView();
    }

    @Override
    protected void resetAttachState() {
        // getNativeView() is used without a null check, so an attached view is required here.
        ClickableViews clickableViews = getNativeView().getClickables();

        sdkAd.registerViewForInteraction(clickableViews.getPrimaryView());
    }
}
