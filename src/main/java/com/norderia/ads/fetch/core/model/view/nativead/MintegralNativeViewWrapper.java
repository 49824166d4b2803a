/*
 * Binds a Mintegral campaign to the media and AdChoices views that a native model supplies. It
 * remembers the last campaign it rendered and binds again only when the model's campaign is not
 * equal to it. Repeated renders of one ad therefore leave the SDK views as they are.
 */
package com.norderia.ads.fetch.core.model.view.nativead;

import android.content.Context;
import android.support.annotation.NonNull;

import com.norderia.ads.fetch.core.model.ad.ContainerState;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.MintegralNativeModel;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.icon.Asset;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.icon.ViewAsset;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.media.Component;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.media.ViewComponent;
import com.norderia.ads.fetch.core.model.view.nativead2.NativeAdIds;
import com.norderia.ads.fetch.core.model.view.nativead2.NativeAdView2;
import com.mintegral.msdk.nativex.view.MTGMediaView;
import com.mintegral.msdk.out.Campaign;
import com.mintegral.msdk.widget.MTGAdChoice;

public class MintegralNativeViewWrapper extends NativeAdView2 {

    private Campaign campaign;

    public MintegralNativeViewWrapper(@NonNull NativeAdIds viewIds, NativeAdListener2 adClickListener) {
        super(viewIds, adClickListener);
    }

    @Override
    public void render(Context context, @NonNull ContainerState containerState) {
        super.render(context, containerState);

        MintegralNativeModel nativeModel = (MintegralNativeModel) containerState;
        Campaign adCampaign = nativeModel.getCampaign();

        Component media = nativeModel.getMedia();
        // Media and icon are bound only when they come as views; other kinds are skipped here.
        if(media instanceof ViewComponent) {
            MTGMediaView mediaView = (MTGMediaView) ((ViewComponent) media).getView();
            if (!adCampaign.equals(campaign)) {
                mediaView.setNativeAd(adCampaign);
            }
        }
        Asset icon = nativeModel.getIcon();
        if(icon instanceof ViewAsset) {
            MTGAdChoice adChoice = (MTGAdChoice) ((ViewAsset) icon).getView();
            if (!adCampaign.equals(campaign)) {
                adChoice.setCampaign(adCampaign);
            }
        }
        // The campaign is recorded even when neither view was bound. On the first render, campaign
        // is null, so both bindings run.
        campaign = adCampaign;
    }
}
