/*
 * Drives the saved-sites grid: it builds the view, connects a SavedSitesDataProvider to the view's
 * adapter, and routes clicks and removals to the host listener or to SavedSites. Ad fetching uses
 * the config for view type 4. A fetched ad goes either to the view's own slot or into the
 * provider's first grid row, and the ad it replaces is destroyed. resume registers the provider as
 * an observer and reloads it, pause unregisters it, and release tears down the view, the ads and
 * the adapter link.
 */
package com.welrabex.videoderbeta.fragments.browser.sites.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.analytics.EventTracker;
import com.welrabex.videoderbeta.appinit.config.SiteConfig;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.fragments.browser.sites.store.SavedSites;
import com.welrabex.videoderbeta.fragments.browser.sites.view2.SitesViewImpl;
import com.welrabex.videoderbeta.fragments.browser.sites.view2.SitesViewImpl;
import com.welrabex.videoderbeta.fragments.browser.sites.view.data.SavedSitesDataProvider;
import com.welrabex.videoderbeta.fragments.browser.sites.view.data.SitesDataProvider;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.norderia.ads.AdShowHelper;
import com.norderia.ads.fetch.AdPlacementListener;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

public class SitesPresenter implements SitesView {

    /**
     * Shared by every fetch; adLoading is cleared on both success and error so loadAd can fetch
     * again.
     */
    private final AdPlacementListener adCallback = new AdPlacementListener() {
        @Override
        public void onAdReady(BaseAd model) {
            adLoading = false;
            // Only slot 3 ads with a min width other than 1 and a min height of 1 go to the view's
            // own slot; any other ad goes into the grid.
            if (model.getInfo().getSlotId() == 3
                    && model.getInfo().getMinWidth() != 1
                    && model.getInfo().getMinHeight() == 1) {
                if (lastAd != null && lastAd != model) {
                    lastAd.destroy();
                }
                lastAd = model;
                if (siteView != null) {
                    siteView.loadAd(lastAd);
                    // Main-screen tracking runs 10 ms after the view gets the ad, and only when
                    // the view context is a MainView.
                    siteView.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (siteView != null && siteView.getContext() instanceof MainView) {
                                ((MainView) siteView.getContext()).trackMainScreen();
                            }
                        }
                    }, 10);
                }
            } else {
                // The view-slot ad is destroyed and forgotten because the new ad goes to the
                // provider, whose setAdModel destroys its own previous ad.
                if (lastAd != null) {
                    lastAd.destroy();
                }
                lastAd = null;
                if (dataProvider != null) {
                    dataProvider.setAdModel(model);
                }
            }
            lastAdTime = System.currentTimeMillis();
        }

        @Override
        public void onAdError(AdResponse model) {
            adLoading = false;
        }
    };
    private BaseAd lastAd;
    /**
     * Time of the last ready ad, 0 until one arrives; loadAd uses it to space out refetches.
     */
    private long lastAdTime;
    private SitesView.Listener listener;
    private Handler handler = new Handler(Looper.getMainLooper());

    private SitesViewImpl siteView;
    private SitesDataProvider dataProvider = new SavedSitesDataProvider(this);
    private AdResponse adConfig;
    private boolean adLoading = false;


    public SitesPresenter(ViewGroup contentView, SitesView.Listener listener) {
        siteView = new SitesViewImpl(contentView, this);
        dataProvider.setAdapter(siteView.getAdapter());
        this.listener = listener;
        // Loaded up front so canShowAds and getAdInterval have a config before the first loadAd.
        refreshAdConfig();
    }

    @Override
    public void pause() {
        if (siteView != null) {
            siteView.cancelDrag();
        }
        // Stops rebuilding rows on SavedSites changes until resume registers again.
        dataProvider.unregisterObserver();
    }

    @Override
    public void resume(boolean showWebView) {
        dataProvider.registerObserver();
        // Rebuilds at once, since changes made while paused were not observed.
        dataProvider.reloadItems();
        // No ad is fetched while the web view is shown.
        if (!showWebView) {
            loadAd();
        }
    }

    @Override
    public void release() {
        if (siteView != null) {
            siteView.release();
            siteView = null;
        }
        BaseAd adModel = dataProvider.getAdModel();
        if (adModel != null) {
            adModel.release();
        }
        if (lastAd != null) {
            lastAd.release();
        }
        // The adapter link is dropped before the provider is discarded, and ad requests tagged
        // with this presenter are cancelled last.
        dataProvider.setAdapter(null);
        dataProvider = null;
        AdShowHelper.cancelRequests(this);
    }

    @Override
    public boolean handleBack() {
        return siteView != null && siteView.handleBack();
    }

    @Override
    public void loadAd() {
        // The config is read again on every call, so a config change applies to the next fetch.
        refreshAdConfig();

        if (adLoading) {
            return;
        }
        // The grid ad takes precedence; the view-slot ad counts only when the grid has none.
        BaseAd lastAdModel = dataProvider.getAdModel();
        if (lastAdModel == null) {
            lastAdModel = lastAd;
        }
        // Fetches when no ad exists yet, or when a positive load delay has passed since the last
        // ad. With a delay of 30000 and lastAdTime 1000, a call at 31000 fetches and one at 30999
        // does not. With a delay of 0, an existing ad is never replaced.
        if (adConfig != null && siteView != null && (null == lastAdModel || ((adConfig.getLoadDelay() > 0 && lastAdTime > 0) && System.currentTimeMillis() - lastAdTime >= adConfig.getLoadDelay()))) {
            adLoading = true;
            AdShowHelper.fetch(adConfig, 1, this, adCallback);
        }
    }

    private void refreshAdConfig() {
        this.adConfig = VideoderUtils.getAdModel(getViewType());
    }

    @Override
    public void scrollToPosition(int position) {
        if (siteView != null) {
            siteView.scrollToPosition(position);
        }
    }

    @Override
    public SitesDataProvider getDataProvider() {
        return dataProvider;
    }

    @Override
    public boolean canShowAds() {
        if (adConfig != null) {
            return adConfig.isClickable();
        }
        return false;
    }

    @Override
    public void onAddSitesClicked() {
        if (listener != null) {
            listener.onManageSitesRequested();
        }
    }

    @Override
    public void onSiteClicked(SiteConfig siteConfig) {
        if (listener != null) {
            listener.onSiteSelected(siteConfig);
            EventTracker.trackSiteClicked(siteConfig.getId());

        }
    }

    @Override
    public void onSiteRemoved(SiteConfig siteConfig) {
        // SavedSites reloads and notifies observers, which rebuilds the rows while the provider is
        // registered.
        SavedSites.getInstance().removeSite(siteConfig.getId());
    }

    @Override
    public void showAdError(int position, String error) {
        VideoderUtils.showAppNotFoundMessage(error);
    }

    @Override
    public void onSiteMenuOpened(int siteItemPosition) {
        if (currentContext() != null) {
            if (currentContext() instanceof MainView) {
                ((MainView) currentContext()).clearSelection();
            }
        }
    }

    /**
     * Current view context will be returned
     */
    private Context currentContext() {
        if (siteView == null) {
            return null;
        }
        return siteView.getContext();
    }


    @Override
    public void showAd(int index, BaseAd adModel) {

    }

    @Override
    public int getAdInterval() {
        return adConfig.getMaxDelay();
    }

    @Override
    public int count() {
        return this.siteView.count();
    }

    @Override
    public int getViewType() {
        // Fixed view type used to look up the ad config.
        return 4;
    }


}
