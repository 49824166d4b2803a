/*
 * Banner fetcher for AppLovin. It supplies an AppLovinBannerViewWrapper built with this fetch's
 * request and config, and passes this object as the BannerCallback that receives the load outcome.
 */
package com.norderia.ads.fetch.core.impl.banner;

import com.norderia.ads.fetch.core.model.view.banner.bannerviewwrapperimpl.BannerViewWrapperHolder;
import com.norderia.ads.fetch.core.model.view.banner.bannerviewwrapperimpl.applovin.AppLovinBannerViewWrapper;

import com.norderia.ads.fetch.core.model.AdInfo;
import com.norderia.ads.fetch.core.model.AdResponse;

public class AppLovinBannerFetch extends BannerFetch{

    public AppLovinBannerFetch(AdResponse request, AdInfo config) {
        super(request, config);
    }

    @Override
    protected BannerViewWrapperHolder createBannerView() {
        return new BannerViewWrapperHolder<>(new AppLovinBannerViewWrapper(this.request, this.config, this));
    }
}
