package com.welrabex.videoderbeta.fragments.navdrawer.view;

import android.content.Context;

import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.fragments.navdrawer.presenter.NavDrawerPresenter;
import com.welrabex.videoderbeta.fragments.navdrawer.model.UpdateButtonViewModel;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;

public interface NavDrawerView {
  void setPadding(int left, int top, int right, int bottom);

  void setProgressVisible(boolean isVisible);

  void showMessage(String message);

  void setSwitchChecked(boolean isChecked);

  MainView getPreferences();

  boolean isLoading();

  void showLoading();

  boolean isNightMode();

  Context getViewContext();

  void hideProgress();

  void onThemeChanged();

  void setTitle(String s);

  FeedAdapter getAdapter();

  void refreshItems();

  void restartView();

  NavDrawerPresenter getDrawerItems();

  void showUpdateButton(UpdateButtonViewModel updateButtonViewModel);

  void hideUpdateButton();

  boolean isDrawerOpen();

}
