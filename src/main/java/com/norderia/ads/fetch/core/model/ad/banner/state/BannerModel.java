/*
 * Container state for a banner that keeps the banner wrapper holder and takes its visibility from
 * the wrapped banner's close-button flag.
 */
package com.norderia.ads.fetch.core.model.ad.banner.state;

import android.support.annotation.NonNull;

import com.norderia.ads.fetch.core.model.ad.AdContainer;
import com.norderia.ads.fetch.core.model.ad.ContainerState;

public class BannerModel extends ContainerState {

    @NonNull
    private com.norderia.ads.fetch.core.model.view.banner.bannerviewwrapperimpl.BannerViewWrapperHolder bannerWrapper;

    public BannerModel(@NonNull AdContainer container,
                       @NonNull com.norderia.ads.fetch.core.model.view.banner.bannerviewwrapperimpl.BannerViewWrapperHolder bannerWrapper) {
        // True goes into the same ContainerState argument that native models fill with fromCache.
        super(container, true);
        this.bannerWrapper = bannerWrapper;
        // If the wrapper shows no close button, the state is set invisible.
        setVisible(bannerWrapper.getWrapper().isDisplayCloseButton());
    }

    @NonNull
    public com.norderia.ads.fetch.core.model.view.banner.bannerviewwrapperimpl.BannerViewWrapperHolder getBannerWrapper() {
        return bannerWrapper;
    }
}
