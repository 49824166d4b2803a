package com.welrabex.videoderbeta.fragments.browser.container.presenter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.fragments.browser.presenter2.BrowserView;
import com.welrabex.videoderbeta.fragments.browser.toolbar.ToolbarView;

/**
 * What the tab container and its toolbar ask of the presenter that joins the current tab to the
 * toolbar. TabPresenterListener is what that presenter needs back from its fragment.
 */
public interface BrowserController {

    interface TabPresenterListener {
        Context getContext();

        boolean isAdded();

        @Nullable
        Activity getHostActivity();

        @Nullable
        MainView getMainActivity();

        /**
         * The presenter of the browser screen holding the tabs, or null when the fragment is not
         * nested in it.
         */
        @Nullable
        com.welrabex.videoderbeta.fragments.browser.presenter.BrowserView getBrowserHost();
    }

    void attachView(ToolbarView view);

    void onPause();

    void onResume();

    void attachTab(BrowserView tab);

    void detachTab();

    @Nullable
    MainView getHost();

    int getTabCount();

    boolean isAttached();

    void setTabCount(int count);

    void handleSettingsArgument(boolean showSettings);

    void setToolbarVisible(boolean visible);

    void setFullscreen(boolean fullscreen);

    void setAdBlockerEnabled(boolean enabled);

    void onDestroy();

    void openSearch();

    void stopLoading();

    void reload();

    void goBack();

    void goForward();

    void popActivityBackStack();

    void onDownloadClicked();

    void showOpenedWindows();

    void onMenuRequested();

    void enableAdBlocker();

    void dismissAdBlockerHint();

    void loadUrl(String url, boolean showMenu);

    void reloadCurrentTab();

    void showManageSites();

    void shareCurrentUrl();

    void openNewTab();

    void openNewIncognitoTab();

    void closeOtherTabs();

    void closeCurrentTab();

    void showHistory();

    @Nullable
    ToolbarView getView();

    /**
     * The tab now shown in the container, or null before one is attached.
     */
    @Nullable
    BrowserView getActiveTab();

    /**
     * Height in pixels the container adds below the toolbar's action bar height.
     */
    int getExtraHeight();
}
