/*
 * Shows a banner ad inside the shared ad view layout. After the base view binds its views, a
 * RelativeLayout is looked up in the layout to hold the banner. render then checks that the state
 * is a BannerModel, attaches that model's wrapper view to this container and asks the holder to
 * render it, which the holder does only once.
 */
package com.norderia.ads.fetch.core.model.view.banner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.RelativeLayout;

import com.norderia.ads.fetch.core.model.ad.ContainerState;
import com.norderia.ads.fetch.core.model.ad.banner.state.BannerModel;
import com.norderia.ads.fetch.core.model.view.BaseAdView;
import com.norderia.ads.fetch.core.model.view.banner.bannerviewwrapperimpl.BannerViewWrapperHolder;
import com.norderia.ads.other.InternalUtils.ViewUtils;

public class BannerAdView extends BaseAdView {

    private RelativeLayout bannerContainer;

    public BannerAdView(@NonNull BannerViewConfig viewIds, AdClickListener adClickListener) {
        super(viewIds, adClickListener);
    }

    private BannerViewConfig getConfig() {
        return (BannerViewConfig) viewIds;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        bannerContainer = (RelativeLayout) getContainer().findViewById(getConfig().getCloseButtonId());
    }

    @Override
    public void render(Context context, @NonNull ContainerState containerState) {
        super.render(context, containerState);
        // The type check runs after super.render, so a state of the wrong type reaches the base
        // render before this exception is thrown.
        if(!(containerState instanceof BannerModel)) {
            throw new IllegalArgumentException("BannerAdView should be passed BannerAdPayload");
        }
        BannerModel bannerModel = (BannerModel) containerState;

        BannerViewWrapperHolder bannerWrapper = bannerModel
                .getBannerWrapper();
        ViewUtils.attachView(bannerContainer, bannerWrapper.getWrapper(), true);
        // The wrapper is attached before it renders. A later render with the same model attaches
        // the view again, but renderOnce does not render it a second time.
        bannerWrapper.renderOnce();
    }

    @Override
    protected void clearContent() {
    }
}
