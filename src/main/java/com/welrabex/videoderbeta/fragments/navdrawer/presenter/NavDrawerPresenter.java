/*
 * Declares the contract between the navigation drawer view and its presenter. The view registers
 * itself with setView, forwards lifecycle, drawer and click events, and reads the shared
 * DrawerDataSource to feed its list adapter.
 */
package com.welrabex.videoderbeta.fragments.navdrawer.presenter;

import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.fragments.navdrawer.model.UpdateButtonViewModel;
import com.welrabex.videoderbeta.fragments.navdrawer.datasource.DrawerDataSource;
import com.welrabex.videoderbeta.fragments.navdrawer.view.NavDrawerView;

public interface NavDrawerPresenter {

    void setView(@Nullable NavDrawerView view);

    void loadData();

    void checkForUpdate();

    void onDrawerClosed();

    void onPause();

    void onDrawerOpened();

    void setNightMode(boolean nightMode);

    void onWhatsNewClicked();

    void onContactSupportClicked();

    void onItemClicked(int position);

    DrawerDataSource getDataSource();

    void onUpdateClicked(UpdateButtonViewModel model);

    void onResume();
}
