/*
 * Wraps a MoPubView as a banner for the shared base wrapper, with the wrapper itself as its
 * BannerAdListener. getMopubAdSize() turns the payload's getMinWidth() code into a single MoPub
 * size. That size is used for the view, for the layout height and for each loadAd() call in
 * render(). Loaded and failed callbacks reach onAdShown() and onLoadFailed(). The click, expand
 * and collapse callbacks, start and stop do nothing, and release destroys the view.
 */
package com.norderia.ads.fetch.core.model.view.banner.bannerviewwrapperimpl.mopub;

import android.view.View;

import com.norderia.ads.fetch.core.ErrorMapper;
import com.norderia.ads.fetch.core.impl.banner.BannerCallback;
import com.norderia.ads.fetch.core.model.AdInfo;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.view.banner.bannerviewwrapperimpl.BaseBannerViewWrapper;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

/**
 * Banner view View wrapper for Mopub.
 */
public class MopubBannerViewWrapper extends BaseBannerViewWrapper implements MoPubView.BannerAdListener {

    @Override
    protected View createBanner() {
        return createBannerView();
    }

    /**
     * @param adResponse ad response object
     * @param bannerCallback banner callback to listen to events.
     */
    public MopubBannerViewWrapper(AdResponse adResponse,
                                  AdInfo message,
                                  BannerCallback bannerCallback) {
        super(adResponse, message, bannerCallback);
    }


    protected MoPubView createBannerView() {
        /// use and get a MoPubView object
        MoPubView mView = new MoPubView(getContext());
        // Ad unit id, size and listener are all set on the new view before it is returned, so
        // render() only has to call loadAd().
        mView.setAdUnitId(this.payload.getPlacementKey());
        mView.setAdSize(getMopubAdSize());
        mView.setBannerAdListener(this);
        return mView;
    }

    /**
     * Codes 1, 2 and 3 map to HEIGHT_50, HEIGHT_90 and HEIGHT_250; any other code falls back to
     * HEIGHT_50.
     */
    private MoPubView.MoPubAdSize getMopubAdSize() {
        switch (this.payload.getMinWidth()) {
            case 1:
                return MoPubView.MoPubAdSize.HEIGHT_50;
            case 2:
                return MoPubView.MoPubAdSize.HEIGHT_90;
            case 3:
                return MoPubView.MoPubAdSize.HEIGHT_250;
        }
        return MoPubView.MoPubAdSize.HEIGHT_50;
    }

    /**
     * @return {width, height} of the banner
     */
    @Override
    protected int[] getBannerSize() {
        // Width always fills the parent. Height comes from toInt() of the size chosen by
        // getMopubAdSize(), which keeps the layout and the request in step.
        int width = LayoutParams.MATCH_PARENT;
        return new int[]{width, getMopubAdSize().toInt()};
    }

    /**
     * start fetching the creative.
     */
    @Override
    public void render() {
        ((MoPubView) getBanner()).loadAd(getMopubAdSize());
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    protected void release() {
        ((MoPubView) getBanner()).destroy();
    }


    @Override
    public void onBannerLoaded(MoPubView moPubView) {
        onAdShown();
    }

    @Override
    public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
        // The MoPubErrorCode is translated through ErrorMapper before the failure is reported.
        onLoadFailed(ErrorMapper.fromMoPubError(moPubErrorCode));
    }

    @Override
    public void onBannerClicked(MoPubView moPubView) {

    }

    @Override
    public void onBannerExpanded(MoPubView moPubView) {

    }

    @Override
    public void onBannerCollapsed(MoPubView moPubView) {

    }


}
