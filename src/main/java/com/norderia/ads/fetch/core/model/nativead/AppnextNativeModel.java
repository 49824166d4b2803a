/*
 * Wraps an Appnext NativeAd as an SdkAd and exposes its title, description, package name, icon and
 * wide image through the getters. createState builds an Appnext layout state with the SDK's
 * MediaView as the cover, and views come from AppnextNativeViewWrapper over the response's ad
 * view. loadCover can store the cover bitmap in a shared map keyed by URL before the ad is shown.
 * finishAd destroys the SDK ad, and the load, attach and release steps do nothing for this
 * network.
 */
package com.norderia.ads.fetch.core.model.nativead;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.appnext.nativeads.MediaView;
import com.appnext.nativeads.NativeAd;
import com.norderia.ads.fetch.core.model.AdInfo;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.AdContainer;
import com.norderia.ads.fetch.core.model.ad.ContainerState;
import com.norderia.ads.fetch.core.model.ad.sdk.SdkAd;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.TextContent;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.media.ViewComponent;
import com.norderia.ads.fetch.core.model.view.BaseAdView;
import com.norderia.ads.fetch.core.model.view.nativead.AppnextNativeViewWrapper;
import com.norderia.ads.other.InternalUtils;

import java.util.HashMap;

public class AppnextNativeModel extends SdkAd<NativeAd> {

    public AppnextNativeModel(NativeAd nativeAd, AdResponse response, AdInfo info) {
        super(response, info, nativeAd);
    }

    @NonNull
    @Override
    protected BaseAdView createView() {
        return new AppnextNativeViewWrapper(response.getAdView(), createViewListener());
    }

    @Override
    public void finishAd() {
        sdkAd.destroy();
    }

    @Override
    public String getUnitId() {
        return sdkAd.getAdTitle();
    }

    @Override
    public String getActionLabel() {
        // The action label is the advertised app's package name, not the button text; the CTA text
        // goes into the URL request in createState.
        return sdkAd.getAppPackageName();
    }

    @Override
    public String getDescription() {
        return sdkAd.getAdDescription();
    }

    @NonNull
    @Override
    protected ContainerState createState(@NonNull AdContainer adContainer) {
        MediaView mediaView = new MediaView(getContext());
        mediaView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // All three media flags use the same test: slot id 2 turns autoplay, clicks and mute all
        // on, and any other slot id, for example 1, leaves all three off.
        mediaView.setAutoPLay(info.getSlotId() == 2);
        mediaView.setClickEnabled(info.getSlotId() == 2);
        mediaView.setMute(info.getSlotId() == 2);

        return new com.norderia.ads.fetch.core.model.ad.sdk.nativead.AppnextNativeModel(adContainer, true, sdkAd.getIconURL(),
                new TextContent(sdkAd.getAdTitle()),
                new TextContent(sdkAd.getAdDescription()),
                new TextContent(response.getSubtitle()), createImageRequest(), new ViewComponent(mediaView), createUrlRequest(sdkAd.getCTAText()), sdkAd);
    }

    @Nullable
    @Override
    public String getIconUrl() {
        return sdkAd.getIconURL();
    }

    @Nullable
    @Override
    public String getCoverUrl() {
        return sdkAd.getWideImageURL();
    }

    // Preloads the cover bitmap into the shared cache, blocking for mode 3 and asynchronously for mode 2.
    @Override
    protected void loadCover() {
        com.nostra13.universalimageloader.core.assist.ImageSize imageSize = createCoverSize();

        // The load path is chosen by info.getMaxHeight(). Any value other than 3 or 2 skips
        // preloading, so no bitmap is cached here.
        if (info.getMaxHeight() == 3) {
            cacheBitmap(getCoverUrl(), InternalUtils.ImageLoader.loadBitmap(getCoverUrl(), false, imageSize));
        } else if (info.getMaxHeight() == 2) {
            // The callback reads getCoverUrl again when it fires, so the bitmap is stored under
            // the wide image URL of the same ad.
            InternalUtils.ImageLoader.loadBitmapAsync(getCoverUrl(), false, imageSize, new InternalUtils.ImageLoader.BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    cacheBitmap(getCoverUrl(), bitmap);
                }
            });
        }
    }

    /**
     * Keeps the first bitmap stored for a URL: a later call with the same key leaves the entry as
     * it is. If InternalUtils returns no map, nothing is cached.
     */
    private void cacheBitmap(String url, Bitmap bitmap) {
        HashMap<String, Bitmap> map = InternalUtils.getCachedImages();

        if (map != null && !map.containsKey(url)) {
            map.put(url, bitmap);
        }
    }

    @Override
    protected void loadAd() {

    }

    @Override
    protected void releaseResources() {

    }

    @Override
    protected void resetAttachState() {

    }
}
