/*
 * Wraps an Appnext BannerView as a banner for the shared base wrapper. The payload's
 * getPlacementKey() sets the placement id, and getMinWidth() picks BANNER, LARGE_BANNER or
 * MEDIUM_RECTANGLE for both the view and the layout size. render() loads a static-creative ad on
 * the view from getBanner(). A listener sends load success to onAdShown() and Appnext errors, via
 * ErrorMapper, to onLoadFailed(). start and stop do nothing here, and release destroys the view.
 */
package com.norderia.ads.fetch.core.model.view.banner.bannerviewwrapperimpl.appnext;

import android.view.View;

import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerSize;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.AppnextError;
import com.norderia.ads.fetch.core.ErrorMapper;
import com.norderia.ads.fetch.core.impl.banner.BannerCallback;
import com.norderia.ads.fetch.core.model.AdInfo;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.view.banner.bannerviewwrapperimpl.BaseBannerViewWrapper;

/**
 * Banner view View wrapper for Appnext.
 */
public class AppnextSDKBannerViewWrapper extends BaseBannerViewWrapper {

    @Override
    protected View createBanner() {
        return createBannerView();
    }

    /**
     * @param adResponse     ad response object
     * @param bannerCallback banner callback to listen to events.
     */
    public AppnextSDKBannerViewWrapper(AdResponse adResponse,
                                       AdInfo message,
                                       BannerCallback bannerCallback) {
        super(adResponse, message, bannerCallback);
    }


    protected BannerView createBannerView() {
        /// use and get a BannerView object
        BannerView mView = new BannerView(getContext());
        mView.setPlacementId(this.payload.getPlacementKey());
        // Only codes 1, 2 and 3 call setBannerSize; any other code leaves the size unset on the
        // view.
        switch (this.payload.getMinWidth()) {
            case 1:
                mView.setBannerSize(BannerSize.BANNER);
                break;
            case 2:
                mView.setBannerSize(BannerSize.LARGE_BANNER);
                break;
            case 3:
                mView.setBannerSize(BannerSize.MEDIUM_RECTANGLE);
                break;
        }
        mView.setBannerListener(createBannerListener());
        return mView;
    }

    /**
     * @return {width, height} of the banner
     */
    @Override
    protected int[] getBannerSize() {
        // Dimensions come from the same BannerSize constants the view is given, so code 2 yields
        // LARGE_BANNER's width and height. Unknown codes fall back to BANNER's dimensions.
        int width = BannerSize.BANNER.getWidth();
        int height = BannerSize.BANNER.getHeight();
        switch (this.payload.getMinWidth()) {
            case 1:
                width = BannerSize.BANNER.getWidth();
                height = BannerSize.BANNER.getHeight();
                break;
            case 2:
                width = BannerSize.LARGE_BANNER.getWidth();
                height = BannerSize.LARGE_BANNER.getHeight();
                break;
            case 3:
                width = BannerSize.MEDIUM_RECTANGLE.getWidth();
                height = BannerSize.MEDIUM_RECTANGLE.getHeight();
                break;
        }
        return new int[]{width, height};
    }


    /**
     * start fetching the creative.
     */
    @Override
    public void render() {
        ((BannerView) getBanner()).loadAd(new BannerAdRequest().setCreativeType("static"));
    }

    /**
     * No resume or pause hooks are called on the BannerView, so start and stop leave it as it is.
     */
    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    protected void release() {
        ((BannerView) getBanner()).destroy();
    }


    /**
     * create ad listener
     */
    private BannerListener createBannerListener() {
        // The impression and click callbacks only forward to the listener's own defaults; the load
        // and error callbacks are the ones that reach the base wrapper.
        return new BannerListener() {

            @Override
            public void adImpression() {
                super.adImpression();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onError(AppnextError appnextError) {
                // AppnextError objects go through their own ErrorMapper entry before the base
                // failure path.
                onLoadFailed(ErrorMapper.fromAppnextError(appnextError));
            }

            @Override
            public void onAdLoaded(String bannerId, AppnextAdCreativeType creativeType) {
                onAdShown();
            }
        };

    }



}
