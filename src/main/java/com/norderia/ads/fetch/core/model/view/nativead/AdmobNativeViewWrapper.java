/*
 * Binds an AdMob unified native ad into the shared native ad layout. createContainer wraps the
 * base container in a UnifiedNativeAdView. render relies on that view already existing: it
 * registers the layout's title, body, icon and call-to-action views with it, together with the
 * model's media and AdChoices views, and then hands it the ad.
 */
package com.norderia.ads.fetch.core.model.view.nativead;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norderia.ads.fetch.core.model.ad.BaseAd;
import com.norderia.ads.fetch.core.model.ad.ContainerState;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.AdmobNativeModel;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.icon.ViewAsset;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.media.ViewComponent;
import com.norderia.ads.fetch.core.model.view.nativead2.NativeAdIds;
import com.norderia.ads.fetch.core.model.view.nativead2.NativeAdView2;

import com.google.android.gms.ads.formats.AdChoicesView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class AdmobNativeViewWrapper extends NativeAdView2 {

    private UnifiedNativeAdView nativeAdView;

    public AdmobNativeViewWrapper(@NonNull NativeAdIds viewIds, NativeAdListener2 adClickListener) {
        super(viewIds, adClickListener);
    }

    @Override
    protected ViewGroup createContainer(BaseAd baseAd) {
        ViewGroup base = super.createContainer(baseAd);

        nativeAdView = new UnifiedNativeAdView(baseAd.getContext());
        nativeAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        nativeAdView.addView(base);
        return nativeAdView;
    }

    @Override
    public void render(Context context, @NonNull ContainerState containerState) {
        super.render(context, containerState);

        AdmobNativeModel nativeModel = (AdmobNativeModel) containerState;
        MediaView mediaView = (MediaView) ((ViewComponent) nativeModel.getMedia()).getView();
        nativeAdView.setMediaView(mediaView);
        nativeAdView.setHeadlineView(getTitleView());
        nativeAdView.setBodyView(getBodyView());
        nativeAdView.setIconView(getIconImage());
        nativeAdView.setAdChoicesView((AdChoicesView) ((ViewAsset) nativeModel.getIcon()).getView());

        nativeAdView.setCallToActionView(getCtaButton());


        // If the ad has no icon, the icon image is hidden. Otherwise the ad's drawable is set
        // through the registered icon view, which is that same image view.
        if(nativeModel.getAdmobAd().getIcon() == null){
            getIconImage().setVisibility(View.GONE);
        } else {
            ((ImageView)nativeAdView.getIconView()).setImageDrawable(nativeModel.getAdmobAd().getIcon().getDrawable());
            getIconImage().setVisibility(View.VISIBLE);
        }

        nativeAdView.setNativeAd(nativeModel.getAdmobAd());


        // The layout's own click area and clickable views are hidden, which leaves clicks to the
        // views registered with nativeAdView above.
        clickArea.setVisibility(View.GONE);
        clickables.applyVisibility(View.GONE);
    }

}
