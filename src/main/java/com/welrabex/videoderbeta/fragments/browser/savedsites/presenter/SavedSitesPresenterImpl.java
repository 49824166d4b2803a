/*
 * Drives the saved-sites screen: it owns the row list built by SavedSitesDataProvider, binds it to
 * the attached view's adapter, and writes check changes through to the SavedSites store. While
 * resumed, the list is registered as a SiteObserver; pause unregisters it and clears the store's
 * new-sites set. Checking an adult site needs a one-time age confirmation stored in
 * AppPreferences. destroy drops the list, so methods that use the list must not be called after
 * it.
 */
package com.welrabex.videoderbeta.fragments.browser.savedsites.presenter;

import android.widget.CheckBox;

import com.welrabex.videoderbeta.appinit.config.SiteConfig;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.fragments.browser.sites.store.SavedSites;
import com.welrabex.videoderbeta.fragments.browser.sites.store.SiteObserver;
import com.welrabex.videoderbeta.fragments.browser.sites.store.SiteObservers;
import com.welrabex.videoderbeta.fragments.browser.savedsites.presenter.data.SavedSitesDataProvider;
import com.welrabex.videoderbeta.fragments.browser.savedsites.presenter.data.SavedSitesList;
import com.welrabex.videoderbeta.fragments.browser.sites.view3.SiteListView;
import com.welrabex.videoderbeta.main.AppPreferences;

public class SavedSitesPresenterImpl implements SavedSitesPresenter{
  private SiteListView view;
  private HostView host;

  private SavedSitesList sitesList;

  public SavedSitesPresenterImpl(HostView host){
    this.host = host;

    sitesList = new SavedSitesDataProvider(host.getContext());
  }

  @Override
  public void attachView(SiteListView view){
    this.view = view;

    sitesList.setAdapterView(this.view.getAdapter());
  }

  @Override
  public void pause(){
    // The cast holds because the list is a SavedSitesDataProvider, which also implements
    // SiteObserver.
    SiteObservers.getInstance().unregister((SiteObserver) sitesList);

    SavedSites.getInstance().clearNewSites();
  }

  @Override
  public void resume(){

    if (getMainActivity() != null) {
      host.getMainActivity().hideKeyboard();
    }

    SiteObservers.getInstance().register((SiteObserver) sitesList);

    // Rebuilds the rows from the store and notifies the adapter set in attachView, which picks up
    // changes made while paused.
    sitesList.reloadItems();
  }

  @Override
  public void destroyView(){
    if(view != null){
      // The adapter is detached from the list first, so a later reload does not notify a view that
      // has been cleared.
      sitesList.setAdapterView(null);

      view.clear();

      view = null;

    }
  }

  @Override
  public void destroy(){
    sitesList = null;
  }

  @Override
  public SavedSitesList getSitesList(){
    return sitesList;
  }

  @Override
  public void goBack(){
    if (host.getHostFragmentManager() != null) {
      host.getHostFragmentManager().popBackStackImmediate();
    }
  }

  @Override
  public void onSiteChecked(CheckBox checkBox, SiteConfig site){
    // adult sites need a one-time age confirmation before they can be checked
    if(!checkBox.isChecked() && site.getAgeLimit() >= 18 && !AppPreferences.isTaskDone("age_confirmed")){
      // The box is left as it is while the view shows the confirmation, and confirmAge only
      // records the flag without toggling the box. Unchecking is never blocked, because the
      // condition requires the box to be unchecked.
      if(view != null) view.showAgeConfirmation(checkBox);
    }else{
      checkBox.toggle();
    }
  }

  @Override
  public void confirmAge(){
    AppPreferences.setTaskDone("age_confirmed", true);
  }

  @Override
  public void onCheckedChanged(CheckBox checkBox, boolean isChecked, int position){
    // Rejects out-of-range positions, such as the -1 that RecyclerView reports for a holder that
    // no longer has an adapter position.
    if(position < 0 || position >= sitesList.getItemCount()) return;

    sitesList.setChecked(position, isChecked);

    if (isChecked) {
      // The row and the store are updated together: an addition passes the whole SiteConfig, while
      // a removal passes only its id.
      SavedSites.getInstance().addSite(sitesList.getItem(position).getSite());
    }else{
      SavedSites.getInstance().removeSite(sitesList.getItem(position).getSite().getId());
    }
  }

  public MainView getMainActivity(){
    return host.getMainActivity();
  }

}
