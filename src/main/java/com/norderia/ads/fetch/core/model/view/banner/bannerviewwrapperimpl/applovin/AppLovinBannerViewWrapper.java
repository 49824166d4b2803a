/*
 * Wraps an AppLovinAdView as a banner for the shared base wrapper, with the wrapper itself serving
 * as the load listener. The payload's getMinWidth() code picks the AppLovin size and, separately,
 * the layout size the base uses. render() asks the view for its next ad, and adReceived or
 * failedToReceiveAd feed back into onAdShown() or onLoadFailed(). start, stop and release map onto
 * resume, pause and destroy.
 */
package com.norderia.ads.fetch.core.model.view.banner.bannerviewwrapperimpl.applovin;

import android.view.View;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.norderia.ads.fetch.core.ErrorMapper;
import com.norderia.ads.fetch.core.impl.banner.BannerCallback;
import com.norderia.ads.fetch.core.model.AdInfo;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.view.banner.bannerviewwrapperimpl.BaseBannerViewWrapper;

/**
 * Banner view View wrapper for Applovin.
 */
public class AppLovinBannerViewWrapper extends BaseBannerViewWrapper implements AppLovinAdLoadListener {

    @Override
    protected View createBanner() {
        return createAdView();
    }

    /**
     * @param adResponse ad response object
     * @param bannerCallback banner callback to listen to events.
     */
    public AppLovinBannerViewWrapper(AdResponse adResponse,
                                     AdInfo message,
                                     BannerCallback bannerCallback) {
        super(adResponse, message, bannerCallback);
    }


    protected AppLovinAdView createAdView() {
        // / based on the size of the creative - set the ad size
        AppLovinAdSize size = AppLovinAdSize.BANNER;
        // Code 2 gives LEADER and code 3 gives MREC; code 1 and any other value stay at BANNER.
        switch (this.payload.getMinWidth()) {
            case 1:
                size = AppLovinAdSize.BANNER;
                break;
            case 2:
                size = AppLovinAdSize.LEADER;
                break;
            case 3:
                size = AppLovinAdSize.MREC;
                break;
        }
        /// use and get a AppLovinAdView object
        AppLovinAdView appLovinAdView = new AppLovinAdView(size, getContext());
        // Auto-destroy is off, which leaves the view's teardown to release(), where destroy() is
        // called directly.
        appLovinAdView.setAutoDestroy(false);
        appLovinAdView.setAdLoadListener(this);
        return appLovinAdView;
    }

    /**
     * @return {width, height} of the banner
     */
    @Override
    protected int[] getBannerSize() {
        // Width fills the parent unless code 3 fixes {320, 250}. Height is 50 by default and
        // LEADER's own height for code 2.
        int width = LayoutParams.MATCH_PARENT;
        int height = 50;
        switch (this.payload.getMinWidth()) {
            case 2:
                height = AppLovinAdSize.LEADER.getHeight();
                break;
            case 3:
                width = 320;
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
        ((AppLovinAdView) getBanner()).loadNextAd();
    }

    @Override
    public void start() {
        ((AppLovinAdView) getBanner()).resume();
    }

    @Override
    public void stop() {
        ((AppLovinAdView) getBanner()).pause();
    }

    @Override
    protected void release() {
        ((AppLovinAdView) getBanner()).destroy();
    }

    @Override
    public void adReceived(AppLovinAd appLovinAd) {
        onAdShown();
    }

    @Override
    public void failedToReceiveAd(int i) {
        // AppLovin's numeric code goes through fromErrorCode, a different ErrorMapper entry from
        // the one used for AdMob codes.
        onLoadFailed(ErrorMapper.fromErrorCode(i));
    }


}
