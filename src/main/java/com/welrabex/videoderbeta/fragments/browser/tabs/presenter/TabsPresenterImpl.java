/*
 * Keeps a TabListModel in step with the browser's tab manager and drives a TabsView. The model is
 * seeded with the manager's tabs, or an empty list, at construction; attachView hands it the
 * view's adapter, and onDestroyView takes it away again. Tab actions look the manager up from the
 * host on every call and do nothing to tabs when there is none; after acting, most of them hide
 * opened windows. Model edits such as insert, replace and remove go straight to the model and
 * reach the screen through the adapter while one is attached.
 */
package com.welrabex.videoderbeta.fragments.browser.tabs.presenter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.fragments.browser.tabs.model.TabListModel;
import com.welrabex.videoderbeta.fragments.browser.tabs.model.TabListModelImpl;
import com.welrabex.videoderbeta.fragments.browser.tabs.view.TabsView;
import com.welrabex.videoderbeta.fragments.browser.presenter2.BrowserView;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;

import java.util.ArrayList;

public class TabsPresenterImpl implements TabsPresenter {

    private TabListModel model;
    private TabsHost host;
    private TabsView tabsView;

    public TabsPresenterImpl(TabsHost host) {
        this.host = host;
        model = new TabListModelImpl();
        if(host.getTabManager() != null) {
            model.setTabs(host.getTabManager().getTabs());
        } else {
            model.setTabs(new ArrayList<>());
        }
    }

    @Override
    public void attachView(TabsView view) {
        tabsView = view;
        if(host.getTabManager() != null) {
            // The initial count and current tab are pushed only when a tab manager exists; the
            // adapter is handed over either way.
            view.setTabCount(host.getTabManager().getTabCount());
            view.animateToTab(host.getTabManager().getCurrentIndex());
        }
        model.setAdapter(view.getAdapter());
    }

    @Override
    public void onPause() {
        if (tabsView != null) {
            tabsView.onPause();
        }
    }

    @Override
    public void onResume() {

        if (tabsView != null) {
            tabsView.applyTheme();
        }

        // The keyboard is hidden each time the tab screen resumes.
        if(getHostActivity() != null) {
            getHostActivity().hideKeyboard();
        }
    }

    @Override
    public void onDestroyView() {

        if(getHostActivity() != null) {
            // The activity is notified and insets refreshed before the view is dropped. After
            // that, setTabCount, updateTabsView and showTabMenu do nothing, because tabsView is
            // null.
            getHostActivity().onFragmentClosed();
            getHostActivity().updateInsets();
        }

        if (tabsView != null) {
            tabsView.clearAdapter();
            tabsView = null;
        }
        // The model holds no adapter from here on, so later model edits do not reach a destroyed
        // view.
        model.setAdapter((FeedAdapter) null);

    }

    @Override
    public void updateTabsView() {
        if (tabsView != null && host.isAdded()) {
            // The overscroll effect is enabled only when the list can scroll further.
            if (tabsView.canScrollMore()) {
                tabsView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
            } else {
                tabsView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            }
        }
    }

    @Override
    public void removeTabItem(int position) {
        model.removeTab(position);
    }

    @Override
    public void insertTab(BrowserView view, int position) {
        model.insertTab(view, position);
    }

    @Override
    public void onDestroy() {

    }

    private void hideOpenedWindows() {
        if(host.getTabManager() != null) {
            host.getTabManager().hideOpenedWindows();
        }
    }

    @Override
    public void closeAllTabs() {
        if(host.getTabManager() != null) {
            host.getTabManager().closeAllTabs();
            hideOpenedWindows();
        }
    }

    @Override
    public void closeTab(BrowserView tab) {
        if(host.getTabManager() != null) {
            // When the last tab is being closed, opened windows are hidden before the tab is
            // removed.
            if (host.getTabManager().getTabCount() == 1) {
                hideOpenedWindows();
            }
            if (host.getTabManager() != null) {
                host.getTabManager().removeTab(tab);
            }
        }
    }

    @Override
    public void replaceTab(int position, BrowserView view) {
        model.replaceTab(position, view);
    }

    /**
     * Ignored while no view is attached.
     */
    @Override public void setTabCount(int count) {
        if(tabsView != null) {
            tabsView.setTabCount(count);
        }
    }

    @Override
    public void selectTab(BrowserView tab) {
        if(host.getTabManager() != null) {
            host.getTabManager().selectTab(tab);
        }
        // Runs even without a tab manager; hideOpenedWindows does its own null check.
        hideOpenedWindows();
    }

    @Override
    public void removeTab(int index) {
        if(host.getTabManager() != null) {
            if (host.getTabManager().getTabCount() == 1) {
                hideOpenedWindows();
            }
            host.getTabManager().removeTabAt(index);
        }
    }

    @Override
    public void closeTabsPanel() {
        hideOpenedWindows();
    }

    @Override
    public void openBlankTab() {
        if(host.getTabManager() != null) {
            // Same arguments as openNewTab; only the third argument differs for the incognito
            // variant below.
            host.getTabManager().newTab("", true, false);
            hideOpenedWindows();
        }
    }

    @Override
    public void openNewTab() {
        if(host.getTabManager() != null) {
            host.getTabManager().newTab("", true, false);
            hideOpenedWindows();
        }
    }

    @Override
    public void openNewIncognitoTab() {
        if(host.getTabManager() != null) {
            host.getTabManager().newTab("", true, true);
            hideOpenedWindows();
        }
    }

    @Override
    public void showTabMenu() {
        if(host.isAdded() && tabsView != null) {
            // Passes string resource ids, in display order, for the view to show as menu choices.
            ArrayList<Integer> options = new ArrayList<>();
            options.add(R.string.action_new_tab);
            options.add(R.string.action_new_incognito_tab);
            options.add(R.string.close_all_tabs);
            tabsView.showOptions(options);
        }
    }

    @Override
    public TabListModel getTabList() {
        return model;
    }

    @Override public boolean isViewAdded() {
        return host.isAdded();
    }

    @Override public Context getHostContext() {
        return host.getContext();
    }

    @Nullable @Override public MainView getHostActivity() {
        return host.getHostActivity();
    }
}
