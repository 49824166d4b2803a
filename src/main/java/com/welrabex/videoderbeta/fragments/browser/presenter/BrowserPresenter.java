/*
 * Runs the browser screen: it owns a TabManager of tab views, a HistoryDao and an optional
 * BrowserNavigator, and it drives two child fragments that it looks up by tag in the host's child
 * fragment manager. These are the tab container ("FragmentWindowContainer") and the opened-tabs
 * list ("FragmentOpenedWindows"). Each tab change goes through TabManager first and is then
 * mirrored into those fragments by onTabChanged and onTabsChanged. The host calls resume and pause
 * in pairs, which register and unregister the connectivity receiver, and calls detach and destroy
 * at teardown. Visited pages are saved to history in a background operation.
 */
package com.welrabex.videoderbeta.fragments.browser.presenter;

import android.content.IntentFilter;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.fragments.browser.TabManager;
import com.welrabex.videoderbeta.fragments.browser.history.HistoryFragment;
import com.welrabex.videoderbeta.fragments.browser.history.model.db.HistoryDao;
import com.welrabex.videoderbeta.fragments.browser.history.model.db.HistoryEntry;
import com.welrabex.videoderbeta.fragments.browser.navigation.BrowserNavigator;
import com.welrabex.videoderbeta.fragments.browser.tabs.TabsFragment;
import com.welrabex.videoderbeta.fragments.browser.utils.BrowserUtils;
import com.welrabex.videoderbeta.fragments.browser.container.BrowserTabFragment;
import com.welrabex.videoderbeta.network.AbstractNetworkChangeReceiver;
import com.welrabex.videoderbeta.ui.animation.CustomToast;
import com.welrabex.videoderbeta.utils.Logger;
import com.crashlytics.android.Crashlytics;
import minelio.norderia.com.internal.libs.response.AsyncOperation;
import minelio.norderia.com.internal.AppUtils.ExtractorLog;

import java.util.List;

public class BrowserPresenter implements TabManager.TabListener, BrowserView {
    private String action;
    private BrowserViewHost viewHost;
    private HistoryDao historyStore;
    private TabManager tabManager;

    /**
     * Passes each connectivity broadcast on to TabManager. It is registered for
     * CONNECTIVITY_ACTION in resume and unregistered in pause.
     */
    private final AbstractNetworkChangeReceiver networkReceiver = new AbstractNetworkChangeReceiver() {
        @Override
        public void onConnectivityChanged(boolean isConnected) {
            Log.d("BrowserPresenter", "Network Connected: " + isConnected);
            tabManager.setNetworkAvailable(isConnected);
        }
    };

    /**
     * Null until setNavigator is called, and null again after detach.
     */
    private BrowserNavigator navigator;

    public BrowserPresenter(BrowserViewHost viewHost, String action,
                            String url, Boolean switchToNewTab) {
        this.viewHost = viewHost;
        this.action = action;
        historyStore = new HistoryDao();
        tabManager = new TabManager();
        tabManager.setListener(this);

        // The first tab is chosen only when restoreTabs invokes this callback, not directly in the
        // constructor.
        tabManager.restoreTabs(viewHost.getContext(), url, v -> {
            onTabsInitialized(switchToNewTab);
        });

        if (getChildManager() != null) {
            // On every change to the child back stack, the host context is asked to track the main
            // screen, but only when it is a MainView.
            getChildManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    if (viewHost != null && viewHost.getContext() != null && viewHost.getContext() instanceof MainView) {
                        ((MainView) viewHost.getContext()).trackMainScreen();
                    }
                }
            });
        }
    }

    private void onTabsInitialized(Boolean switchToNewTab) {
        onTabsChanged();
        ExtractorLog.logWithTag("BrowserPresenter", "Initialized Tabs");
        // switchToNewTab must not be null: unboxing a null Boolean throws NullPointerException.
        if (switchToNewTab) {
            showBlankTab();
        } else {
            // Any index outside 0..count-1 is ignored by switchToTab, so nothing is selected in
            // that case.
            int index = tabManager.getLastTabIndex();

            switchToTab(index);
        }
    }

    @Override
    public void setNavigator(@Nullable BrowserNavigator navigator) {
        this.navigator = navigator;
    }

    @Override
    @Nullable
    public BrowserNavigator getNavigator() {
        return navigator;
    }

    @Override
    public void pause() {
        pauseTabs();
        // Android's unregisterReceiver throws IllegalArgumentException when the receiver is not
        // registered, for example when pause runs without an earlier resume. That case is only
        // logged.
        try {
            if (viewHost.getContext() != null) {
                viewHost.getContext().unregisterReceiver(networkReceiver);
            }
        } catch (IllegalArgumentException e) {
            Log.e("BrowserPresenter", "Receiver was not registered", e);
        }

        if (navigator != null) {
            navigator.onPause();
        }
    }

    @Override
    public void resume() {
        resumeCurrentTab();
        // The action is passed on only while the child fragment manager holds no fragments.
        if (viewHost.getChildFragmentManager().getFragments() != null && viewHost.getChildFragmentManager().getFragments().size() == 0) {
            navigator.showAction(action);
        }

        if (viewHost.getContext() != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // A receiver is registered on every resume and removed on every pause, so the two
            // calls must alternate.
            viewHost.getContext().registerReceiver(networkReceiver, intentFilter);
        }
        if (navigator != null) {
            navigator.onResume();
        }
    }

    @Override
    public FragmentManager getChildManager() {
        return viewHost.getChildFragmentManager();
    }

    @Override
    public void destroy() {
        if (tabManager != null) {
            tabManager.clearTabs();
        }
        // After this, any background history insert still pending hits a null store, and saveEntry
        // catches that as a NullPointerException.
        historyStore = null;
    }

    @Override
    public String getTitle() {
        // Returns a label for the fragment on top: history or the tabs list, with "Fragment
        // Browser" for anything else or when there is no navigator.
        if (navigator != null) {
            Fragment fragment = navigator.getCurrentFragment();
            if (fragment != null) {

                if (fragment instanceof HistoryFragment) {
                    return "Fragment Browser History";
                } else if (fragment instanceof TabsFragment) {
                    return "Fragment Active Browser Tabs";
                }
            }
        }
        return "Fragment Browser";
    }

    @Override
    public void pauseTabs() {
        tabManager.pauseTabs();
    }

    @Override
    public void resumeCurrentTab() {
        // Tabs are not resumed while the main controller is missing or its drawer is open.
        if (viewHost.getMainController() != null && !viewHost.getMainController().isDrawerOpen()) {
            tabManager.resumeCurrentTab(viewHost.getContext());
        }
    }

    @Override
    public void showBlankTab() {
        // Picks the first tab, scanning from index 0, whose isBlankPage() is true. When none
        // matches, a blank tab is opened and shown.
        int index = 0;
        boolean active = false;
        while (index < tabManager.getTabCount()) {
            com.welrabex.videoderbeta.fragments.browser.presenter2.BrowserView tab = tabManager.getTabAt(index);
            if (tab.isBlankPage()) {
                // The match is made current and resumed directly. switchToTab then repeats the
                // switch and also attaches the tab to the container through onTabChanged.
                tabManager.switchToTab(index);
                tabManager.pauseTabs();
                tabManager.resumeCurrentTab(viewHost.getContext());

                switchToTab(index);
                active = true;
                break;
            }
            index++;
        }
        // No blank tab was found, so a new one is opened and shown. At the 10-tab limit newTab
        // shows a toast and returns null instead.
        if (!active) {
            newTab("", true, false);
        }
    }

    @Override
    public void loadUrl(String url) {
        BrowserTabFragment child = (BrowserTabFragment) getChildManager()
                .findFragmentByTag("FragmentWindowContainer");
        // Does nothing when the container fragment is absent.
        if (child != null) {

            boolean openSettings = false;

            // A suffix after "#SMUGGLED_ACTION" carries an extra action for the tab
            if (url != null && url.lastIndexOf("#SMUGGLED_ACTION") != -1) {
                String extra = url.substring(url.lastIndexOf("#SMUGGLED_ACTION") + "#SMUGGLED_ACTION".length());
                url = url.substring(0, url.lastIndexOf("#SMUGGLED_ACTION"));

                if (extra.equals("settings")) {
                    openSettings = true;
                }
            }

            child.getPresenter().loadUrl(url, openSettings);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Every path returns true, so the back press is always consumed here. The order is: the
        // tabs list, the history screen (its own back handling first, otherwise it is popped), the
        // active tab's own back handling, and finally closing the browser.
        com.welrabex.videoderbeta.fragments.browser.presenter2.BrowserView tab = tabManager.getActiveTab();
        if (navigator != null) {
            Fragment fragment = navigator.getCurrentFragment();
            if (fragment instanceof TabsFragment) {
                TabsFragment presenter = (TabsFragment) fragment;
                if (presenter != null && presenter.isAdded()) {
                    if (presenter.isTabsEnabled()) {
                        // While tabs are enabled, the tabs list swallows the press and stays open.
                        // Otherwise it is hidden.
                        return true;
                    } else {
                        hideOpenedWindows();
                        return true;
                    }
                }
            } else if (fragment instanceof HistoryFragment) {
                if (((HistoryFragment) fragment).onBackPressed()) {
                    return true;
                } else {
                    hideHistory();
                    return true;
                }
            }
        }

        if (tab != null && tab.onBackPressed()) {
            return true;
        }

        viewHost.closeBrowser();
        return true;
    }

    @Override
    public void trimMemory(int level) {
        // Tab memory is freed only for levels above 60 on releases before KitKat. For example,
        // level 80 on API 18 frees it, and level 60 never does.
        if (level > 60) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                Log.d("BrowserPresenter", "Low Memory, Free Memory");
                tabManager.freeMemory();
            }
        }
    }

    @Override
    public void setConnected(boolean isConnected) {
        // Any failure while finding or updating the container is swallowed.
        try {
            BrowserTabFragment child = (BrowserTabFragment) getChildManager()
                    .findFragmentByTag("FragmentWindowContainer");
            if (child != null) {
                child.getPresenter().setFullscreen(isConnected);
            }
        } catch (Exception e) {
            //ignored
        }
    }

    @Override
    public void detachTab() {
        BrowserTabFragment child = (BrowserTabFragment) getChildManager()
                .findFragmentByTag("FragmentWindowContainer");
        if (child != null) {
            child.getPresenter().detachTab();
        }
    }

    @Override
    public int getTabCount() {
        // Reports 1 when tabManager is null.
        return tabManager != null ? tabManager.getTabCount() : 1;
    }

    @Override
    public void popActivityBackStack() {
        try {
            // Pops the activity back stack only while the host is added and has a context. The
            // context is cast to AppCompatActivity, and any exception is printed and reported to
            // Crashlytics.
            if (viewHost.isAdded() && viewHost.getContext() != null) {
                ((AppCompatActivity) viewHost.getContext()).getSupportFragmentManager().popBackStackImmediate();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void removeTab(com.welrabex.videoderbeta.fragments.browser.presenter2.BrowserView tab) {
        if (tab == null) {
            return;
        }
        // The index is read before removal because the tab-list row is deleted by its old
        // position. Tabs the manager does not hold are ignored.
        int index = tabManager.indexOfTab(tab);
        if (index < 0) {
            return;
        }
        boolean isCurrent = tabManager.removeTab(tab);
        // All tabs are paused and the current tab is resumed. When the removed tab was the current
        // one, switchToTab also attaches the new current tab to the container.
        tabManager.pauseTabs();
        tabManager.resumeCurrentTab(viewHost.getContext());
        if (isCurrent) {
            switchToTab(tabManager.getCurrentTabIndex());
        }

        TabsFragment tabList = (TabsFragment) getChildManager()
                .findFragmentByTag("FragmentOpenedWindows");
        if (tabList != null) {
            tabList.getPresenter().removeTabItem(index);
        }
        // Removing the only remaining tab opens a blank tab and shows it, so the browser does not
        // stay empty.
        if (tabManager.getTabCount() == 0) {
            newTab("", true, false);
        }
        onTabsChanged();
    }

    @Override
    public void closeAllTabs() {
        // Removes tabs from the end until one is left, then removes that one too. removeTab then
        // opens a blank tab, so the result is one fresh tab.
        while (tabManager.getTabCount() > 1) {
            removeTabAt(tabManager.getLastTabIndex());
        }
        removeTabAt(tabManager.getLastTabIndex());
    }

    @Override
    public void showHistory() {
        try {
            if (navigator != null) {
                navigator.showHistory();
            }
        } catch (Exception e) {
            //ignored
        }
    }

    @Override
    public void closeOtherTabs() {
        // First drops every tab after the current one, starting from the end. Then it drops index
        // 0 until the current index reads 0. Example: five tabs with the current at 2 removes 4,
        // then 3, then index 0 until the current index is 0.
        while (tabManager.getLastTabIndex() != tabManager.getCurrentTabIndex()) {
            removeTabAt(tabManager.getLastTabIndex());
        }
        while (tabManager.getCurrentTabIndex() != 0) {
            removeTabAt(0);
        }
    }

    @Override
    public void showOpenedWindows() {
        // Does nothing without both a navigator and a main controller. While the list is shown,
        // every tab is resumed, not only the current one.
        if (navigator != null && viewHost.getMainController() != null) {
            navigator.showOpenedWindows();
            tabManager.resetTranslations();
            tabManager.resumeAllTabs(viewHost.getContext());
        }
    }

    @Override
    @Nullable
    public synchronized com.welrabex.videoderbeta.fragments.browser.presenter2.BrowserView newTab(@Nullable String url, boolean showTab, boolean incognito) {
        // The browser is capped at 10 tabs. At that count a toast is shown and null is returned,
        // so callers must handle null.
        if (tabManager.getTabCount() >= 10) {
            CustomToast.makeText(viewHost.getContext(), viewHost.getContext().getString(R.string.max_tabs),
                    Toast.LENGTH_LONG).show();
            return null;
        }

        Logger.log("BrowserPresenter", "New tab, show: " + showTab);
        com.welrabex.videoderbeta.fragments.browser.presenter2.BrowserView tab = tabManager.newTab(viewHost.getContext(), url, incognito);
        // Only the first tab gets an explicit resumeTimers call here.
        if (tabManager.getTabCount() == 1) {
            tab.resumeTimers();
        }
        TabsFragment tabList = (TabsFragment) getChildManager()
                .findFragmentByTag("FragmentOpenedWindows");
        if (tabList != null) {
            // The list entry is inserted at position count - 1, which is the end of the list.
            tabList.getPresenter().insertTab(tabManager.getCurrentTab(), tabManager.getTabCount() - 1);
        }

        if (showTab) {
            // A new tab sits at the last index, so showing it means switching to that index and
            // re-running the pause and resume sequence.
            com.welrabex.videoderbeta.fragments.browser.presenter2.BrowserView newTab = tabManager.switchToTab(tabManager.getLastTabIndex());
            tabManager.pauseTabs();
            tabManager.resumeCurrentTab(viewHost.getContext());
            onTabChanged(newTab);
        }
        onTabsChanged();
        return tabManager.getCurrentTab();
    }

    @Override
    public void removeTabAt(int tabIndex) {
        removeTab(tabManager.getTabAt(tabIndex));
    }

    @Override
    public List<com.welrabex.videoderbeta.fragments.browser.presenter2.BrowserView> getTabs() {
        return tabManager.getTabs();
    }

    @Override
    public int getCurrentIndex() {
        return tabManager.getCurrentTabIndex();
    }

    @Override
    public void selectTab(com.welrabex.videoderbeta.fragments.browser.presenter2.BrowserView tab) {
        // Any index outside 0..count-1 is ignored by switchToTab, including a negative one for a
        // tab that is not found.
        switchToTab(tabManager.indexOfTab(tab));
    }

    @Override
    public void recordHistory(String title, String url) {
        updateHistory(title, url);
    }

    @Override
    public HistoryDao getHistoryStore() {
        return historyStore;
    }

    @Override
    public void hideHistory() {
        try {
            if (navigator != null) {
                Fragment fragment = navigator.getCurrentFragment();
                if (fragment instanceof HistoryFragment) {
                    // Pops the child back stack only when history is on top. Any exception is
                    // swallowed.
                    getChildManager().popBackStack();
                }
            }
        } catch (Exception e) {
            //ignored
        }
    }

    @Override
    public void detach() {
        // Tab state is saved before the navigator is released. Nulling the navigator makes later
        // navigator-guarded calls do nothing.
        tabManager.saveState(viewHost.getContext());

        if (navigator != null) {
            navigator.onDestroy();
            navigator = null;
        }

        if (viewHost.getMainController() != null) {
            viewHost.getMainController().updateInsets();
        }
    }

    /**
     * Returns early when the host has no context or the URL counts as blank. Otherwise it inserts
     * an entry stamped with the current time from a background operation.
     */
    void updateHistory(@Nullable final String title, @NonNull final String url) {
        if (viewHost.getContext() == null) {
            return;
        }
        if (BrowserUtils.isBlankUrl(viewHost.getContext(), url)) {
            return;
        }

        new AsyncOperation(viewHost.getContext(), null) {
            @Override
            protected Object runInBackground() {
                return saveEntry();
            }

            protected Void saveEntry() {
                // IllegalStateException, NullPointerException and SQLiteException are logged and
                // swallowed, and null is returned.
                try {
                    historyStore.insertEntry(new HistoryEntry(url, title, System.currentTimeMillis()));
                } catch (IllegalStateException e) {
                    Logger.log("BrowserPresenter", "IllegalStateException in updateHistory");
                } catch (NullPointerException e) {
                    Logger.log("BrowserPresenter", "NullPointerException in updateHistory");
                } catch (SQLiteException e) {
                    Logger.log("BrowserPresenter", "SQLiteException in updateHistory");
                }
                return null;
            }
        }.execute();
    }

    private void switchToTab(int index) {
        Logger.log("BrowserPresenter", "Changing Tab: " + index);

        // An out-of-range index leaves the tabs and fragments untouched; only the log line is
        // written.
        if (index >= 0 && index < tabManager.getTabCount()) {
            // Same switch, pauseTabs, resumeCurrentTab sequence as in newTab and showBlankTab.
            com.welrabex.videoderbeta.fragments.browser.presenter2.BrowserView newTab = tabManager.switchToTab(index);
            tabManager.pauseTabs();
            tabManager.resumeCurrentTab(viewHost.getContext());
            onTabChanged(newTab);
        }
    }

    private void onTabChanged(@Nullable com.welrabex.videoderbeta.fragments.browser.presenter2.BrowserView tab) {
        Logger.log("BrowserPresenter", "On Tab Changed");

        BrowserTabFragment child = (BrowserTabFragment) getChildManager()
                .findFragmentByTag("FragmentWindowContainer");

        // A null tab clears the container. A non-null tab is shown only if it has a container
        // view and is cleared otherwise. Its tab list row is refreshed either way.
        if (tab == null) {
            if (child != null) {
                child.getPresenter().detachTab();
            }
        } else {
            if (tab.getContainerView() == null) {
                if (child != null) {
                    child.getPresenter().detachTab();
                }
            } else if (child != null) {
                child.getPresenter().attachTab(tab);
            }
            TabsFragment tabList = (TabsFragment) getChildManager()
                    .findFragmentByTag("FragmentOpenedWindows");
            if (tabList != null) {
                tabList.getPresenter().replaceTab(tabManager.indexOfTab(tab), tab);
            }
        }
    }

    @Override
    public void onTabsChanged() {
        // Pushes the current tab count to the container and to the tab list, each only if it is
        // present.
        BrowserTabFragment child = (BrowserTabFragment) viewHost.getChildFragmentManager()
                .findFragmentByTag("FragmentWindowContainer");
        if (child != null) {
            child.getPresenter().setTabCount(tabManager.getTabCount());
        }
        TabsFragment tabList = (TabsFragment) getChildManager()
                .findFragmentByTag("FragmentOpenedWindows");
        if (tabList != null) {
            tabList.getPresenter().setTabCount(tabManager.getTabCount());
        }
    }

    @Override
    public void hideOpenedWindows() {
        try {
            // Acts only when the tabs list is on top. It pops the list, pauses all tabs, then
            // shows the container toolbar again and reloads its current tab.
            if (navigator != null && navigator.getCurrentFragment() instanceof TabsFragment) {
                BrowserTabFragment child = (BrowserTabFragment) getChildManager()
                        .findFragmentByTag("FragmentWindowContainer");
                getChildManager().popBackStack();
                tabManager.pauseTabs();
                if (child != null) {
                    child.getPresenter().setToolbarVisible(true);
                    child.getPresenter().reloadCurrentTab();
                }
            }
        } catch (Exception e) {
            //ignored
        }
    }

    @Override
    public void release() {}
}
