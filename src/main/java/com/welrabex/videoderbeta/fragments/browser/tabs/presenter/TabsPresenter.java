/*
 * Contract for a tab-strip presenter: tab list edits, actions on the browser's tabs, panel
 * commands, lifecycle callbacks and access to the host. TabsHost lists what the presenter needs
 * from whoever hosts it.
 */
package com.welrabex.videoderbeta.fragments.browser.tabs.presenter;

import android.content.Context;
import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.fragments.browser.presenter.BrowserPresenter;
import com.welrabex.videoderbeta.fragments.browser.tabs.model.TabListModel;
import com.welrabex.videoderbeta.fragments.browser.tabs.view.TabsView;
import com.welrabex.videoderbeta.fragments.browser.presenter2.BrowserView;

public interface TabsPresenter {

    public void removeTabItem(int position);

    public void insertTab(BrowserView view, int position);

    public void onResume();

    public void setTabCount(int count);

    public void closeTab(BrowserView tab);

    public void replaceTab(int position, BrowserView view);

    public void closeAllTabs();

    public void selectTab(BrowserView tab);

    public void removeTab(int index);

    public void closeTabsPanel();

    public void openBlankTab();

    public void openNewTab();

    public void openNewIncognitoTab();

    public void showTabMenu();

    public void onPause();

    public void updateTabsView();

    public void onDestroyView();

    public TabListModel getTabList();

    public void onDestroy();

    public void attachView(TabsView view);

    public boolean isViewAdded();

    public Context getHostContext();

    @Nullable
    public MainView getHostActivity();

    /**
     * getContext and isAdded match Fragment's own methods, so a Fragment subclass such as
     * TabsFragment gets them by inheritance. Only getHostActivity is marked nullable, though
     * TabsFragment also returns null from getTabManager.
     */
    public interface TabsHost {

        Context getContext();

        BrowserPresenter getTabManager();

        boolean isAdded();

        @Nullable MainView getHostActivity();
    }
}
