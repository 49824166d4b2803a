/*
 * Declares what the home screen view exposes: loading, error and login state, tabs, ads, posting
 * work to the UI thread, the current page, and the ToolbarListener that receives scroll events.
 */
package com.welrabex.videoderbeta.fragments.home.controls;

import android.content.Context;

import com.welrabex.videoderbeta.fragments.home.model.HomeTab;
import com.welrabex.videoderbeta.utils.CountProvider;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

import java.util.List;

public interface HomeView extends CountProvider {

  void setLoading(boolean loading);

  void setLoggedIn(boolean loggedIn, String message, String url);

  void hideLoading();

  void hideError();

  void onFragmentResumed();

  void showAd(BaseAd ad);

  boolean showFirstTab();

  void postOnUi(Runnable r);

  void postDelayed(Runnable r, long delay);

  void setTabs(List<HomeTab> tabs, boolean switchLanguage);

  Context getHostContext();

  int getCurrentPage();

  void onFragmentPaused();

  void showLoading();

  ToolbarListener getScrollListener();
}
