/*
 * Banner ad that binds a banner view wrapper holder to the inherited ad lifecycle. Attaching to a
 * container runs the base attach and then resumes the wrapper, releasing resources pauses it, and
 * finishing destroys it. The view is a BannerAdView built from the response's banner view, with a
 * click listener that forwards clicks to the inherited listener field. The container state is a
 * BannerModel that shares the same wrapper holder instance.
 */
package com.norderia.ads.fetch.core.model.ad.banner;

import android.support.annotation.NonNull;

import com.norderia.ads.fetch.core.model.AdInfo;
import com.norderia.ads.fetch.core.model.ad.AdContainer;
import com.norderia.ads.fetch.core.model.ad.BaseAd;
import com.norderia.ads.fetch.core.model.ad.ContainerState;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.banner.state.BannerModel;
import com.norderia.ads.fetch.core.model.view.BaseAdView;

public class BannerAd extends BaseAd {

    private com.norderia.ads.fetch.core.model.view.banner.bannerviewwrapperimpl.BannerViewWrapperHolder bannerWrapper;

    public BannerAd(AdResponse response,
                    AdInfo info,
                    com.norderia.ads.fetch.core.model.view.banner.bannerviewwrapperimpl.BannerViewWrapperHolder bannerWrapper) {
        super(response, info);
        this.bannerWrapper = bannerWrapper;
    }

    @Override
    protected void releaseResources() {
        // Only pauses the wrapper; destroy is left to finishAd.
        bannerWrapper.pause();
    }

    @Override
    public void attachTo(AdContainer container) {
        // The base attach runs first, before the wrapper's resume call.
        super.attachTo(container);
        bannerWrapper.resume();
    }

    @Override
    public void finishAd() {
        bannerWrapper.destroy();
    }

    @NonNull
    @Override
    protected BaseAdView createView() {
        // The response supplies the banner view, and each created view gets its own new click
        // listener.
        return new com.norderia.ads.fetch.core.model.view.banner.BannerAdView(response.getBannerView(), createClickListener());
    }

    protected BaseAdView.AdClickListener createClickListener() {
        return new BaseAdView.AdClickListener() {
            @Override
            public void onAdClicked() {
                // No listener may be set when a click arrives, so the callback is guarded by a
                // null check.
                if (listener != null) {
                    listener.onClick();
                }
            }
        };
    }

    @NonNull
    @Override
    protected ContainerState createState(@NonNull AdContainer container) {
        // The model receives this ad's own wrapper holder, so state and ad act on one wrapper.
        return new BannerModel(container, bannerWrapper);
    }

    @Override
    protected void onShowStarted() { }

    @Override
    protected void onBound() {}

    @Override
    public String getPlacementId() {
        // Banner ads return this fixed text instead of a real placement id.
        return "banner ad not applicable";
    }

}
