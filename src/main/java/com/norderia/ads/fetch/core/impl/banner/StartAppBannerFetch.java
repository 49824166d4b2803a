/*
 * Banner fetcher for StartApp. It supplies a StartAppBannerViewWrapper that reports to this
 * fetcher, and it overrides waitForCache to return false. As a result, BannerFetch.loadAds does
 * not attach the wrapper to the active ViewGroup and only calls renderOnce.
 */
package com.norderia.ads.fetch.core.impl.banner;

import com.norderia.ads.fetch.core.model.view.banner.bannerviewwrapperimpl.BannerViewWrapperHolder;
import com.norderia.ads.fetch.core.model.view.banner.bannerviewwrapperimpl.startapp.StartAppBannerViewWrapper;

import com.norderia.ads.fetch.core.model.AdInfo;
import com.norderia.ads.fetch.core.model.AdResponse;

public class StartAppBannerFetch extends BannerFetch{

    public StartAppBannerFetch(AdResponse request, AdInfo config) {
        super(request, config);
    }

    @Override
    protected BannerViewWrapperHolder createBannerView() {
        return new BannerViewWrapperHolder<>(new StartAppBannerViewWrapper(this.request, this.config, this));
    }

    @Override
    protected boolean waitForCache() {
        return false;
    }
}
