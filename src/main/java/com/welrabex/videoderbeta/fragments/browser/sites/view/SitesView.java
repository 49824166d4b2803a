/*
 * Contract between the sites grid view and its presenter. It covers lifecycle calls (pause,
 * resume, release, handleBack), ad hooks, user actions from the grid, and the item count from
 * CountProvider. Listener is how the presenter tells its host that a site was chosen or that
 * managing sites was requested.
 */
package com.welrabex.videoderbeta.fragments.browser.sites.view;

import com.welrabex.videoderbeta.appinit.config.SiteConfig;
import com.welrabex.videoderbeta.fragments.browser.sites.view.data.SitesDataProvider;
import com.welrabex.videoderbeta.utils.CountProvider;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

public interface SitesView extends CountProvider {
    void pause();

    void scrollToPosition(int position);

    void showAd(int index, final BaseAd adModel);

    void showAdError(int position, String error);

    void onSiteClicked(SiteConfig site);

    void resume(boolean showWebView);

    void release();

    void onSiteMenuOpened(int siteItemPosition);

    void onSiteRemoved(SiteConfig site);

    boolean handleBack();

    void loadAd();

    SitesDataProvider getDataProvider();

    boolean canShowAds();

    void onAddSitesClicked();

    int getAdInterval();

    int getViewType();

    public static interface Listener {
        void onManageSitesRequested();

        void onSiteSelected(SiteConfig siteConfig);
    }
}
