/*
 * Adapts an AppLovin native ad to the shared SdkAd model and maps its title, description, icon,
 * image and call-to-action text into a BaseNativeModel layout state. The impression is reported to
 * AppLovin from loadAd. Clicks go through a listener held in this class, not through view
 * registration in the SDK: resetAttachState puts that listener on the attached view's clickables.
 */
package com.norderia.ads.fetch.core.model.nativead;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.norderia.ads.fetch.core.model.AdInfo;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.AdContainer;
import com.norderia.ads.fetch.core.model.ad.ContainerState;
import com.norderia.ads.fetch.core.model.ad.sdk.SdkAd;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.BaseNativeModel;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.TextContent;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.media.TextAsset;
import com.norderia.ads.other.InternalUtils;

public class AppLovinNativeModel extends SdkAd<AppLovinNativeAd> {

    public AppLovinNativeModel(@NonNull AppLovinNativeAd sdkAd, AdResponse response, AdInfo info) {
        super(response, info, sdkAd);
    }

    @Override
    protected void loadAd() {
        // Reports the impression to AppLovin whenever loadAd runs, whether or not a view is
        // attached.
        sdkAd.trackImpression();
    }

    @Override
    public String getActionLabel() {
        return null;
    }

    @Override
    public String getUnitId() {
        return sdkAd.getTitle();
    }

    @Override
    public String getDescription() {
        return sdkAd.getDescriptionText();
    }

    @NonNull
    @Override
    protected ContainerState createState(@NonNull AdContainer adContainer) {

        // The cover goes in as a TextAsset carrying the image URL, and the call-to-action text
        // becomes the URL request.
        return new BaseNativeModel(adContainer, true, sdkAd.getIconUrl(),
                new TextContent(sdkAd.getTitle(), false),
                new TextContent(sdkAd.getDescriptionText(), true),
                new TextContent(response.getSubtitle()), createImageRequest(), new TextAsset(sdkAd.getImageUrl()),
                createUrlRequest(sdkAd.getCtaText()));
    }

    @Override
    public void finishAd() {

    }

    @Override
    protected void releaseResources() {
        // Expects an attached view, because getNativeView() is dereferenced unchecked. This
        // undoes resetAttachState by clearing the listener on the same clickables.
        InternalUtils.AdUtils.setClickListener(getNativeView().getClickables(), null);
    }

    @Nullable
    @Override
    public String getIconUrl() {
        return sdkAd.getIconUrl();
    }

    @Nullable
    @Override
    public String getCoverUrl() {
        return sdkAd.getImageUrl();
    }

    @Override
    protected void resetAttachState() {
        // Every clickable gets the same listener, so a tap on any of them opens the click target.
        InternalUtils.AdUtils.setClickListener(getNativeView().getClickables(), clickListener);
    }

    /**
     * The listener is kept as a field so that the same instance is set on each attach.
     * launchClickTarget takes its Context from getContext() at click time.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sdkAd.launchClickTarget(getContext());
        }
    };
}
