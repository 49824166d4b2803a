/*
 * Binds a MoPub native ad to the media layout that a native model supplies. The bind is skipped
 * when the model's ad equals the last one bound, so a re-render of the same ad does not bind it
 * again.
 */
package com.norderia.ads.fetch.core.model.view.nativead;

import android.content.Context;
import android.support.annotation.NonNull;

import com.norderia.ads.fetch.core.impl._native.mopub.MopubNativeAdFetcher.MopubAdHolder;
import com.norderia.ads.fetch.core.impl._native.mopub.dummy.MediaLayout;
import com.norderia.ads.fetch.core.model.ad.ContainerState;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.MopubNativeModel;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.media.Component;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.media.ViewComponent;
import com.norderia.ads.fetch.core.model.view.nativead2.NativeAdIds;
import com.norderia.ads.fetch.core.model.view.nativead2.NativeAdView2;

public class MopubNativeViewWrapper extends NativeAdView2 {

    private MopubAdHolder lastAd;

    public MopubNativeViewWrapper(@NonNull NativeAdIds viewIds, NativeAdListener2 adClickListener) {
        super(viewIds, adClickListener);
    }

    @Override
    public void render(Context context, @NonNull ContainerState containerState) {
        super.render(context, containerState);

        MopubNativeModel nativeModel = (MopubNativeModel) containerState;
        Component media = nativeModel.getMedia();
        // When the media is not a view, nothing is bound and lastAd keeps its old value. A later
        // render with a view component then binds the ad as if it were new.
        if(media instanceof ViewComponent) {
            MediaLayout mediaLayout = (MediaLayout) ((ViewComponent) media).getView();
            MopubAdHolder adHolder = nativeModel.getMopubAd();
            if(!adHolder.equals(lastAd)) {
                adHolder.bindMediaLayout(mediaLayout);
                lastAd = adHolder;
            }
        }
    }
}
