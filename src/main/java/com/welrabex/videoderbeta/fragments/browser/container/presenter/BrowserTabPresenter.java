/*
 * Connects one toolbar to whichever browser tab is currently attached. Toolbar actions such as
 * navigation, the overflow menu, download and the ad-blocker hint go to that tab or to the browser
 * host. Tab events come back through tabCallback and refresh the toolbar. The toolbar view and the
 * tab are held separately and may each be null, so nearly every call checks them first. attachView
 * follows the fragment's view, attachTab and detachTab swap the tab, and onResume and onPause add
 * and remove the ad-host listener. onDestroy must come last because it releases the ad blocker.
 */
package com.welrabex.videoderbeta.fragments.browser.container.presenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.WebView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.activities.ActivityGeneralDownload;
import com.welrabex.videoderbeta.analytics.EventTracker;
import com.welrabex.videoderbeta.appinit.config.remote.RemoteConfig;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.extractor.UrlParser;
import com.welrabex.videoderbeta.fragments.browser.toolbar.ToolbarView;
import com.welrabex.videoderbeta.fragments.browser.presenter2.BrowserView;
import com.welrabex.videoderbeta.fragments.browser.presenter2.WindowPresenterImpl;
import com.welrabex.videoderbeta.fragments.browser.utils.AdBlocker;
import com.welrabex.videoderbeta.fragments.browser.utils.AdHostsManager;
import com.welrabex.videoderbeta.fragments.browser.utils.BrowserSettings;
import com.welrabex.videoderbeta.fragments.browser.utils.BrowserUtils;
import com.welrabex.videoderbeta.fragments.browser.utils.bridge.MediaSource;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailResult;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.script.RemoteScript;
import com.welrabex.videoderbeta.searchnew.model.SearchResultItem;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import java.util.ArrayList;

import minelio.norderia.com.internal.AppUtils.StringUtils;
import okhttp3.HttpUrl;

public class BrowserTabPresenter implements BrowserController {

    /**
     * Null between the fragment's onDestroyView and the next onCreateView, and after onDestroy.
     */
    @Nullable
    private ToolbarView view;

    /**
     * Kept per presenter, so the ad-blocker hint is checked at most once per presenter, on the
     * first non-blank URL shown.
     */
    private boolean settingsHintShown = false;

    /**
     * Given to tabs through getAdFilter, then released and set to null in onDestroy.
     */
    private AdBlocker browserHelper;
    private RemoteScript secondarySource;
    /**
     * Both scripts are found by name at construction and stay null when the remote config or that
     * script entry is missing.
     */
    private RemoteScript primarySource;

    /**
     * The only tab whose listener is tabCallback; attachTab unhooks the previous one before
     * replacing it.
     */
    private BrowserView currentTab;

    @NonNull
    private BrowserController.TabPresenterListener fragment;

    public BrowserTabPresenter(BrowserController.TabPresenterListener fragment) {
        this.fragment = fragment;
        // The listener's context must be non-null here, which is why the fragment builds this
        // presenter in onCreate.
        browserHelper = new AdBlocker(fragment.getContext());
        loadSearchSources();
    }

    private void loadSearchSources() {
        RemoteConfig config = RemoteConfig.getInstance();
        // Each script is looked up on its own, so either one can be set while the other stays
        // null.
        if (config != null && config.getExtractorConfig() != null) {

            if (config.getExtractorConfig().getSecondaryScript() != null) {
                secondarySource = RemoteScript.fetchByName(config.getExtractorConfig().getSecondaryScript().getName());
            }
            if (config.getExtractorConfig().getPrimaryScript() != null) {
                primarySource = RemoteScript.fetchByName(config.getExtractorConfig().getPrimaryScript().getName());
            }
        }
    }

    /**
     * Updates the toolbar URL, and the first time a non-blank URL arrives it runs the hint check;
     * blank URLs leave the flag unset so a later page can still trigger it.
     */
    private void applyUrl(String url, boolean shorten) {
        if (view != null && fragment.getContext() != null) {
            view.setUrl(url, shorten);

            if (!BrowserUtils.isBlankUrl(fragment.getContext(), url) && !settingsHintShown) {
                settingsHintShown = true;
                maybeShowHint(url);
            }
        }
    }

    // Offers the ad blocker a limited number of times while it is switched off
    private void maybeShowHint(String url) {
        // While the blocker is on, the count is reset to 0, so turning it off later gives the full
        // four offers again.
        boolean isBlockAds = BrowserSettings.getInstance().isAdBlockerEnabled();
        if (view != null && fragment.getContext() != null) {
            if (isBlockAds) {
                AppPreferences.setAdBlockerMessageShownCount(0);
                view.setBlockAdsVisible(false);
            } else {
                int adBlockerMessageShownCount = AppPreferences.getAdBlockerMessageShownCount();
                // The limit is four offers. With a non-blank URL the threshold below is 0, so
                // counts 0 to 3 each show the hint. At 4 it stops, and dismissAdBlockerHint sets 10 to
                // end it early.
                if (adBlockerMessageShownCount < 4) {
                    // The counter goes up before the threshold test, so a blank URL at count 0
                    // would use up an offer without showing the hint.
                    AppPreferences.incrementAdBlockerMessageShownCount();
                    if (adBlockerMessageShownCount >= (BrowserUtils.isBlankUrl(fragment.getContext(), url) ? 1 : 0)) {
                        view.setBlockAdsVisible(true);
                    }
                }
            }
        }
    }

    /**
     * Installed on the current tab by attachTab and removed by detachTab; each callback checks the
     * view or host, so tab events after the fragment's view is gone change nothing.
     */
    private BrowserView.BrowserViewListener tabCallback = new BrowserView.BrowserViewListener() {
        @Override
        public void showManageSites() {
            if (getHost() != null) getHost().showManageSites();
        }

        @Override
        public void openInNewTab(String url) {
            // isActive is the fragment's isAdded state, so a tab in a detached fragment cannot
            // open new tabs.
            if (fragment.getBrowserHost() != null && isActive()) {
                fragment.getBrowserHost().newTab(url, true, false);
            }
        }

        @Override
        public void shareUrl(String url) {
            if (getHost() != null) getHost().shareText(url);
        }

        @Override
        public void onMediaDetailReady(MediaDetailResult result) {
            if (getHost() != null) getHost().showMediaDetail(result);
        }

        @Override
        public void setToolbarVisible(boolean visible) {
            if (view != null) {
                view.setToolbarVisible(visible);
            }
        }

        @Override
        public void updateDownloadButton() {
            if (view != null) {
                // The download button follows the tab's hasMedia state. Hiding it also
                // dismisses its tooltip.
                if (currentTab != null && currentTab.hasMedia()) {
                    view.setDownloadButtonVisible(true);
                } else {
                    view.setDownloadButtonVisible(false);
                    view.dismissTooltip(true);
                }
            }
        }

        @Override
        public void shakeDownloadButton() {
            if (view != null) {
                view.shakeDownloadButton();
            }
        }

        @Override
        public void onNavigationStateChanged(String url, boolean canGoBack, boolean canGoForward) {
            if (view != null) {
                // A navigation clears the favicon, and onPageFinished later sets the one the page
                // gave.
                applyUrl(url, false);
                view.setFavicon(null);
                view.setBackEnabled(canGoBack);
                view.setForwardEnabled(canGoForward);
            }
        }

        @Override
        public void onPageFinished(String url, boolean canGoBack, boolean canGoForward, Bitmap favicon) {
            if (view != null) {
                applyUrl(url, false);
                view.setFavicon(favicon);
                view.setBackEnabled(canGoBack);
                view.setForwardEnabled(canGoForward);
            }
        }

        @Override
        public RemoteScript getStartScript() {
            // The primary remote script is handed to tabs as the start script, and the secondary
            // one as the end script.
            return primarySource;
        }

        @Override
        public RemoteScript getEndScript() {
            return secondarySource;
        }


        @Override
        public void onFaviconReceived(Bitmap bm) {
            if (view != null) {
                view.setFavicon(bm);
            }
        }

        @Override
        public void onProgressUpdated(int progress) {
            if (view != null) {
                view.setLoadProgress(progress);
            }
        }

        @Override
        public boolean isActive() {
            return fragment.isAdded();
        }

        @Override
        public Activity getHostActivity() {
            return fragment.getHostActivity();
        }

        @Override
        public AdBlocker getAdFilter() {
            return browserHelper;
        }

        @Override
        public void addHistoryEntry(String title, String url) {
            if (fragment.getBrowserHost() != null) {
                fragment.getBrowserHost().recordHistory(title, url);
            }
        }

        // Opens a new tab and hands its WebView to the window the page asked for
        @Override
        public void onNewWindowRequested(Message resultMsg) {
            // All four conditions are needed; if any one fails, resultMsg is never sent and the
            // requesting page gets no window.
            if (isActive() && view != null && resultMsg != null && fragment.getBrowserHost() != null) {
                // The third argument is false, as in openNewTab, while openNewIncognitoTab passes
                // true.
                BrowserView newTab = fragment.getBrowserHost().newTab("wertgx-drtyujn-bhui87-654edcvhbn", true, false);
                if (newTab != null) {
                    newTab.markAsPopup();
                    WebView webView = newTab.getWebView();
                    if (webView != null) {
                        // Per WebView's new-window contract, the message carries a
                        // WebViewTransport; filling it and sending the message hands the new tab's
                        // WebView to the page.
                        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                        transport.setWebView(webView);
                        resultMsg.sendToTarget();
                    }
                }
            }
        }

        @Override
        public void closeCurrentTab() {
            // Unlike the controller's closeCurrentTab, this also requires an attached fragment and
            // an existing tab.
            if (fragment.getBrowserHost() != null && isActive() && currentTab != null) {
                fragment.getBrowserHost().removeTab(currentTab);
            }
        }

        @Override
        public void selectTab(WindowPresenterImpl tab) {
            if (fragment.getBrowserHost() != null) {
                fragment.getBrowserHost().selectTab(tab);
            }
        }
    };

    /**
     * Registered only between onResume and onPause, so ad-host changes while paused do not refresh
     * the menu.
     */
    private AdHostsManager.HostsListener settingsChangeListener = new AdHostsManager.HostsListener() {
        @Override
        public void onHostsLoaded() {
            if (view != null) {
                view.refreshOverflowMenu(false);
            }
        }

        @Override
        public void onHostsChanged() {
            if (view != null) {
                view.refreshOverflowMenu(true);
            }
        }
    };

    @Override
    public void attachView(ToolbarView view) {
        this.view = view;
    }

    @Override
    public void onPause() {
        // The listener is removed before the tab is paused; onResume adds it back after restarting
        // the toolbar animation.
        AdHostsManager.getInstance().removeListener(settingsChangeListener);
        if (currentTab != null) {
            // Timers are paused before the tab, and onResume restarts them in the reverse order:
            // timers first, then the tab.
            currentTab.pauseTimers();
            currentTab.pause();
        }
        if (this.view != null) {
            this.view.stopTabCountAnimation();
        }
    }

    @Override
    public void onResume() {
        if (this.view != null) {
            this.view.startTabCountAnimation();
        }
        AdHostsManager.getInstance().addListener(settingsChangeListener);
        // The keyboard is hidden on every resume, even when no tab is attached.
        if (getHost() != null) getHost().hideKeyboard();
        if (currentTab != null) {
            currentTab.resumeTimers();
            // Each resume passes showWebView false and rebinds the tab to the current context, which
            // changes when the fragment is recreated.
            currentTab.resume(false);
            currentTab.attachContext(fragment.getContext());
            // The toolbar may be newly created after view recreation, so the tab's full state is
            // pushed to it again.
            updateTabView();
        }
    }

    @Override
    public void attachTab(BrowserView tab) {
        if (currentTab != null) {
            // The old tab is marked not current and unhooked, so its events stop reaching this
            // toolbar.
            currentTab.setCurrent(false);
            currentTab.setBrowserListener(null);
        }
        currentTab = tab;
        currentTab.setBrowserListener(tabCallback);
        updateTabView();
    }

    @Override
    public void detachTab() {
        if (currentTab != null) {
            currentTab.setBrowserListener(null);
            currentTab = null;
        }
        if (this.view != null) {
            // reattachTabView runs even when no tab was attached.
            this.view.reattachTabView();
        }
    }

    @Nullable
    @Override
    public MainView getHost() {
        return fragment.getMainActivity();
    }

    @Override
    public int getTabCount() {
        // Uses the current tab's own count() and gives 0 with no tab; updateTabView shows the
        // host's tab count instead.
        return currentTab == null ? 0 : currentTab.count();
    }

    @Override
    public boolean isAttached() {
        return fragment.isAdded();
    }

    @Override
    public void setTabCount(int count) {
        if (this.view != null) {
            this.view.setTabCount(count);
        }
    }

    @Override
    public void handleSettingsArgument(boolean showSettings) {
        if (showSettings) {
            showTabMenu();
        }
    }

    /**
     * Callers must ensure currentTab is non-null, since every field is read without a check;
     * attachTab and onResume do so.
     */
    private void updateTabView() {
        if (view != null) {
            view.resetLayout(currentTab.getContainerView());
            view.setToolbarVisible(true);
            view.setLoadProgress(currentTab.getProgress());
            view.setBackEnabled(currentTab.canGoBack());
            view.setForwardEnabled(currentTab.canGoForward());
            // Routing through applyUrl means attaching a tab on a non-blank page can trigger the
            // one-time ad-blocker hint.
            applyUrl(currentTab.getUrl(), false);
            view.setFavicon(currentTab.getFavicon());
            view.setTabView(currentTab.getContainerView());
            if (fragment.getBrowserHost() != null) {
                // The count shown comes from the host; without a host the toolbar keeps its
                // previous count.
                setTabCount(fragment.getBrowserHost().getTabCount());
            }
            view.setDownloadButtonVisible(currentTab.hasMedia());
            view.setIncognitoLabelVisible(currentTab.isPrivate());
        }
    }

    /**
     * Builds the menu labels in a fixed order. With a host holding two tabs and a non-blank page
     * it gives seven entries: new tab, new incognito tab, close tab, close other tabs, history,
     * manage sites and share. With one blank tab it gives four: new tab, new incognito tab,
     * history and manage sites.
     */
    private void showTabMenu() {
        if (view != null) {
            ArrayList<String> options = new ArrayList<>();
            // Without a context no menu is shown at all.
            if (fragment.getContext() != null) {
                options.add(fragment.getContext().getString(R.string.action_new_tab));
                options.add(fragment.getContext().getString(R.string.action_new_incognito_tab));

                // Close tab is omitted only with a host, exactly one tab and isBlankPage true on
                // the current tab. With two tabs it is always offered.
                if (fragment.getBrowserHost() == null || (fragment.getBrowserHost().getTabCount() != 1 || currentTab == null || !currentTab.isBlankPage())) {
                    options.add(fragment.getContext().getString(R.string.close_tab));
                }
                // Close other tabs needs a host with more than one tab.
                if (fragment.getBrowserHost() != null && fragment.getBrowserHost().getTabCount() > 1) {
                    options.add(fragment.getContext().getString(R.string.close_other_tabs));
                }
                options.add(fragment.getContext().getString(R.string.history));
                options.add(fragment.getContext().getString(R.string.manage_sites));
                // Share appears only when a tab is attached and its page is not blank.
                if (currentTab != null && !currentTab.isBlankPage()) {
                    options.add(fragment.getContext().getString(R.string.share));
                }
                view.showOverflowMenu(options);
            }
        }
    }

    @Override
    public void setToolbarVisible(boolean visible) {
        if (view != null) {
            view.setToolbarVisible(visible);
        }
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        if (currentTab != null) {
            currentTab.setNightMode(fullscreen);
        }
    }

    @Override
    public void setAdBlockerEnabled(boolean enabled) {
        BrowserSettings.getInstance().setAdBlockerEnabled(enabled);
        BrowserSettings.save();
        // The ad hosts are fetched again after saving, and listeners then get onHostsLoaded or
        // onHostsChanged.
        AdHostsManager.getInstance().fetch();
    }

    @Override
    public void onDestroy() {
        // The tab is detached first so it stops calling tabCallback. After this browserHelper is
        // null, so the presenter cannot be reused.
        detachTab();
        secondarySource = null;
        primarySource = null;
        browserHelper.release();
        browserHelper = null;
        if (view != null) {
            view = null;
        }
    }

    @Override
    public void openSearch() {
        // Needs a host, a toolbar and a tab; if any is missing, nothing opens.
        if (getHost() != null && view != null && currentTab != null) {
            if (!currentTab.isBlankPage()) {
                // The homepage is passed only when isBlankPage is false; otherwise search opens
                // without it.
                getHost().showSearch(currentTab.getUrl(), true, true, !currentTab.isPrivate());
            } else {
                // The fourth argument is the inverse of the tab's private flag in both branches.
                getHost().showSearch(null, false, true, !currentTab.isPrivate());
            }
        }
    }

    @Override
    public void stopLoading() {
        if (currentTab != null) {
            currentTab.stopLoading();
        }
    }

    @Override
    public void reload() {
        if (currentTab != null) {
            currentTab.reload();
        }
    }

    @Override
    public void goBack() {
        // If the tab cannot go back this does nothing; goForward works the same way.
        if (currentTab != null && currentTab.canGoBack()) {
            currentTab.goBack();
        }
    }

    @Override
    public void goForward() {
        if (currentTab != null && currentTab.canGoForward()) {
            currentTab.goForward();
        }
    }

    @Override
    public void popActivityBackStack() {
        if (fragment.getBrowserHost() != null) {
            // Only a host can pop the activity back stack; without one the call is dropped.
            fragment.getBrowserHost().popActivityBackStack();
        }
    }

    /**
     * First tries to parse the page URL into a known result. Type 1 opens media detail from
     * "browser_fab" in mode 2, type 2 opens the uploader, type 3 opens a media list and type 5
     * opens a ready detail; any other type does nothing. Only when parsing yields no result does
     * it fall back to the tab's detected media source and launch a download screen.
     */
    @Override
    public void onDownloadClicked() {
        if (view != null) view.dismissTooltip(false);
        // The flag is recorded before the tab check, so it is set even with no tab.
        AppPreferences.setTaskDone("browser_download_fab_clicked", true);
        if (currentTab != null) {
            SearchResultItem searchResultItem = new UrlParser(currentTab.getUrl()).getFirstResult();
            if (searchResultItem != null) {
                switch (searchResultItem.getResultType()) {
                    case 1:
                        MediaDetailResult detailResult = new MediaDetailResult(searchResultItem.getMedia(), "browser_fab");
                        detailResult.setMode(2);
                        if (getHost() != null) {
                            getHost().showMediaDetail(detailResult);
                        }
                        break;
                    case 2:
                        if (getHost() != null) {
                            getHost().showUploader(searchResultItem.getUploader());
                        }
                        break;
                    case 3:
                        if (getHost() != null) {
                            getHost().showMediaList(searchResultItem.getMediaList());
                        }
                        break;
                    case 5: {
                        if (getHost() != null) {
                            getHost().showMediaDetail(searchResultItem.getMediaDetail());
                        }
                        break;
                    }
                }
            } else if (currentTab.getMediaSource() != null) {
                MediaSource downloadSource = currentTab.getMediaSource();
                Intent intent = new Intent(fragment.getContext(), ActivityGeneralDownload.class);
                intent.setAction(Intent.ACTION_VIEW);
                // The download screen gets ACTION_VIEW with the media URL as its data.
                intent.setData(Uri.parse(downloadSource.getUrl()));
                // The extension, title and thumbnail extras are each added only when their value
                // is not blank.
                if (!StringUtils.isBlankOrInvalid(new String[]{downloadSource.getExtension()})) {
                    intent.putExtra("extra_custom_extension", downloadSource.getExtension());
                }
                if (!StringUtils.isBlankOrInvalid(new String[]{downloadSource.getName()})) {
                    intent.putExtra("extra_custom_title", downloadSource.getName());
                } else {
                    // Without a title, build one from the page host and the file name
                    String fileName = VideoderUtils.getFileNameFromUrl(downloadSource.getUrl(), false);
                    if (!StringUtils.isBlankOrInvalid(new String[]{fileName})) {
                        // Concatenating with "" turns a null tab URL into the text "null" instead
                        // of a null reference.
                        String url = "" + currentTab.getUrl();
                        try {
                            if (!StringUtils.isBlankOrInvalid(new String[]{url})) {
                                if (!url.startsWith("http")) {
                                    url = "https://" + url;
                                }
                                minelio.norderia.com.internal.libs.text.StringUtils.strip(url, "/\n ");
                                // Any exception in this block, including from a URL that cannot be
                                // parsed, is caught and leaves the title extra unset.
                                HttpUrl httpUrl = HttpUrl.parse(url);
                                String uploaderName = httpUrl.host();
                                if (!StringUtils.isBlankOrInvalid(new String[]{uploaderName})) {
                                    // For a file name "clip.mp4" on example.com the title is
                                    // "example.com - clip.mp4". A file name of 20 or more
                                    // characters is replaced by the absolute value of its
                                    // hashCode.
                                    intent.putExtra("extra_custom_title", uploaderName + " - " + (fileName.length() >= 20 ? Math.abs(fileName.hashCode()) + "" : fileName));
                                }
                            }
                        } catch (Exception e) {

                        }


                    }
                }
                if (!StringUtils.isBlankOrInvalid(new String[]{downloadSource.getSource()})) {
                    intent.putExtra("extra_thumb_url", downloadSource.getSource());
                }
                if (getHost() != null) {
                    // The intent is launched through the host, so without one the click does
                    // nothing.
                    getHost().startActivityIntent(intent);
                }
            }
        }
    }

    @Override
    public void showOpenedWindows() {
        if (fragment.getBrowserHost() != null) {
            fragment.getBrowserHost().showOpenedWindows();
        }
    }

    @Override
    public void onMenuRequested() {
        showTabMenu();
    }

    @Override
    public void enableAdBlocker() {
        // Records a tracking event, saves the setting, fetches the ad hosts again and hides the
        // hint. The offer count is not reset here; maybeShowHint resets it to 0 the next time it
        // runs with the blocker on.
        EventTracker.trackBrowserAdBlock(true);
        BrowserSettings.getInstance().setAdBlockerEnabled(true);
        BrowserSettings.save();
        AdHostsManager.getInstance().fetch();
        if (view != null) {
            view.setBlockAdsVisible(false);
        }
    }

    @Override
    public void dismissAdBlockerHint() {
        if (view != null) {
            view.setBlockAdsVisible(false);
        }
        // 10 is above the limit of 4, so the hint is not offered again unless the blocker is
        // turned on, which resets the count to 0.
        AppPreferences.setAdBlockerMessageShownCount(10);
    }

    @Override
    public void loadUrl(String url, boolean showMenu) {
        // With showMenu the tab menu opens before the URL is loaded.
        if (showMenu) {
            showTabMenu();
        }
        if (currentTab != null) {
            currentTab.openUrl(url);
        }
    }

    @Override
    public void reloadCurrentTab() {
        if (currentTab != null) {
            currentTab.reload();
        }
    }

    @Override
    public void showManageSites() {
        if (getHost() != null) {
            getHost().showManageSites();
        }
    }

    @Override
    public void shareCurrentUrl() {
        if (currentTab != null && getHost() != null) {
            getHost().shareText(currentTab.getUrl());
        }
    }

    @Override
    public void openNewTab() {
        if (fragment.getBrowserHost() != null) {
            // Opens a tab with an empty URL and false as the third argument; openNewIncognitoTab
            // passes true instead.
            fragment.getBrowserHost().newTab("", true, false);
        }
    }

    @Override
    public void openNewIncognitoTab() {
        if (fragment.getBrowserHost() != null) {
            fragment.getBrowserHost().newTab("", true, true);
        }
    }

    @Override
    public void closeOtherTabs() {
        if (fragment.getBrowserHost() != null) {
            fragment.getBrowserHost().closeOtherTabs();
        }
    }

    @Override
    public void closeCurrentTab() {
        if (fragment.getBrowserHost() != null) {
            // Unlike the tabCallback version, this does not check isActive or whether a tab is
            // attached.
            fragment.getBrowserHost().removeTab(currentTab);
        }
    }

    @Override
    public void showHistory() {
        if (fragment.getBrowserHost() != null) {
            fragment.getBrowserHost().showHistory();
        }
    }

    @Nullable
    @Override
    public ToolbarView getView() {
        return view;
    }

    @Nullable
    @Override
    public BrowserView getActiveTab() {
        return currentTab;
    }

    @Override
    public int getExtraHeight() {
        // The container shows no bar of its own below the toolbar.
        return 0;
    }
}
