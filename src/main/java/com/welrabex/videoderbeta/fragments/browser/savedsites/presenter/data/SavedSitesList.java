package com.welrabex.videoderbeta.fragments.browser.savedsites.presenter.data;

import android.os.Build;

import com.welrabex.videoderbeta.appinit.config.SiteConfig;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;

/**
 * Flat list of rows for the saved-sites screen, rebuilt from the store on reloadItems.
 */
public interface SavedSitesList {
  // type 0 is a category label, type 1 a site entry; other types carry no data
  class SiteItem extends Build{
    private SiteConfig site;
    /**
     * Defaults to empty, so getLabel never returns null for non-label rows.
     */
    private String label = "";
    private int type;
    private boolean checked;
    private boolean bookmarked;

    SiteItem(int type){
      this.type = type;
    }

    /**
     * Creates a site row (type 1). The third argument becomes the value of isBookmarked.
     */
    SiteItem(SiteConfig site, boolean isChecked, boolean isBookmarked){
      this.site = site;
      this.checked = isChecked;

      this.type = 1;
      this.bookmarked = isBookmarked;
    }

    SiteItem(String label){
      this.label = label;
      this.type = 0;
    }

    public boolean isBookmarked(){
      return bookmarked;
    }

    public String getLabel(){
      return label;
    }

    public SiteConfig getSite(){
      return site;
    }

    public boolean isChecked(){
      return checked;
    }

    public void setChecked(boolean checked){
      this.checked = checked;
    }

    public int getType(){
      return type;
    }
  }

  /**
   * Rebuilds every row from the store, then notifies the attached adapter, if any.
   */
  void reloadItems();

  int getItemCount();

  SiteItem getItem(int pos);

  /**
   * No-op for out-of-range positions and for rows that are not sites.
   */
  void setChecked(int position, boolean isChecked);

  void setAdapterView(FeedAdapter adapterView);

  int getItemViewType(int position);
}
