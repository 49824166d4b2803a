/*
 * Supplies the rows of the saved-sites grid as a flat SiteItem list, built from
 * SavedSites.getSavedSites. Before the sites sit the ad row (type 4 until an ad arrives) and a
 * type-0 row; after them come a type-5 and a type-2 row. As a SiteObserver, it rebuilds the list
 * and refreshes the whole adapter when SavedSites reloads. Drag moves and ad arrival instead
 * update the list and notify the adapter directly.
 */
package com.welrabex.videoderbeta.fragments.browser.sites.view.data;

import com.welrabex.videoderbeta.appinit.config.SiteConfig;
import com.welrabex.videoderbeta.fragments.browser.sites.store.SavedSites;
import com.welrabex.videoderbeta.fragments.browser.sites.store.SiteObserver;
import com.welrabex.videoderbeta.fragments.browser.sites.store.SiteObservers;
import com.welrabex.videoderbeta.fragments.browser.sites.view.adapter.SiteItem;
import com.welrabex.videoderbeta.fragments.browser.sites.view.SitesView;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

import java.util.ArrayList;

public class SavedSitesDataProvider implements SitesDataProvider, SiteObserver {
    String tag = "SavedSitesDataProvider";
    private ArrayList<SiteItem> items;
    private SitesView siteView;
    private BaseAd adModel;
    private FeedAdapter adapter;

    public SavedSitesDataProvider(SitesView siteView) {
        this.siteView = siteView;
        buildItems();
    }

    // ad slot first, then the saved sites (type 1) between fixed rows
    private void buildItems() {
        items = new ArrayList<>();

        // adModel survives rebuilds, so a reload keeps the current ad in the first row.
        if (adModel == null) {
            items.add(new SiteItem(4));
        } else {
            items.add(new SiteItem(adModel));
        }
        items.add(new SiteItem(0));
        for (SiteConfig savedSite : SavedSites.getInstance().getSavedSites()) {
            items.add(new SiteItem(savedSite));
        }
        items.add(new SiteItem(5));
        items.add(new SiteItem(2));
    }

    @Override
    public SiteItem getItem(int i) {
        return items.get(i);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Non-site rows use their position; site rows use the hash of the site id, so a site keeps its
     * id when moved.
     */
    @Override
    public long getItemId(int i) {
        if (items.get(i).getType() != 1) {
            return i;
        } else {
            return items.get(i).getSite().getConfig().getId().hashCode();
        }
    }

    /**
     * With the fixed layout the first site is at index 2, or the result is -1 when nothing is
     * saved.
     */
    @Override
    public int findSitesStart() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() == 1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the row just before the first non-site row that follows the sites. With three sites
     * at 2 to 4 and the type-5 row at 5, it returns 4; with no sites it returns -1.
     */
    @Override
    public int findSitesEnd() {
        boolean foundSites = false;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() == 0 || items.get(i).getType() == 4) {
                continue;
            } else if (items.get(i).getType() == 1) {
                foundSites = true;
            } else if (foundSites) {
                return i - 1;
            }
        }
        return -1;
    }

    @Override
    public boolean isSite(int i) {
        return items.get(i).getType() == 1;
    }

    @Override
    public int getItemType(int position) {
        return items.get(position).getType();
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {
        // Both positions are shifted by the first site index. With sites starting at 2, moving row
        // 3 to row 2 moves saved site 1 to index 0. The rows are rebuilt at once, as the list has
        // already moved the row (no observer may be registered while the grid shows).
        SavedSites.getInstance().moveSite(fromPosition - findSitesStart(), toPosition - findSitesStart());
        buildItems();
    }

    /**
     * True for zero sites as well as one.
     */
    @Override
    public boolean hasSingleSite() {
        int count = 0;
        for (SiteItem item : items) {
            if (item.getType() == 1) {
                count++;
            }

        }

        return count <= 1;

    }

    @Override
    public int countSites() {
        int count = 0;
        for (SiteItem item : items) {
            if (item.getType() == 1) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void setAdapter(FeedAdapter mSiteAdapter) {
        this.adapter = mSiteAdapter;
    }


    @Override
    public void setAdModel(BaseAd adModel) {
        // The previous ad is destroyed before the new one is taken. A type-4 placeholder row is
        // replaced if one exists; otherwise, when an ad was already held, row 0 is replaced.
        if (this.adModel != null) {
            this.adModel.destroy();
        }

        boolean hadAdModel = this.adModel != null;
        this.adModel = adModel;
        // Only the first type-4 row is replaced, or the first row when it already holds an ad.
        int adPosition = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() == 4) {
                adPosition = i;
                items.set(i, new SiteItem(adModel));
                break;
            }
        }
        if (adPosition == -1 && hadAdModel && !items.isEmpty()) {
            adPosition = 0;
            items.set(0, new SiteItem(adModel));
        }
        // The whole list is refreshed only when the view reports it cannot show ads and no ad was
        // held before; otherwise only the ad row is redrawn.
        if (!siteView.canShowAds() && !hadAdModel) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyItemChanged(adPosition);
        }
    }

    @Override
    public BaseAd getAdModel() {
        return adModel;
    }

    @Override
    public void registerObserver() {
        SiteObservers.getInstance().register(this);
    }

    @Override
    public void unregisterObserver() {
        SiteObservers.getInstance().unregister(this);
    }

    /**
     * Every instance returns the same name unless tag is changed, so SiteObservers keeps at most
     * one provider registered.
     */
    @Override
    public String getName() {
        return tag;
    }

    @Override
    public void reloadItems() {
        items.clear();
        buildItems();
        // The adapter is refreshed only while attached; the presenter's release detaches it.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
