/*
 * Keeps the browser's ordered list of tab presenters and the active tab, and tells a TabListener
 * whenever tabs are added or removed. restoreTabs clears the list, reads saved WebView state from
 * SAVED_TABS.parcel on a worker thread, and rebuilds the tabs on the main thread before opening
 * the requested URL. saveState writes that file back. Two notions of "current" differ: currentTab
 * is set by switchToTab, while getCurrentTab is the last tab in the list. Many accessors are
 * synchronized on the manager.
 */
package com.welrabex.videoderbeta.fragments.browser;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.WebView;

import com.welrabex.videoderbeta.fragments.browser.utils.BrowserUtils;
import com.welrabex.videoderbeta.fragments.browser.presenter2.BrowserView;
import com.welrabex.videoderbeta.fragments.browser.presenter2.WindowPresenterImpl;
import com.welrabex.videoderbeta.utils.Logger;
import com.crashlytics.android.Crashlytics;

import minelio.norderia.com.internal.libs.response.AsyncOperation;
import minelio.norderia.com.internal.AppUtils.ExtractorLog;
import minelio.norderia.com.internal.AppUtils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class TabManager{



    private final List<BrowserView> tabs = new ArrayList<>(1);
    /**
     * Set to true when a restore completes, and reset to false by clearTabs.
     */
    private boolean restored;
    /**
     * The active tab. It is null until switchToTab picks one, and it returns to null when that tab
     * is removed or the tabs are cleared.
     */
    private BrowserView currentTab;
    private TabListener listener;
    /**
     * Bound to the main looper, so restored tabs are created and the callback runs on the main
     * thread, whatever thread started the restore.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public List<BrowserView> getTabs() {
        if(tabs != null)
            return tabs;
        return new ArrayList<>();
    }

    public void setListener(TabListener listener) {
        this.listener = listener;
    }

    /**
     * Existing tabs are destroyed first, so restored tabs replace them rather than being appended
     * after them.
     */
    public void restoreTabs(Context context, String url, AsyncOperation.ResponseCallback<Void> callback) {
        clearTabs();
        dispatchRestore(url, context, callback);
    }

    private void dispatchRestore(@Nullable String url, @NonNull Context context, AsyncOperation.ResponseCallback<Void> callback){
        loadSavedTabs(context, url, callback);
    }

    // the most recently added tab
    @Nullable
    public synchronized BrowserView getCurrentTab() {
        final int position = getLastTabIndex();
        if (position < 0)
            return null;
        return tabs.get(getLastTabIndex());
    }

    private void loadSavedTabs(final Context context, final String url, final AsyncOperation.ResponseCallback<Void> callback) {
        Thread thread = new Thread(){
            @Override
            public void run() {
                // The file is read on the worker thread. Everything that touches tabs or WebViews
                // runs in the posted Runnable.
                final Bundle bundle = FileUtils.readBundleFromFile(context, "SAVED_TABS.parcel");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (bundle != null) {
                                    for (String key : bundle.keySet()) {
                                        // Only entries written by saveState under the WEBVIEW_
                                        // prefix describe tabs.
                                        if (!key.startsWith("WEBVIEW_"))
                                            continue;
                                        Bundle bundle1 = bundle.getBundle(key);
                                        if (bundle1 == null)
                                            continue;
                                        String url = bundle1.getString("URL_KEY");
                                        // An entry with URL_KEY is reopened by that URL alone, and
                                        // its saved WebView state is not restored.
                                        if (url != null)
                                            newTab(context, url, false);
                                        else {
                                            // placeholder url; the saved WebView state is restored into the new tab
                                            BrowserView browserView = newTab(context, "wertgx-drtyujn-bhui87-654edcvhbn", false);
                                            if (browserView.getWebView() != null)
                                                browserView.getWebView().restoreState(bundle1);
                                        }
                                    }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }

                        try {
                            // This runs even when reading the entries above threw, so a bad file
                            // is removed and not retried on the next restore.
                            FileUtils.deleteFile(context, "SAVED_TABS.parcel");
                            ExtractorLog.logWithTag("WindowsManager", "Restore State completed");
                            // If nothing was restored, the requested URL becomes the only tab.
                            // Otherwise a non-blank URL is loaded into the last tab, and a blank
                            // one leaves the restored tabs untouched.
                            if (tabs.isEmpty()) {
                                newTab(context, url, false);
                            } else {
                                if (!BrowserUtils.isBlankUrl(context, url)) {
                                    BrowserView ssBrowserWindow = getCurrentTab();
                                    if (ssBrowserWindow != null)
                                        ssBrowserWindow.openUrl(url);
                                }
                            }
                            markRestored();
                            // The callback receives null. It is skipped if any step above in this
                            // block throws.
                            if (callback != null)
                                callback.onResponse(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * A successor is chosen before the removal, while indexes still match the list. With tabs
     * [A,B,C] and B active, old = new = 1. Since 1 < 2, C at index 2 becomes active, then B is
     * removed, leaving [A,C]. If C were active instead, index 1 (B) would be chosen. If the
     * removed tab was the only one, nothing becomes active. The method returns true exactly when
     * the removed tab was the active one.
     */
    public synchronized boolean removeTab(BrowserView browser) {
        final int old = indexOfTab(getActiveTab());
        final int newPosition = indexOfTab(browser);
        if (old == newPosition) {
            if (getTabCount() == 1) {
                currentTab = null;
            } else if (old < (getTabCount() - 1)) {
                switchToTab(old + 1);
            } else {
                switchToTab(old - 1);
            }
        }
        removeTabAt(newPosition);
        if(listener != null) {
            listener.onTabsChanged();
        }
        return old == newPosition;
    }

    private synchronized void removeTabAt(int position) {
        // Out-of-range positions are ignored, including -1 for a tab that is not in the list.
        if (position >= tabs.size() || position < 0)
            return;
        BrowserView ssBrowserWindow = tabs.remove(position);
        if (currentTab == ssBrowserWindow)
            currentTab = null;
        // The tab is destroyed after it leaves the list, so the list never holds a destroyed tab.
        ssBrowserWindow.destroy();
    }


    private synchronized void markRestored() {
        restored = true;
    }

    public synchronized int getCurrentTabIndex() {
        // Returns -1 when no tab is active.
        return tabs.indexOf(currentTab);
    }

    /**
     * Writes the WebView state of each tab to SAVED_TABS.parcel for loadSavedTabs. Tabs where
     * isPrivate() or isPopup() is true are skipped. Keys use list indexes (for example WEBVIEW_2),
     * so skipped tabs leave gaps.
     */
    public void saveState(@Nullable Context context) {
        final Bundle bundle = new Bundle(ClassLoader.getSystemClassLoader());
        Logger.log("WindowsManager", "Saving tab state");
        for (int i = 0; i < tabs.size(); i++) {
            BrowserView browserWindow = tabs.get(i);
            if (browserWindow.isPrivate() || browserWindow.isPopup()) {
                continue;
            }
            Bundle bundle1 = new Bundle(ClassLoader.getSystemClassLoader());
            // Tabs whose URL is blank also store that URL under URL_KEY, which makes loadSavedTabs
            // reopen them by URL. Other tabs store only WebView state. Tabs without a WebView are
            // left out of the file.
            if (context != null && browserWindow.getWebView() != null && BrowserUtils.isBlankUrl(context, browserWindow.getUrl())) {
                browserWindow.getWebView().saveState(bundle1);
                bundle1.putString("URL_KEY", browserWindow.getUrl());
                bundle.putBundle("WEBVIEW_" + i, bundle1);
            } else if(browserWindow.getWebView() != null){
                browserWindow.getWebView().saveState(bundle1);
                bundle.putBundle("WEBVIEW_" + i, bundle1);
            }
        }
        // With a null context, the bundle is built but never written.
        if(context != null)
            FileUtils.writeBundleToFile(context, bundle, "SAVED_TABS.parcel");
    }

    public synchronized void setNetworkAvailable(boolean availablity){
        for(BrowserView window : tabs){
            WebView webView = window.getWebView();
            if(webView == null)
                continue;
            webView.setNetworkAvailable(availablity);
        }
    }

    public synchronized void freeMemory() {
        for (int i = 0; (i < tabs.size()); i++) {
            BrowserView ssBrowserWindow = tabs.get(i);
            ssBrowserWindow.freeMemory();
        }
    }

    /**
     * The new tab is appended at the end but not made active; switchToTab has to be called for
     * that. Because getCurrentTab returns the last tab, the new tab becomes its result at once.
     */
    public synchronized BrowserView newTab(Context context, String url, boolean isPrivate) {
        Logger.log("WindowsManager", "New Tab");
        final BrowserView ssBrowserWindow = new WindowPresenterImpl(context, url, isPrivate);
        tabs.add(ssBrowserWindow);
        if (listener != null) {
            listener.onTabsChanged();
        }
        return ssBrowserWindow;
    }

    public synchronized void clearTabs() {
        for (BrowserView ssBrowserWindow : tabs)
            ssBrowserWindow.destroy();
        tabs.clear();
        restored = false;
        currentTab = null;
    }

    public synchronized int getTabCount() {
        return tabs.size();
    }

    public synchronized int getLastTabIndex() {
        return tabs.size() - 1;
    }

    public synchronized BrowserView switchToTab(int position) {
        Logger.log("WindowsManager", "switch to tab: " + position);
        // For an out-of-range position the result is null and the active tab stays unchanged.
        if (position < 0 || position >= tabs.size()) {
            Logger.log("WindowsManager", "Returning a null WindowPresenterImpl requested for postiion: " + position);
            return null;
        }
        BrowserView ssBrowserWindow = tabs.get(position);
        if (ssBrowserWindow != null)
            currentTab = ssBrowserWindow;
        return ssBrowserWindow;
    }

    public synchronized int indexOfTab(BrowserView newTab) {
        return tabs.indexOf(newTab);
    }

    @Nullable
    public synchronized BrowserView getActiveTab() {
        return currentTab;
    }

    @Nullable
    public synchronized BrowserView getTabAt(int index) {
        if(index < 0 || index >= tabs.size())
            return null;
        return tabs.get(index);
    }

    /**
     * Only the active tab's JavaScript timers are paused (process-wide), but every tab is paused.
     */
    public void pauseTabs() {
        BrowserView ssBrowserWindow = getActiveTab();
        if (ssBrowserWindow != null)
            ssBrowserWindow.pauseTimers();
        for(BrowserView tab : tabs){
            if(tab != null) {
                tab.pause();
            }
        }
    }

    /**
     * Only the active tab is resumed. It is passed false, whereas resumeAllTabs passes true.
     */
    public void resumeCurrentTab(@NonNull Context context){
        final BrowserView window = getActiveTab();
        if(window == null)
            return;
        window.resumeTimers();
        window.resume(false);
        window.attachContext(context);
    }

    /**
     * Unlike resumeCurrentTab, this resumes every tab with its WebView shown and attaches the
     * context to each.
     */
    public void resumeAllTabs(@NonNull Context context){
        BrowserView window = getActiveTab();
        if(window != null)
            window.resumeTimers();
        for(int i = 0; i < tabs.size(); i++){
            window = tabs.get(i);
            if(window == null)
                continue;
            window.resume(true);
            window.attachContext(context);
        }
    }

    /**
     * Puts every tab's container back to a vertical offset of zero.
     */
    public void resetTranslations() {
        for(BrowserView window: tabs){
            // Assumes every tab has a non-null container view.
            window.getContainerView().setTranslationY(0.0f);
        }
    }

    public static interface TabListener {
        void onTabsChanged();
    }


}
