/*
 * Contract between the saved-sites fragment, its list view and the logic that tracks which sites
 * are checked. The fragment implements HostView and calls attachView from onCreateView, then
 * resume, pause, destroyView and destroy from the matching lifecycle callbacks.
 */
package com.welrabex.videoderbeta.fragments.browser.savedsites.presenter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.widget.CheckBox;

import com.welrabex.videoderbeta.appinit.config.SiteConfig;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.fragments.browser.savedsites.presenter.data.SavedSitesList;
import com.welrabex.videoderbeta.fragments.browser.sites.view3.SiteListView;

public interface SavedSitesPresenter {
  interface HostView {
    MainView getMainActivity();
    FragmentManager getHostFragmentManager();
    Context getContext();
  }

  SavedSitesList getSitesList();

  void attachView(SiteListView siteListView);

  void pause();

  void resume();

  void destroyView();

  void destroy();

  void goBack();

  void confirmAge();

  /**
   * SavedSitesPresenterImpl ignores any layoutPosition outside the list, including negative ones.
   */
  void onCheckedChanged(CheckBox checkBox, boolean isChecked, int layoutPosition);

  void onSiteChecked(CheckBox checkBox, SiteConfig siteConfig);
}
