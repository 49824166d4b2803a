/*
 * Row source for the sites grid. It offers item lookup and stable ids for the adapter, queries for
 * the range of site rows used when moving rows, access to the ad slot, and observer registration
 * so rows reload when SavedSites changes.
 */
package com.welrabex.videoderbeta.fragments.browser.sites.view.data;

import com.welrabex.videoderbeta.fragments.browser.sites.view.adapter.SiteItem;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

public interface SitesDataProvider {

    SiteItem getItem(int i);

    int getItemCount();

    long getItemId(int position);

    void setAdapter(FeedAdapter mSiteAdapter);

    void setAdModel(BaseAd ad);

    BaseAd getAdModel();

    void registerObserver();

    void unregisterObserver();

    boolean isSite(int position);

    int getItemType(int position);

    void moveItem(int fromPosition, int toPosition);

    int countSites();

    boolean hasSingleSite();

    int findSitesStart();

    int findSitesEnd();

    void reloadItems();
}
