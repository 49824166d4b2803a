/*
 * Wraps an AdMob AdView as a banner for the shared base wrapper. The payload's getMinWidth() code
 * picks both the AdView size and the layout size given to the base, and getPlacementKey() becomes
 * the ad unit id. render() requests an ad on the view that getBanner() returns. start, stop and
 * release map onto the view's resume, pause and destroy. A listener turns AdMob's loaded and
 * failed events into the base's onAdShown() and onLoadFailed().
 */
package com.norderia.ads.fetch.core.model.view.banner.bannerviewwrapperimpl.admob;

import android.view.View;

import com.norderia.ads.fetch.core.ErrorMapper;
import com.norderia.ads.fetch.core.impl.banner.BannerCallback;
import com.norderia.ads.fetch.core.model.AdInfo;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.view.banner.bannerviewwrapperimpl.BaseBannerViewWrapper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Banner view View wrapper for Admob.
 */
public class AdmobBannerViewWrapper extends BaseBannerViewWrapper {

    @Override
    protected View createBanner() {
        return createAdView();
    }

    /**
     * @param adResponse ad response object
     * @param bannerCallback banner callback to listen to events.
     */
    public AdmobBannerViewWrapper(AdResponse adResponse,
                                  AdInfo message,
                                  BannerCallback bannerCallback) {
        super(adResponse, message, bannerCallback);

        // Turns off the base wrapper's close button for AdMob banners.
        setDisplayCloseButton(false);
    }


    protected AdView createAdView() {
        // / use and get a AdView object
        AdView mView = new AdView(getContext());
        // / based on the size of the creative - set the ad size
        AdSize size = AdSize.BANNER;
        // Codes 1, 2 and 3 give BANNER, SMART_BANNER and MEDIUM_RECTANGLE; any other code keeps
        // the BANNER default set above.
        switch (this.payload.getMinWidth()) {
            case 1:
                size = AdSize.BANNER;
                break;
            case 2:
                size = AdSize.SMART_BANNER;
                break;
            case 3:
                size = AdSize.MEDIUM_RECTANGLE;
                break;
        }
        mView.setAdSize(size);
        mView.setAdUnitId(this.payload.getPlacementKey());
        // The listener is attached before the view is returned, so events from a later render()
        // load reach this wrapper.
        mView.setAdListener(createAdListener());
        return mView;
    }

    /**
     * @return {width, height} of the banner
     */
    @Override
    protected int[] getBannerSize() {
        // The 320 by 50 default covers code 1 and unknown codes. Code 2 uses WRAP_CONTENT for both
        // sides, and code 3 gives {300, 250}, matching MEDIUM_RECTANGLE.
        int width = 320;
        int height = 50;
        switch (this.payload.getMinWidth()) {
            case 2:
                width = LayoutParams.WRAP_CONTENT;
                height = LayoutParams.WRAP_CONTENT;
                break;
            case 3:
                width = 300;
                height = 250;
                break;
        }
        return new int[]{width, height};
    }

    /**
     * start fetching the creative.
     */
    @Override
    public void render() {
        /// Request ad
        AdRequest adRequest = new AdRequest.Builder().build();
        ((AdView) getBanner()).loadAd(adRequest);
    }

    @Override
    public void start() {
        ((AdView) getBanner()).resume();
    }

    @Override
    public void stop() {
        ((AdView) getBanner()).pause();
    }

    @Override
    protected void release() {
        ((AdView) getBanner()).destroy();
    }

    /**
     * create ad listener
     */
    private AdListener createAdListener() {
        return new AdListener() {
            @Override
            public void onAdLoaded() {
                onAdShown();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // AdMob's integer error code is translated by ErrorMapper.fromInternalCode before
                // it reaches the base failure path.
                onLoadFailed(ErrorMapper.fromInternalCode(i));
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }
        };
    }



}
