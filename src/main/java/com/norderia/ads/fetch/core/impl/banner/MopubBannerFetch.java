/*
 * Banner fetcher for MoPub. It returns a MopubBannerViewWrapper built with this fetch's request
 * and config, with this object acting as the BannerCallback for its load outcome.
 */
package com.norderia.ads.fetch.core.impl.banner;

import com.norderia.ads.fetch.core.model.view.banner.bannerviewwrapperimpl.BannerViewWrapperHolder;
import com.norderia.ads.fetch.core.model.view.banner.bannerviewwrapperimpl.mopub.MopubBannerViewWrapper;

import com.norderia.ads.fetch.core.model.AdInfo;
import com.norderia.ads.fetch.core.model.AdResponse;

public class MopubBannerFetch extends BannerFetch {

    public MopubBannerFetch(AdResponse request, AdInfo config) {
        super(request, config);
    }

    @Override
    protected BannerViewWrapperHolder createBannerView() {
        return new BannerViewWrapperHolder<>(new MopubBannerViewWrapper(this.request, this.config, this));
    }

}
