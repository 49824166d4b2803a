/*
 * Binds an Appnext native ad into the shared native ad layout. createContainer wraps the base
 * container in the SDK's NativeAdView, and render needs that to have run, since nativeAdView is
 * set only there. render forwards media view clicks to the layout's click area, attaches the media
 * view, the ad view and the clickable views to the ad once, and then restyles the SDK's privacy
 * icon.
 */
package com.norderia.ads.fetch.core.model.view.nativead;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.appnext.nativeads.MediaView;
import com.appnext.nativeads.NativeAd;
import com.appnext.nativeads.NativeAdView;
import com.appnext.nativeads.PrivacyIcon;
import com.norderia.ads.fetch.core.model.ad.BaseAd;
import com.norderia.ads.fetch.core.model.ad.ContainerState;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.AppnextNativeModel;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.media.ViewComponent;
import com.norderia.ads.fetch.core.model.view.nativead2.ClickableViews;
import com.norderia.ads.fetch.core.model.view.nativead2.NativeAdIds;
import com.norderia.ads.fetch.core.model.view.nativead2.NativeAdView2;
import com.norderia.ads.other.InternalUtils;

import java.lang.reflect.Field;

public class AppnextNativeViewWrapper extends NativeAdView2 {

    private NativeAdView nativeAdView;

    public AppnextNativeViewWrapper(@NonNull NativeAdIds viewIds, NativeAdListener2 adClickListener) {
        super(viewIds, adClickListener);


    }

    @Override
    protected ViewGroup createContainer(BaseAd baseAd) {
        ViewGroup base = super.createContainer(baseAd);


        nativeAdView = new NativeAdView(baseAd.getContext());
        nativeAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        nativeAdView.addView(base);
        return nativeAdView;
    }

    @Override
    public void render(Context context, @NonNull ContainerState containerState) {
        super.render(context, containerState);

        AppnextNativeModel nativeModel = (AppnextNativeModel) containerState;
        MediaView mediaView = (MediaView) ((ViewComponent) nativeModel.getMedia()).getView();
        // The listener is set on every render and replaces the previous one, so a click on the
        // media view acts like a click on the click area.
        mediaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickArea.performClick();
            }
        });

        NativeAd appnextAd = nativeModel.getAppnextAd();
        // An ad that already has a media view was bound by an earlier render, so it is not bound
        // or registered again.
        if(appnextAd.getMediaView() == null) {
            appnextAd.setMediaView(mediaView);
            appnextAd.setNativeAdView(nativeAdView);

            ClickableViews clickableViews = getClickables();
            // Secondary views are registered when there are any; the primary view is registered
            // only when that list is null or empty.
            if(InternalUtils.isNullOrEmpty(clickableViews.getSecondaryViews())) {
                appnextAd.registerClickableViews(clickableViews.getPrimaryView());
            } else {
                appnextAd.registerClickableViews(clickableViews.getSecondaryViews());
            }
        }

        getViewIds();
    }

    // Restyles the SDK's private privacy icon, reached through reflection.
    private void getViewIds() {
        try {
            if(nativeAdView != null) {
                // privacyIcon is a private field of NativeAdView, so if the field is missing or
                // renamed, this throws and the catch below handles it.
                Field field = NativeAdView.class.getDeclaredField("privacyIcon");
                field.setAccessible(true);
                PrivacyIcon privacyIcon = (PrivacyIcon) field.get(nativeAdView);
                if(privacyIcon != null) {
                    // The background is cleared while the padding is kept. The icon is then moved
                    // 26dp down and 3dp in from the end, using rightMargin below API 17, where
                    // setMarginEnd is not available.
                    InternalUtils.ViewUtils.setBackgroundKeepPadding(privacyIcon, null);
                    ViewGroup.LayoutParams params = privacyIcon.getLayoutParams();
                    if (params != null && params instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams) params).topMargin = InternalUtils.dpToPx(26);
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            ((ViewGroup.MarginLayoutParams) params).setMarginEnd(InternalUtils.dpToPx(3));
                        } else {
                            ((ViewGroup.MarginLayoutParams) params).rightMargin = InternalUtils.dpToPx(3);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure only prints the stack trace, so render still finishes without the
            // restyle.
            e.printStackTrace();
        }
    }

}
