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

/**
 * Contract for one browser tab view. It covers navigation, page state, menus, settings and access
 * to the underlying WebView and its clients, and it also acts as a CountProvider.
 */
public interface BrowserView extends CountProvider {
    void reloadPage();

    void setFullscreen(boolean fullscreen);

    void attachContext(Context context);

    void applyInitConfig(SiteConfig config);

    void setRefererUrl(String url);

    void clearHistory2();

    void setNightMode(boolean nightMode);

    String getHomepage();

    JsBridge getDownloadManager();

    void setUserAgent(String userAgent);

    void onCustomViewHidden();

    void onResume();

    void pauseWebView();

    boolean isPrivate();

    MediaSource getTabManager();

    void setAdsBlocked(boolean adsBlocked);

    /**
     * Exposes the client in use so callers can reach its callbacks without going through the
     * WebView.
     */
    WebViewClient getWebViewClient();

    boolean hasSsl();

    void setTabTitle(String title);

    void saveTitle(String title);


    void setDownloadRequest(TutorialResult request);

    void setSearchEngine(String engine);

    boolean isFullscreen();

    boolean canGoForward();

    boolean isDesktopMode();

    void stopLoading();

    void updateMenu();

    void resetZoom();

    void setSearchQuery(String query);

    void zoomIn();

    void setHomepage(String url);

    boolean canGoBack();

    /**
     * The parameter is annotated nullable, so implementations must accept null here.
     */
    void setBrowserListener(@Nullable BrowserViewListener listener);

    String getPageTitle();

    void addHistory(String url);

    boolean isLoading();

    View getFullscreenView();

    /**
     * Gives direct access to the underlying WebView for operations this interface does not wrap.
     */
    WebView getWebView();

    void openUrl(String url);

    Bitmap getFavicon();

    void setCookiesAllowed(boolean cookiesAllowed);

    boolean isBookmarked();

    int getProgress2();

    Activity getActivity();

    void showLinkMenu(WebView.HitTestResult result);

    void showImageMenu(WebView.HitTestResult result);

    /**
     * Paired with getWebViewClient so callers can reach both clients attached to the tab.
     */
    WebChromeClient getChromeClient();

    void showSnackbar(String message);

    void dismissDialogs();

    void showToast(String message);

    void showError(String message);

    void showControls();

    void showBookmarks();


    /**
     * Callbacks from a browser view to its host. Most report events, while getHostActivity,
     * isActive, the script getters and getAdFilter are queried by the view.
     */
    interface BrowserViewListener {
        void onMediaDetailReady(MediaDetailResult result);

        void onProgressUpdated(int progress);

        void onNavigationStateChanged(String message, boolean isPage, boolean isError);

        void onTitleReceived(String title);

        void onUrlChanged(String url);

        void onNewTab();

        void onNewWindowRequested(Message resultMsg);

        void closeView();

        void addHistoryEntry(String title, String url);

        void onPageLoadStarted(String url, boolean loading, boolean startOfLoading, Bitmap favicon);

        void onFaviconReceived(Bitmap favicon);

        void toggleBottomBar(boolean fullscreen);

        void refreshView();

        /**
         * Passes the concrete presenter to the host once it is attached.
         */
        void requestClose(WindowPresenterImpl presenter);

        Activity getHostActivity();

        boolean isActive();

        RemoteScript getStartScript();

        RemoteScript getEndScript();

        void onBrowserClosed();

        AdBlocker getAdFilter();
    }
}
