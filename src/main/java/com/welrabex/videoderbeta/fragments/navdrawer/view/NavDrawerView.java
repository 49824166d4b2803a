/*
 * Declares what callers can ask of the navigation drawer view: opening, closing and querying its
 * state, forwarding resume and pause, and setting night mode, padding, app name, version and an
 * update button. It also exposes the view's presenter, its FeedAdapter, its context and the
 * MainView.
 */
package com.welrabex.videoderbeta.fragments.navdrawer.view;

import android.content.Context;

import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.fragments.navdrawer.presenter.NavDrawerPresenter;
import com.welrabex.videoderbeta.fragments.navdrawer.model.UpdateButtonViewModel;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;

public interface NavDrawerView {
  void setPadding(int left, int right, int top, int bottom);

  void setNightMode(boolean nightMode);

  void setAppName(String appName);

  void setPremiumWatermarkVisible(boolean visible);

  MainView getMainView();

  boolean isOpen();

  void onResume();

  boolean closeIfOpen();

  Context getViewContext();

  void close();

  void scrollToTop();

  void setAppVersion(String version);

  FeedAdapter getAdapter();

  void showShareTooltip();

  void open();

  NavDrawerPresenter getPresenter();

  void showUpdateButton(UpdateButtonViewModel updateButtonViewModel);

  void onPause();

  boolean isDrawerOpen();

}
