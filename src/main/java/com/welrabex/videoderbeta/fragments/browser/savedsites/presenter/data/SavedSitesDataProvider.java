/*
 * Builds the flat row list for the saved-sites screen from the SavedSites store, grouped by
 * category, with a label row heading each group. If the age-restricted flag is set at
 * construction, sites with an age limit of 18 or more are left out and a type 3 row is appended at
 * the end. Otherwise, a category whose first site has such a limit gets a type 2 row after its
 * label. reloadItems rebuilds the rows and notifies the attached FeedAdapter; the presenter calls
 * it on resume.
 */
package com.welrabex.videoderbeta.fragments.browser.savedsites.presenter.data;

import android.content.Context;

import com.welrabex.videoderbeta.appinit.config.SiteConfig;
import com.welrabex.videoderbeta.fragments.browser.sites.store.SavedSites;
import com.welrabex.videoderbeta.fragments.browser.sites.store.SiteObserver;
import com.welrabex.videoderbeta.fragments.browser.savedsites.presenter.data.SavedSitesList.SiteItem;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SavedSitesDataProvider implements SavedSitesList, SiteObserver {

  private ArrayList<SiteItem> items;
  private ArrayList<SiteConfig> sites;
  private FeedAdapter adapterView;

  /**
   * Set once in the constructor from the sign-in check; reloads do not re-evaluate it.
   */
  boolean ageRestricted = false;

  public SavedSitesDataProvider(Context context) {
    ageRestricted = VideoderUtils.isYouTubeSignedIn(context);

    loadItems();
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public SiteItem getItem(int pos) {
    return items.get(pos);
  }

  @Override
  public int getItemViewType(int position){
    return items.get(position).getType();
  }

  public void loadItems(){
    // The store's new-sites list; each site's presence in it is tested by id, ignoring case.
    sites = SavedSites.getInstance().getNewSites();

    items = new ArrayList<>();

    ArrayList<SiteConfig> allSites = SavedSites.getInstance().getAllSites();
    if (allSites != null) {
      // groups sites by category, each group headed by its label
      LinkedHashMap<String, List<SiteItem>> map = new LinkedHashMap<>();
      for (SiteConfig site: allSites) {
        boolean siteChecked = VideoderUtils.containsNameIgnoreCase(sites, site.getId());
        if(!ageRestricted || site.getAgeLimit() < 18){
          if (map.containsKey(site.getCategory())) {
            // The second constructor argument becomes the row's checked state and comes from
            // containsSite; the third, presence in the new-sites list, becomes the bookmarked
            // flag.
            SiteItem item = new SiteItem(site, SavedSites.getInstance().containsSite(site.getId()), siteChecked);
            map.get(site.getCategory()).add(item);
            continue;
          }else{
            List<SiteItem> arraylist = new ArrayList<>();
            arraylist.add(new SiteItem(site.getCategory()));
            // Only the site that opens a category decides whether the type 2 row is added.
            if (site.getAgeLimit() >= 18) {
              arraylist.add(new SiteItem(2));
            }
            arraylist.add(new SiteItem(site, SavedSites.getInstance().containsSite(site.getId()), siteChecked));
            map.put(site.getCategory(), arraylist);
          }
        }
      }

      for(Map.Entry<String, List<SiteItem>> entry : map.entrySet()){
        items.addAll(entry.getValue());
      }

      if(ageRestricted){
        items.add(new SiteItem(3));
      }
    }
  }

  @Override
  public void setChecked(int position, boolean isChecked) {
    // Only site rows (type 1) hold a checked state, so label rows, marker rows and out-of-range
    // positions are ignored.
    if (position >= 0 && position < items.size() && items.get(position).getType() == 1) {
      items.get(position).setChecked(isChecked);
    }
  }

  @Override
  public void reloadItems() {
    loadItems();
    if (adapterView != null) adapterView.notifyDataSetChanged();
  }

  @Override
  public void setAdapterView(FeedAdapter adapterView) {
    this.adapterView = adapterView;
  }

  @Override
  public String getName() {
    return "ManagedSavedSitesDataProvied";
  }

}
