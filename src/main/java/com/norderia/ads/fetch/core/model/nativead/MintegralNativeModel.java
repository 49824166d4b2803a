/*
 * Adapts a Mintegral campaign, held in a MintegralNativeFetch.CampaignWrapper together with its
 * handler, to the shared SdkAd model. The getters read the app name, package, description and icon
 * from the campaign. createState builds the Mintegral layout state with an AdChoice view and a
 * cover that is either an image URL or the SDK's media view. resetAttachState registers the
 * attached view's primary clickable with the handler and releaseResources unregisters it; finishAd
 * releases the handler itself.
 */
package com.norderia.ads.fetch.core.model.nativead;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norderia.ads.fetch.AdFetchListener;
import com.norderia.ads.fetch.core.impl._native.MintegralNativeFetch;
import com.norderia.ads.fetch.core.model.AdInfo;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.AdContainer;
import com.norderia.ads.fetch.core.model.ad.ContainerState;
import com.norderia.ads.fetch.core.model.ad.sdk.SdkAd;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.TextContent;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.icon.ViewAsset;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.media.Component;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.media.TextAsset;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.media.ViewComponent;
import com.norderia.ads.fetch.core.model.view.BaseAdView;
import com.norderia.ads.fetch.core.model.view.nativead.MintegralNativeViewWrapper;
import com.norderia.ads.other.DependencyProvider;
import com.norderia.ads.other.InternalUtils;
import com.mintegral.msdk.nativex.view.MTGMediaView;
import com.mintegral.msdk.widget.MTGAdChoice;

public class MintegralNativeModel extends SdkAd<MintegralNativeFetch.CampaignWrapper> {

    public MintegralNativeModel(@NonNull MintegralNativeFetch.CampaignWrapper ad, AdResponse response, AdInfo info) {
        super(response, info, ad);
    }

    @Override
    protected void loadAd() {
        // Only slot id 2 signals completion at load time. For any other slot id, or when no fetch
        // callback is set, loadAd has no effect.
        if (info.getSlotId() == 2) {
            AdFetchListener adFetchListener = DependencyProvider.getInstance().fetchCallback;

            if (adFetchListener != null) {
                adFetchListener.onComplete();
            }
        }
    }

    @NonNull
    @Override
    protected BaseAdView createView() {
        return new MintegralNativeViewWrapper(response.getAdView(), createViewListener());
    }

    @Override
    public void finishAd() {
        sdkAd.getHandler().release();
    }

    @Override
    public String getUnitId() {
        return sdkAd.getCampaign().getAppName();
    }

    @Override
    public String getActionLabel() {
        return sdkAd.getCampaign().getPackageName();
    }

    @Override
    public String getDescription() {
        return sdkAd.getCampaign().getAppDesc();
    }

    @NonNull
    @Override
    protected ContainerState createState(@NonNull AdContainer adContainer) {

        Component coverComponent;

        // Without a usable cover image the SDK's media view is shown instead.
        if (InternalUtils.isInvalidString(getCoverUrl())) {
            MTGMediaView mtgMediaView = new MTGMediaView(getContext());
            // These four flags let the media view go full screen, loop playback, refresh its video
            // and follow screen changes.
            mtgMediaView.setIsAllowFullScreen(true);
            mtgMediaView.setAllowLoopPlay(true);
            mtgMediaView.setAllowVideoRefresh(true);
            mtgMediaView.setAllowScreenChange(true);
            coverComponent = new ViewComponent(mtgMediaView);
        } else {
            // The cover URL is passed as a TextAsset for the layout to load.
            coverComponent = new TextAsset(getCoverUrl());
        }

        // The AdChoice view is built with the current context and passed to the layout wrapped in
        // a ViewAsset.
        MTGAdChoice mtgAdChoice = new MTGAdChoice(getContext());

        // The icon comes from getIconUrl so the layout and the getter agree. The campaign itself
        // is passed, not the wrapper.
        return new com.norderia.ads.fetch.core.model.ad.sdk.nativead.MintegralNativeModel(adContainer, true, getIconUrl(),
                new TextContent(sdkAd.getCampaign().getAppName(), false),
                new TextContent(sdkAd.getCampaign().getAppDesc(), true),
                new TextContent(response.getSubtitle()), new ViewAsset(mtgAdChoice),
                coverComponent,
                createUrlRequest(sdkAd.getCampaign().getAdCall()), sdkAd.getCampaign());
    }

    @Nullable
    @Override
    public String getIconUrl() {
        return sdkAd.getCampaign().getIconUrl();
    }

    @Nullable
    @Override
    public String getCoverUrl() {
        return null;
    }

    @Override
    protected void releaseResources() {

        if (getNativeView() != null && getNativeView().getClickables() != null) {
            // The same primary view and campaign that were given to registerView are passed here,
            // so the handler drops the binding made in resetAttachState.
            sdkAd.getHandler().unregisterView(getNativeView().getClickables().getPrimaryView(), sdkAd.getCampaign());
        }
    }

    @Override
    protected void resetAttachState() {
        // Unlike releaseResources, this makes no null checks, so it needs an attached view that
        // has clickables.
        sdkAd.getHandler().registerView(getNativeView().getClickables().getPrimaryView(), sdkAd.getCampaign());
    }
}
