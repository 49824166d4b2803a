/*
 * Declares the contract for one browser tab. It covers the tab's WebView and its clients,
 * navigation, page state, lifecycle, and link and image actions. It also provides a
 * BrowserViewListener through which the tab reports events to its host and queries host state such
 * as the activity, the scripts and the ad filter. The interface also extends CountProvider.
 */
package com.welrabex.videoderbeta.fragments.browser.presenter2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welrabex.videoderbeta.appinit.config.SiteConfig;
import com.welrabex.videoderbeta.fragments.browser.utils.AdBlocker;
import com.welrabex.videoderbeta.fragments.browser.utils.bridge.JsBridge;
import com.welrabex.videoderbeta.fragments.browser.utils.bridge.MediaSource;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailResult;
import com.welrabex.videoderbeta.script.RemoteScript;
import com.welrabex.videoderbeta.tutorial.phone.TutorialResult;
import com.welrabex.videoderbeta.utils.CountProvider;

public interface BrowserView extends CountProvider {
    void showManageSites();

    void resume(boolean showWebView);

    void attachContext(Context context);

    void openSite(SiteConfig site);

    void shareImage(String url);

    void markAsPopup();

    void setNightMode(boolean nightMode);

    String getUrl();

    JsBridge getJsBridge();

    void openImage(String url);

    void onCustomViewHidden();

    void stopLoading();

    void pauseTimers();

    boolean canGoBack();

    MediaSource getMediaSource();

    void setCurrent(boolean current);

    WebViewClient getWebViewClient();

    boolean isPrivate();

    void startDownload(String url);

    void saveImage(String url);


    void openTutorialResult(TutorialResult result);

    void openLinkInNewTab(String url);

    boolean hasMedia();

    boolean isBlankPage();

    boolean onBackPressed();

    void destroy();

    void resumeTimers();

    void goBack();

    void copyImageLink(String url);

    void goForward();

    void openImageInNewTab(String url);

    boolean isPopup();

    /**
     * The listener is nullable, so a caller may pass null to detach the host.
     */
    void setBrowserListener(@Nullable BrowserViewListener listener);

    String getPageTitle();

    void tryDownloadLink(String url);

    boolean isActive();

    View getContainerView();

    WebView getWebView();

    void openUrl(String url);

    Bitmap getFavicon();

    void setToolbarVisible(boolean visible);

    boolean canGoForward();

    int getProgress();

    Activity getActivity();

    /**
     * Takes a WebView.HitTestResult, whose type and extra describe what was hit, such as an image
     * or a link URL.
     */
    void showImageMenu(WebView.HitTestResult result);

    void showLinkMenu(WebView.HitTestResult result);

    WebChromeClient getChromeClient();

    void copyLink(String url);

    void pause();

    void shareLink(String url);

    void openLink(String url);

    void freeMemory();

    void reload();


    /**
     * Callbacks from a browser view to its host. Most report events, while getHostActivity,
     * isActive, the script getters and getAdFilter are queried by the view.
     */
    interface BrowserViewListener {
        void onMediaDetailReady(MediaDetailResult result);

        void onProgressUpdated(int progress);

        /**
         * Reports the URL together with back and forward availability in a single call.
         */
        void onNavigationStateChanged(String url, boolean canGoBack, boolean canGoForward);

        void openInNewTab(String url);

        void shareUrl(String url);

        void showManageSites();

        /**
         * Receives the Message that WebChromeClient.onCreateWindow supplies. Under the WebView
         * contract the new window opens only after a WebView is set on the message's
         * WebViewTransport and the message is sent.
         */
        void onNewWindowRequested(Message resultMsg);

        void closeCurrentTab();

        void addHistoryEntry(String title, String url);

        /**
         * Delivers the favicon together with the navigation state when a page finishes loading.
         */
        void onPageFinished(String url, boolean canGoBack, boolean canGoForward, Bitmap favicon);

        void onFaviconReceived(Bitmap favicon);

        void setToolbarVisible(boolean visible);

        void updateDownloadButton();

        /**
         * Makes the given tab the host's current tab.
         */
        void selectTab(WindowPresenterImpl tab);

        /**
         * From here on are queries the view makes of its host, not events it reports.
         */
        Activity getHostActivity();

        boolean isActive();

        RemoteScript getStartScript();

        RemoteScript getEndScript();

        void shakeDownloadButton();

        AdBlocker getAdFilter();
    }
}
