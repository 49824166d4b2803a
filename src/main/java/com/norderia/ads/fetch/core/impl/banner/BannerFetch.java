/*
 * Shared flow for banner fetches. loadAds needs the active ViewGroup from DependencyProvider;
 * without one it ends at once with error -95. Otherwise it creates the subclass's wrapper,
 * attaches it to that ViewGroup when waitForCache is true, and calls renderOnce. The wrapper then
 * calls onBannerLoad or onBannerFail, and each detaches the wrapper and publishes its result
 * between beginLoad and endLoad. Both callbacks read bannerView, which only loadAds sets, so they
 * must follow it.
 */
package com.norderia.ads.fetch.core.impl.banner;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.norderia.ads.other.DependencyProvider;
import com.norderia.ads.other.InternalUtils;

import com.norderia.ads.fetch.core.AdList;
import com.norderia.ads.fetch.core.FetchError;
import com.norderia.ads.fetch.core.FetchResult;
import com.norderia.ads.fetch.core.impl.BaseAdFetch;
import com.norderia.ads.fetch.core.model.AdInfo;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.BaseAd;
import com.norderia.ads.fetch.core.model.ad.banner.BannerAd;
import com.norderia.ads.fetch.core.model.view.banner.bannerviewwrapperimpl.BannerViewWrapperHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class BannerFetch<T extends BannerViewWrapperHolder> extends BaseAdFetch implements BannerCallback {

    private T bannerView;

    public BannerFetch(AdResponse request, AdInfo config) {
        super(request, config);
    }

    @Override
    protected void loadAds() {
        ViewGroup viewGroup = DependencyProvider.getInstance().getActiveViewGroup();
        if (viewGroup==null) {
            beginLoad();
            FetchError error = new FetchError("ViewGroup for banner inflation gone", -95);
            setResult(new FetchResult(error));
            endLoad();
        } else {
            this.bannerView = createBannerView();
            // Attaches the wrapper under the active ViewGroup before rendering; subclasses
            // returning false render it without attaching.
            if (waitForCache()) {
                InternalUtils.ViewUtils.attachView(viewGroup, bannerView.getWrapper(), true);
            }
            this.bannerView.renderOnce();
        }
    }

    @Override
    public void onBannerLoad() {
        // Resumes the banner and takes it out of the ViewGroup, so BannerAd receives a detached
        // but active view.
        this.bannerView.resume();
        InternalUtils.ViewUtils.removeFromParent(bannerView.getWrapper());
        beginLoad();
        BannerAd bannerAd = new BannerAd(this.request, this.config, this.bannerView);
        List<BaseAd> temp = new ArrayList<>();
        temp.add(bannerAd);
        AdList list = new AdList(temp);

        setResult(new FetchResult(list));
        endLoad();
    }

    @Override
    public void onBannerFail(@NonNull FetchError error) {
        InternalUtils.ViewUtils.removeFromParent(bannerView.getWrapper());
        // A failed banner is detached and destroyed, and is not handed on.
        bannerView.destroy();
        beginLoad();
        setResult(new FetchResult(error));
        endLoad();
    }

    protected abstract T createBannerView();

    /**
     * Default is true; override to skip attaching the wrapper during loadAds.
     */
    protected boolean waitForCache(){
        return true;
    }
}
