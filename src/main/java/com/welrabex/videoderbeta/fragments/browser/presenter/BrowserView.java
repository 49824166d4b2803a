/*
 * Defines the contract between the browser screen's host fragment and its presenter.
 * BrowserViewHost supplies the host's context, attachment state, child fragment manager and main
 * controller, plus a way to close the browser. The outer interface covers lifecycle, tab
 * management, navigation and history. Tabs are typed as the presenter2 package's BrowserView,
 * which is a different type from this interface.
 */
package com.welrabex.videoderbeta.fragments.browser.presenter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.fragments.browser.history.model.db.HistoryDao;
import com.welrabex.videoderbeta.fragments.browser.navigation.BrowserNavigator;

import java.util.List;

public interface BrowserView {

    interface BrowserViewHost {
        Context getContext();

        boolean isAdded();

        FragmentManager getChildFragmentManager();

        void closeBrowser();

        MainView getMainController();
    }

    void resumeCurrentTab();

    void pauseTabs();

    void pause();

    void resume();

    void showOpenedWindows();

    void setNavigator(@Nullable BrowserNavigator navigator);

    @Nullable BrowserNavigator getNavigator();

    FragmentManager getChildManager();

    void destroy();

    String getTitle();

    void popActivityBackStack();

    boolean onBackPressed();

    void release();

    void trimMemory(int level);

    void detachTab();

    void showBlankTab();

    void loadUrl(String url);

    void hideOpenedWindows();

    void setConnected(boolean isConnected);

    int getTabCount();

    void showHistory();

    void selectTab(com.welrabex.videoderbeta.fragments.browser.presenter2.BrowserView tab);

    /**
     * In BrowserPresenter the second argument decides whether the new tab is shown and the third
     * marks it incognito. Null is returned at the tab limit.
     */
    com.welrabex.videoderbeta.fragments.browser.presenter2.BrowserView newTab(@Nullable String url, boolean changeTab, boolean idempotent);

    void removeTab(com.welrabex.videoderbeta.fragments.browser.presenter2.BrowserView tab);

    void recordHistory(String title, String url);

    HistoryDao getHistoryStore();

    void removeTabAt(int tabIndex);

    void closeAllTabs();

    void hideHistory();

    List<com.welrabex.videoderbeta.fragments.browser.presenter2.BrowserView> getTabs();

    int getCurrentIndex();

    void closeOtherTabs();

    void detach();
}
