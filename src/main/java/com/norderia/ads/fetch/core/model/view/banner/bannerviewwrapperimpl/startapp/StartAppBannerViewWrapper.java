/*
 * Wraps a StartApp banner: a Banner for code 1 and an Mrec for any other code, built against the
 * current activity from DependencyProvider, with the wrapper as its BannerListener.
 * shouldAttachBanner() returns false, and render() loads using the width and height from
 * getBannerSize(). The activity is held from creation until the first load callback or release().
 * A result that arrives after that activity has begun finishing is therefore reported as a
 * failure. start and stop show and hide the banner.
 */
package com.norderia.ads.fetch.core.model.view.banner.bannerviewwrapperimpl.startapp;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.View;

import com.norderia.ads.fetch.core.ErrorMapper;
import com.norderia.ads.fetch.core.FetchError;
import com.norderia.ads.fetch.core.impl.banner.BannerCallback;
import com.norderia.ads.fetch.core.model.AdInfo;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.view.banner.bannerviewwrapperimpl.BaseBannerViewWrapper;
import com.norderia.ads.other.DependencyProvider;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.ads.banner.Mrec;
import com.startapp.android.publish.ads.banner.bannerstandard.BannerStandard;

/**
 * Banner view View wrapper for StartApp.
 */
public class StartAppBannerViewWrapper extends BaseBannerViewWrapper implements BannerListener {

    /**
     * activity the banner was created in; used to check
     * whether it finished before the ad was received
     */
    @Nullable
    private Activity activity;

    @Override
    protected View createBanner() {
        return createBannerStandard();
    }

    /**
     * @param adResponse     ad response object
     * @param bannerCallback banner callback to listen to events.
     */
    public StartAppBannerViewWrapper(AdResponse adResponse,
                                     AdInfo message,
                                     BannerCallback bannerCallback) {
        super(adResponse, message, bannerCallback);
    }


    protected BannerStandard createBannerStandard() {
        // With no current activity, a load failure with code -95 is reported and no view is
        // returned.
        if (DependencyProvider.getInstance().getCurrentActivity() == null) {
            onLoadFailed(new FetchError("ViewGroup for banner inflation gone", -95));
            return null;
        }
        this.activity = DependencyProvider.getInstance().getCurrentActivity();
        /// use and get a banner object
        return this.payload.getMinWidth() == 1 ? new Banner(DependencyProvider.getInstance().getCurrentActivity(), this) :
                new Mrec(DependencyProvider.getInstance().getCurrentActivity(), this);
    }

    /**
     * @return {width, height} of the banner
     */
    @Override
    protected int[] getBannerSize() {
        // Code 1 and unknown codes give 320 by 50, and codes 2 and 3 both give {300, 250}. This is
        // the size render() passes to loadAd().
        int width = 320;
        int height = 50;
        switch (this.payload.getMinWidth()) {
            case 1:
                width = 320;
                height = 50;
                break;
            case 2:
                width = 300;
                height = 250;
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
        int sizes[] = getBannerSize();
        ((BannerStandard) getBanner()).loadAd(sizes[0], sizes[1]);
    }

    @Override
    public void start() {
        ((BannerStandard) getBanner()).showBanner();
    }

    @Override
    public void stop() {
        ((BannerStandard) getBanner()).hideBanner();
    }

    @Override
    protected void release() {
        // Only the activity reference is dropped here; no destroy call is made on the StartApp
        // view.
        this.activity = null;
    }

    @Override
    protected boolean shouldAttachBanner() {
        return false;
    }

    @Override
    public void onReceiveAd(View view) {
        // A null activity counts as still alive, so the ad is shown. Only a non-null activity that
        // is finishing turns a received ad into an unknown error.
        if (this.activity != null && this.activity.isFinishing()) {
            onLoadFailed(ErrorMapper.unknownError());
        } else {
            onAdShown();
        }
        // The reference is cleared after either outcome, so the activity is not held once the load
        // has resolved.
        this.activity = null;
    }

    @Override
    public void onFailedToReceiveAd(View view) {
        onLoadFailed(ErrorMapper.unknownError());
        this.activity = null;
    }

    @Override
    public void onClick(View view) {

    }


}
