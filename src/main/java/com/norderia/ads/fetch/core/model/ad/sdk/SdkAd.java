/*
 * Adapts a third-party SDK ad object of type SDKAd to BaseAd, always rendering through a
 * NativeAdView2 built from the response's NativeAdIds. View callbacks go to the AdListener, which
 * must be an SdkAdListener for error and close events. Each newly counted show is saved as an
 * AdRecord. Icon and cover images are requested through InternalUtils.ImageLoader according to
 * AdInfo maxHeight and slotId. Subclasses supply the URLs, texts, unit id, loadAd and
 * resetAttachState.
 */
package com.norderia.ads.fetch.core.model.ad.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norderia.ads.fetch.core.model.AdInfo;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.AdContainer;
import com.norderia.ads.fetch.core.model.ad.BaseAd;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.NativeAdContent;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.TextContent;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.icon.Asset;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.icon.ImageAsset;
import com.norderia.ads.fetch.core.model.view.BaseAdView;
import com.norderia.ads.fetch.core.model.view.nativead2.NativeAdView2;
import com.norderia.ads.other.DependencyProvider;
import com.norderia.ads.other.InternalUtils;

public abstract class SdkAd<SDKAd> extends BaseAd {
    protected @NonNull
    SDKAd sdkAd;

    public SdkAd(AdResponse response, AdInfo info, @NonNull SDKAd sdkAd) {
        super(response, info);
        this.sdkAd = sdkAd;
    }

    /**
     * BaseAd calls onBound right after its own private loadAd, on the first impression only, so
     * this subclass loadAd runs once per ad.
     */
    @Override
    protected void onBound() {
        loadAd();
    }

    /**
     * This cast holds because createView always returns a NativeAdView2.
     */
    protected NativeAdView2 getNativeView() {
        return (NativeAdView2) view;
    }

    /**
     * After the base attach, this runs the subclass's own resetAttachState. BaseAd's private
     * method of that name is separate and is not overridden.
     */
    @Override
    public void attachTo(AdContainer container) {
        super.attachTo(container);
        resetAttachState();
    }

    @Override
    @NonNull
    protected BaseAdView createView() {
        return new NativeAdView2(response.getAdView(), createViewListener());
    }

    protected NativeAdView2.NativeAdListener2 createViewListener() {
        return new NativeAdView2.NativeAdListener2() {
            @Override
            public void onLinkClicked(String errorMessage) {
                // The cast requires any listener set on an SdkAd to implement SdkAdListener; a
                // plain AdListener would throw ClassCastException here.
                SdkAdListener sdkAdListener = (SdkAdListener) listener;
                if(sdkAdListener != null)
                    sdkAdListener.onError(errorMessage);
            }

            @Override
            public void onAdClicked() {
                if (listener != null)
                    listener.onClick();
            }

            // This callback is handled as a close: the global fetch callback is told before the
            // ad's own listener.
            @Override
            public void onNativeClick() {
                DependencyProvider.getInstance().fetchCallback.onAdClosed(SdkAd.this);
                SdkAdListener sdkAdListener = (SdkAdListener) listener;
                if(sdkAdListener != null)
                    sdkAdListener.onClosed(SdkAd.this);
            }
        };
    }

    @Override
    protected void onShowStarted() {
        reportShowEvent();
    }

    /**
     * onShowStarted calls this only after BaseAd has raised showCount and set showTime, so the
     * saved record holds the new values.
     */
    private void reportShowEvent() {
        com.norderia.ads.fetch.core.db.AdRecord adInfo = new com.norderia.ads.fetch.core.db.AdRecord(
                getPlacementId(), info.getPriority(), showTime, loadStartTime, slotIndex,
                showCount);
        DependencyProvider.getInstance().fetchStore.saveAdInfo(adInfo);
    }

    protected Asset createImageRequest(){
        return new ImageAsset(DependencyProvider.getInstance().getTheme().getImageAssetSource(), response.getLabel());
    }

    public void loadImages() {
        loadIcon();
        loadCover();
    }

    /**
     * maxHeight 3 calls loadBitmap and 2 calls loadBitmapAsync with no callback; the boolean true
     * is passed for icons, and any other height loads nothing.
     */
    protected void loadIcon() {
        com.nostra13.universalimageloader.core.assist.ImageSize iconSize = createIconSize();
        if(info.getMaxHeight() == 3){
                       InternalUtils.ImageLoader.loadBitmap(getIconUrl(), true, iconSize);
        } else if(info.getMaxHeight() == 2){
                       InternalUtils.ImageLoader.loadBitmapAsync(getIconUrl(), true, iconSize, null);
        }
    }

    /**
     * The cover loads only for slot 1. It uses the same maxHeight rule as the icon, but passes
     * false instead of true.
     */
    protected void loadCover() {
        com.nostra13.universalimageloader.core.assist.ImageSize coverSize = createCoverSize();
        if(info.getSlotId() == 1) {
            if(info.getMaxHeight() == 3){
                           InternalUtils.ImageLoader.loadBitmap(getCoverUrl(), false, coverSize);
            } else if(info.getMaxHeight() == 2){
                           InternalUtils.ImageLoader.loadBitmapAsync(getCoverUrl(), false, coverSize, null);
            }
        }
    }

    protected com.nostra13.universalimageloader.core.assist.ImageSize createIconSize() {
        // The icon side is whatever dpToPx gives for 60, capped at 192, and the image size is a
        // square of that side.
        int iconSize = Math.min(InternalUtils.dpToPx(60.0f), 192);
        return new com.nostra13.universalimageloader.core.assist.ImageSize(iconSize, iconSize);
    }

    protected com.nostra13.universalimageloader.core.assist.ImageSize createCoverSize() {
        int coverWidth = Math.min(InternalUtils.dpToPx(320.0f), 1024);
        // The height is the width divided by 1.6 and truncated: a width of 1024 gives 640, and a
        // width of 900 gives 562.
        return new com.nostra13.universalimageloader.core.assist.ImageSize(coverWidth, (int) (coverWidth / 1.6f));
    }

    protected NativeAdContent createUrlRequest(String url){
        return new NativeAdContent(new TextContent(url), null);
    }

    /**
     * The placement id is the SDK unit id, so reportShowEvent and restoreFromEvent read and write
     * the same AdRecord key.
     */
    @Override
    public String getPlacementId() {
        return getUnitId();
    }

    @Nullable
    public abstract String getIconUrl();

    @Nullable
    public abstract String getCoverUrl();

    public abstract String getUnitId();

    public abstract String getDescription();

    public abstract String getActionLabel();

    protected abstract void loadAd();

    protected abstract void resetAttachState();

    public interface SdkAdListener extends AdListener{
        void onError(String msg);
        void onClosed(BaseAd ad);
    }
}
