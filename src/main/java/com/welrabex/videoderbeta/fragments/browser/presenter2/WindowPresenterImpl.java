/*
 * Runs one browser tab: it builds the WebView helper, the chrome and web clients and the JS
 * bridge, then passes their callbacks on to an optional listener held in view. Page events arrive
 * through onUrlStarted, updateProgress, updateTitle and onUrlFinished. Each of these refreshes the
 * parsed site, resets the reported media source, toggles the sites grid and pushes navigation and
 * download-button state out. shouldOverrideUrl decides which navigations stay in the WebView:
 * blocked hosts, popup ads and URLs with a deep link are consumed, http(s) loads continue, and
 * other schemes go to outside activities. windowHelper is shared by nearly every method and set to
 * null by destroy, so the helper-dependent methods check it before each use. Attaching a listener
 * resumes timers and marks the tab current, and detaching it pauses timers.
 */
package com.welrabex.videoderbeta.fragments.browser.presenter2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.activities.ActivityGeneralDownload;
import com.welrabex.videoderbeta.activities.BaseActivity;
import com.welrabex.videoderbeta.appinit.config.SiteConfig;
import com.welrabex.videoderbeta.extractor.BlockedUrlsExtractor;
import com.welrabex.videoderbeta.extractor.UrlParser;
import com.welrabex.videoderbeta.extractor.YtApiExtractor;
import com.welrabex.videoderbeta.fragments.browser.utils.BrowserSettings;
import com.welrabex.videoderbeta.fragments.browser.utils.BrowserUtils;
import com.welrabex.videoderbeta.fragments.browser.utils.bridge.JsBridge;
import com.welrabex.videoderbeta.fragments.browser.utils.bridge.MediaSource;
import com.welrabex.videoderbeta.fragments.browser.utils.urlfilter.youtube.YoutubeUrlFilterChain;
import com.welrabex.videoderbeta.fragments.browser.webclient.BrowserChromeClient;
import com.welrabex.videoderbeta.fragments.browser.webclient.BrowserWebClient;
import com.welrabex.videoderbeta.fragments.browser.window.WindowHelper;
import com.welrabex.videoderbeta.fragments.browser.window.WindowHelperImpl;
import com.welrabex.videoderbeta.fragments.browser.tabview.TabInfo;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.MediaDownloadTaskFactory;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailResult;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.searchnew.model.SearchResultItem;
import com.welrabex.videoderbeta.tutorial.phone.TutorialLoader;
import com.welrabex.videoderbeta.tutorial.phone.TutorialResult;
import com.welrabex.videoderbeta.utils.Logger;
import com.welrabex.videoderbeta.utils.ScanThrottle;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.crashlytics.android.Crashlytics;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.yt_api.impl.deeplink.DeeplinkResponse;
import minelio.norderia.com.internal.api.yt_api.impl.deeplink.UrlArgument;
import minelio.norderia.com.internal.libs.regex.NamedPattern;
import minelio.norderia.com.internal.libs.response.AsyncOperation;
import minelio.norderia.com.internal.model.IEResult;

import java.util.ArrayList;

import okhttp3.HttpUrl;

import org.json.JSONObject;

/**
 * Connects the WebView clients and the JS bridge to an optional BrowserViewListener. Callbacks
 * tolerate a null listener, a null context, and a helper that destroy has set to null.
 */
public class WindowPresenterImpl implements BrowserChromeClient.ChromeCallbacks, BrowserWebClient.WebClientHost, BrowserView {
    /**
     * Read once per process and compared against raw API numbers in applyWebSettings,
     * attachContext and restrictToBrowsable.
     */
    private final static int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * openUrl passes every URL it loads through this chain, including the about:blank used for
     * blank input.
     */
    private final YoutubeUrlFilterChain youtubeFilterChain;
    @Nullable
    private BrowserViewListener view;
    private WebViewClient webViewClient;
    @Nullable
    private MediaSource lastResult;
    private WebChromeClient chromeClient;
    private JsBridge utilsBridge;
    private WindowHelper windowHelper;
    private boolean current;
    @Nullable
    private Context context = null;
    @Nullable
    private SiteConfig currentResult;
    @Nullable
    private TutorialLoader searchTask;
    /**
     * Filled lazily by isBlockedHost on first use and then kept for the life of the presenter;
     * entries are treated as regular expressions.
     */
    private ArrayList<String> blockedHosts;

    private boolean privateMode;

    private boolean popup;

    /**
     * Handed to each TutorialLoader that startSearch creates; results go to handleDownload, which
     * drops them if the tab was destroyed or hidden meanwhile.
     */
    private AsyncOperation.ResponseCallback<TutorialResult> downloadCallback = result -> handleDownload(result);


    /**
     * Creates the bridge, clients and helper, then sets the locale, proxy and WebView settings,
     * and loads the first page last, so that every setting is in place before anything loads.
     */
    public WindowPresenterImpl(Context context, @Nullable String url, boolean privateMode) {
        this.context = context;
        this.privateMode = privateMode;
        // Field initializers run before the constructor body, so utilsListener is already non-null
        // here although it is declared further down.
        this.utilsBridge = new JsBridge(context, utilsListener);
        youtubeFilterChain = new YoutubeUrlFilterChain();
        this.chromeClient = new BrowserChromeClient(this);
        this.webViewClient = new BrowserWebClient(this);
        // applyWebSettings and attachContext below read the helper's WebView, so the helper has to
        // exist before they run.
        this.windowHelper = new WindowHelperImpl(context, this);
        if (context != null && context instanceof BaseActivity) {
            ((BaseActivity) context).updateLocale();
        }

        windowHelper.applyProxy(AppPreferences.getProxy(), "com.welrabex.videoderbeta.main.VideoderApplication");

        // The global settings go first and the per-context ones (user agent, geolocation, form
        // data, multiple windows) second; both use privateMode, which is assigned above.
        applyWebSettings();
        attachContext(context);
        // A blank start URL leaves the WebView hidden; any other URL makes it visible before the
        // load starts.
        if (BrowserUtils.isBlankUrl(context, url)) {
            windowHelper.setWebViewVisible(false);
        } else {
            windowHelper.setWebViewVisible(true);
        }

        // If url equals this fixed sentinel, no load is started. Every other value is passed to
        // openUrl, which loads about:blank for blank input.
        String blankUrl = "wertgx-drtyujn-bhui87-654edcvhbn";

        if (!blankUrl.equals(url)) {
            openUrl(url);
        }

    }

    /**
     * A result is shown only while the container is visible and the helper alive. Results arriving
     * after destroy or while hidden are dropped.
     */
    private void handleDownload(TutorialResult result) {
        if (result.isSuccess() && isWebViewReady() && context != null && windowHelper != null) {
            windowHelper.showDownloadPrompt(result);
        }
    }

    /**
     * Attaching resumes JS timers, resumes the helper without forcing the WebView visible, marks
     * the tab current (which refreshes the download button) and rechecks the sites grid through
     * refreshScale. Detaching only pauses timers, and that pause is process-wide.
     */
    @Override
    public void setBrowserListener(@Nullable BrowserViewListener listener) {
        view = listener;
        if (view != null) {
            resumeTimers();
            resume(false);
            setCurrent(true);
            refreshScale();
        } else {
            pauseTimers();
        }
    }

    /**
     * Rewrites an intent whose data scheme starts with the fixed prefix into a MAIN launch of a
     * fixed component, with the data removed. If the scheme is null, startsWith throws before any
     * change, so the intent stays as it was and the exception is logged.
     */
    private void fixInstagramIntent(Intent intent) {
        try {
            // send Instagram links to the Instagram app's main activity
            if (intent.getData() != null && intent.getData().getScheme().startsWith("instagram")) {
                intent.setAction(Intent.ACTION_MAIN);
                intent.setData(null);
                intent.setComponent(new ComponentName("com.instagram.android", "com.instagram.android.activity.MainTabActivity"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Adds the BROWSABLE category and clears any explicit component and, from API 15, the
     * selector. The parsed intent can then resolve only to activities that declare themselves
     * browsable, never to a component named inside the URL.
     */
    private void restrictToBrowsable(Intent intent) {
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        if (sdkVersion >= 15) {
            intent.setSelector(null);
        }
    }

    /**
     * Builds a VIEW intent for ActivityGeneralDownload with the URL as data. It returns null
     * without a context, but saveImage and startDownload call it only after checking the context.
     */
    private Intent createDownloadIntent(String url) {
        Intent intent = null;
        if (context != null) {

            intent = new Intent(context, ActivityGeneralDownload.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
        }

        return intent;
    }

    /**
     * Does nothing when there is no helper or WebView. In private mode DOM storage, the app cache
     * and the database are off and the cache mode is LOAD_NO_CACHE; otherwise all are on and
     * LOAD_DEFAULT is used.
     */
    @SuppressWarnings("deprecation")
    private void applyWebSettings() {
        if (windowHelper != null) {
            WebView webView = windowHelper.getWebView();
            if (webView != null) {
                WebSettings webSettings = webView.getSettings();
                // ensure we never run out of space for the cache
                if (sdkVersion < 18) {
                    webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
                }

                if (sdkVersion < 17) {
                    webSettings.setEnableSmoothTransition(true);

                }

                // From API 17, media starts playing only after a user gesture.
                if (sdkVersion > 16) {
                    webSettings.setMediaPlaybackRequiresUserGesture(true);
                }

                // mixed content handling
                if (sdkVersion >= 21) {
                    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                } else {
                    if (sdkVersion >= 21)
                        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                }


                // cache and storage, disabled in private mode
                if (!privateMode) {
                    webSettings.setDomStorageEnabled(true);
                    webSettings.setAppCacheEnabled(true);
                    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                    webSettings.setDatabaseEnabled(true);
                } else {
                    webSettings.setDomStorageEnabled(false);
                    webSettings.setAppCacheEnabled(false);
                    webSettings.setDatabaseEnabled(false);
                    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                }

                webSettings.setSupportZoom(true);
                webSettings.setBuiltInZoomControls(true);
                webSettings.setDisplayZoomControls(false);

                webSettings.setAllowContentAccess(true);

                // allow local file access
                webSettings.setAllowFileAccess(true);
                // General file access stays on, but from API 16 pages loaded from file URLs cannot
                // read other files or other origins.
                if (sdkVersion >= 16) {
                    webSettings.setAllowFileAccessFromFileURLs(false);
                    webSettings.setAllowUniversalAccessFromFileURLs(false);
                }

                // JavaScript has to be on, because onUrlFinished injects the listener's start and
                // end scripts through javascript: URLs and the JS bridge relies on them.
                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);


                // make sure third-party cookie preference set properly
                if (sdkVersion >= 21 && !privateMode) {
                    windowHelper.enableThirdPartyCookies();
                    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                } else {
                    if (sdkVersion >= 21)
                        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                }
            }
        }
    }

    @Override
    public boolean isPrivate() {
        return privateMode;
    }

    @Override
    public synchronized void openUrl(String url) {
        if(windowHelper != null) {
            if (BrowserUtils.isBlankUrl(context, url)) {
                windowHelper.loadUrl(youtubeFilterChain.filter("about:blank"));
            } else if (Patterns.WEB_URL.matcher(url).matches()) {
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }
                windowHelper.loadUrl(youtubeFilterChain.filter(url));
            } else if (context != null) {
                HttpUrl searchUrl = BrowserSettings.getInstance().getSearchEngine().buildSearchUrl(context, url);
                windowHelper.loadUrl(youtubeFilterChain.filter(searchUrl.toString()));
            }
        }
    }


    /**
     * Destroys the helper and drops the reference. After this, the null checks across the class
     * turn helper calls into no-ops, and getFavicon falls back to the default icon.
     */
    @Override
    public synchronized void destroy() {
        if (windowHelper != null) {
            windowHelper.destroy();
            windowHelper = null;
        }
    }

    /**
     * WebView.pauseTimers is process-wide: it pauses JavaScript timers in every WebView, not only
     * this one. resumeTimers undoes it the same way.
     */
    @Override
    public synchronized void pauseTimers() {
        if (windowHelper != null && windowHelper.getWebView() != null) {
            windowHelper.getWebView().pauseTimers();
            Logger.debug("WindowPresenterImpl", "Pausing JS timers");
        }
    }

    /**
     * Returns null after destroy; callers such as refreshScale reach it only after isBlankPage has
     * confirmed the helper exists.
     */
    @Override
    public View getContainerView() {
        return windowHelper != null ? windowHelper.getContainerView() : null;
    }

    @Override
    public WebView getWebView() {
        return windowHelper != null ? windowHelper.getWebView() : null;
    }

    @Override
    public WebChromeClient getChromeClient() {
        return this.chromeClient;
    }

    @Override
    public WebViewClient getWebViewClient() {
        return this.webViewClient;
    }

    @Override
    public JsBridge getJsBridge() {
        return utilsBridge;
    }

    @Override
    public void setToolbarVisible(boolean visible) {
        if (view != null) {
            view.setToolbarVisible(visible);
        }
    }

    /**
     * Becoming current refreshes the listener's download button and, on a blank page, scrolls the
     * sites grid to the top. isBlankPage is false without a helper, so scrollSitesToTop is reached
     * only when windowHelper is set.
     */
    @Override
    public void setCurrent(boolean current) {
        this.current = current;
        if (view != null && current) {
            view.updateDownloadButton();
        }
        if (current && isBlankPage()) {
            windowHelper.scrollSitesToTop();
        }
    }

    @Override
    public synchronized void resumeTimers() {
        if (windowHelper != null && windowHelper.getWebView() != null) {
            windowHelper.getWebView().resumeTimers();
            Logger.debug("WindowPresenterImpl", "Resuming JS timers");
        }
    }

    /**
     * Besides pausing the helper, this cancels and forgets any pending loader, so handleDownload
     * cannot receive its result while the tab is paused.
     */
    @Override
    public synchronized void pause() {
        if (windowHelper != null) {
            windowHelper.pause();
        }
        if (searchTask != null) {
            searchTask.cancel();
            searchTask = null;
        }
    }


    @Override
    public synchronized void resume(boolean showWebView) {
        if (windowHelper != null) {
            windowHelper.resume(showWebView);
        }
    }

    /**
     * Acts only below KitKat; on newer versions this does nothing.
     */
    @Override
    @Deprecated
    public synchronized void freeMemory() {
        if (windowHelper != null && windowHelper.getWebView() != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            windowHelper.getWebView().freeMemory();
        }
    }

    @Override
    public synchronized void stopLoading() {
        if (windowHelper != null) {
            windowHelper.stopLoading();
        }
    }

    /**
     * Reports 100 when there is no WebView, so a destroyed tab looks fully loaded; onBackPressed
     * compares progress against this same value.
     */
    @Override
    public int getProgress() {
        if (windowHelper != null && windowHelper.getWebView() != null) {
            return windowHelper.getWebView().getProgress();
        }
        return 100;
    }

    /**
     * True on a blank page whose sites grid handles the back press, or when the WebView has back
     * history.
     */
    @Override
    public boolean canGoBack() {
        // isBlankPage is false without a helper, so getController is reached only when
        // windowHelper is set. handleBack runs as part of this check, so merely asking canGoBack
        // on a blank page can let the sites grid act on the back press.
        if (isBlankPage() && windowHelper.getController().handleBack()) {
            return true;
        }

        if (windowHelper != null && windowHelper.getWebView() != null && windowHelper.getWebView().canGoBack()) {
            return true;
        }

        return false;
    }

    @Override
    public boolean canGoForward() {
        return windowHelper != null && windowHelper.getWebView() != null && windowHelper.getWebView().canGoForward();
    }

    /**
     * Never returns null: it gives an empty string when the helper, WebView or URL is missing.
     * isBlankPage and the page callbacks depend on that.
     */
    @NonNull
    @Override
    public String getUrl() {
        if (windowHelper != null && windowHelper.getWebView() != null && windowHelper.getWebView().getUrl() != null) {
            return windowHelper.getWebView().getUrl();
        }
        return "";
    }

    /**
     * After destroy, the default tab icon is loaded through the application context, so the result
     * stays non-null.
     */
    @NonNull
    @Override
    public Bitmap getFavicon() {
        return windowHelper == null ? TabInfo.loadDefaultIcon(AppPreferences.getContext()) : windowHelper.getFavicon();
    }

    /**
     * Tells whether the helper's container is shown. The listener-facing callbacks use it to
     * decide whether progress, favicons, navigation state and download prompts are passed on.
     */
    public boolean isWebViewReady() {
        return windowHelper != null && windowHelper.isContainerShown();
    }

    @Override
    public String getPageTitle() {
        return windowHelper != null ? windowHelper.getTabInfo().getTitle() : "";
    }

    /**
     * Showing the sites grid also forces the listener's toolbar visible; hiding it leaves the
     * toolbar as it is.
     */
    private void setSitesVisible(boolean visible) {
        if (windowHelper != null) {
            windowHelper.setSitesVisible(visible);
            if (visible && view != null) {
                view.setToolbarVisible(true);
            }
        }
    }

    @Override
    public synchronized void reload() {
        if (windowHelper != null && windowHelper.getWebView() != null) {
            windowHelper.getWebView().reload();
        }
    }

    @Override
    public synchronized void goBack() {
        if (windowHelper != null && windowHelper.getWebView() != null) {
            windowHelper.getWebView().goBack();
        }
    }

    @Override
    public synchronized void goForward() {
        if (windowHelper != null && windowHelper.getWebView() != null) {
            windowHelper.getWebView().goForward();
        }
    }

    /**
     * True when the helper exists but no real page is shown: the WebView is missing, there is no
     * context, or the URL is blank. canGoBack, setCurrent, refreshScale and count rely on this
     * check.
     */
    @Override
    public boolean isBlankPage() {
        return windowHelper != null && (windowHelper.getWebView() == null || context == null || BrowserUtils.isBlankUrl(context, getUrl()));
    }

    /**
     * Does nothing without a helper, context or WebView. It sets the user agent from API 19, and
     * turns geolocation, saved form data, saved passwords (only below API 18) and multiple windows
     * on in normal mode and off in private mode.
     */
    @Override
    public void attachContext(@Nullable Context context) {
        if (windowHelper != null && context != null) {
            WebView mWebView = windowHelper.getWebView();
            if (mWebView != null) {
                WebSettings webSettings = mWebView.getSettings();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webSettings.setUserAgentString(AppUtils.NetworkUtils.getUserAgent(context));
                }

                if (!privateMode) {
                    webSettings.setGeolocationEnabled(true);
                } else {
                    webSettings.setGeolocationEnabled(false);
                }

                if (!privateMode) {
                    if (sdkVersion < 18) {
                        webSettings.setSavePassword(true);
                    }
                    webSettings.setSaveFormData(true);
                } else {
                    if (sdkVersion < 18) {
                        webSettings.setSavePassword(false);
                    }
                    webSettings.setSaveFormData(false);
                }

                if (!privateMode) {
                    webSettings.setSupportMultipleWindows(true);
                } else {
                    webSettings.setSupportMultipleWindows(false);
                }
            }
        }

    }

    /**
     * A null URL is parsed as an empty string. The parsed site replaces currentResult, and the
     * listener's download button is refreshed to match.
     */
    void setCurrentUrl(String url) {
        if (url == null) {
            url = "";
        }
        currentResult = new UrlParser(url).getSite();
        if (view != null) {
            view.updateDownloadButton();
        }
    }

    /**
     * As a side effect this re-parses the current URL into currentResult. It returns true when the
     * URL itself parses to a result or when the bridge has reported a media source for the page.
     */
    @Override
    public boolean hasMedia() {
        String url = getUrl();
        UrlParser urlParser = new UrlParser(url);
        currentResult = urlParser.getSite();
        if (urlParser.getFirstResult() != null) {
            return true;
        }
        return lastResult != null;
    }


    /**
     * Checks run in a fixed order, and the first match consumes the press. With back history: exit
     * full screen if the container is hidden, otherwise go back. A popup reselects itself through
     * the listener. A page still loading clears its history and opens the empty URL. A visible
     * full-screen view is closed. Returning false leaves the press to the caller.
     */
    @Override
    public boolean onBackPressed() {
        if (canGoBack()) {
            if (!isWebViewReady()) {
                onCustomViewHidden();
            } else {
                goBack();
            }
            return true;
        }

        if (isPopup()){
            if (view != null){
                view.selectTab(this);
            }

            return true;
        }

        // A page still below 100 percent that has no back history is reset instead of being left
        // half-loaded.
        if (windowHelper != null && windowHelper.getWebView() != null && windowHelper.getWebView().getProgress() < 100) {
            windowHelper.getWebView().clearHistory();
            openUrl("");
            return true;
        }

        if (windowHelper != null && !windowHelper.isFullScreenHidden()) {
            windowHelper.exitFullScreen();
            return true;
        }

        return false;
    }


    /**
     * Acts only when enabling, with a listener attached and the host activity in landscape. The
     * host activity is cast to BaseActivity, so it has to be one.
     */
    @Override
    public void setNightMode(boolean enabled) {
        if (view != null && enabled && ((BaseActivity) view.getHostActivity()).isLandscape()) {

            if (windowHelper != null) {
                windowHelper.onCreated();
            }
        }
    }

    /**
     * Cancels any earlier loader first, so only the newest URL can trigger a download prompt.
     * Without a context the old loader is still cancelled but nothing new starts.
     */
    void startSearch(String url) {
        if (searchTask != null) {
            searchTask.cancel();
        }
        if (context != null) {
            searchTask = new TutorialLoader(context, url, downloadCallback);
            searchTask.execute();
        }
    }

    public void clearLastResult() {
        lastResult = null;
    }


    @Nullable
    @Override
    public MediaSource getMediaSource() {
        return lastResult;
    }

    /**
     * Sets the flag that isPopup returns and that turns on the ad-filter check in
     * shouldOverrideUrl.
     */
    @Override
    public void markAsPopup() {
        popup = true;
    }


    /**
     * Receives the JS bridge's events. A reported media source is stored and the download button
     * is refreshed and shaken. An extraction result exits full screen and becomes a media detail
     * tagged webview_script, with download tasks only when the streams are not DASH-only. An
     * open-download intent exits full screen and is started from the context.
     */
    private JsBridge.Listener utilsListener = new JsBridge.Listener() {
        @Override
        public void onMediaSource(MediaSource result) {
            lastResult = result;
            if (view != null) {
                view.updateDownloadButton();
                view.shakeDownloadButton();
            }
        }

        @Override
        public void onExtractionResult(IEResult result, boolean isOnlyDash) {
            WindowPresenterImpl.this.onCustomViewHidden();
            MediaDetailResult detailResult = new MediaDetailResult(result.getMedia(), "webview_script");
            if (!isOnlyDash) {
                detailResult.setTasks(new MediaDownloadTaskFactory().createTasks(result));
            }
            // Mode 2 matches the one tryDownloadLink sets on its media detail.
            detailResult.setMode(2);
            if (WindowPresenterImpl.this.view != null) {
                WindowPresenterImpl.this.view.onMediaDetailReady(detailResult);
            }

        }

        @Override
        public void onOpenDownload(Intent intent) {
            WindowPresenterImpl.this.onCustomViewHidden();
            if (WindowPresenterImpl.this.context != null) {
                WindowPresenterImpl.this.context.startActivity(intent);
            }
        }
    };


    @Override
    public boolean isActive() {
        return view != null && view.isActive();
    }

    /**
     * Returns null when there is no listener or the listener has no host activity.
     */
    @Override
    public Activity getActivity() {
        return view == null || view.getHostActivity() == null ? null : view.getHostActivity();
    }

    @Override
    public boolean isPopup() {
        return popup;
    }

    /**
     * Pauses the sites grid only on a blank page whose container has an X scale of exactly 1.
     * Float.compare makes it an exact match, so a scale of 0.99 during an animation does not pause
     * it.
     */
    public void refreshScale() {
        if (isBlankPage() && Float.compare(getContainerView().getScaleX(), 1) == 0) {
            if (windowHelper != null) {
                windowHelper.pauseSites();
            }
        }
    }


    /**
     * The helper always stores the icon; the listener hears about it and refreshes the download
     * button only while the container is shown.
     */
    @Override
    public void updateFavicon(Bitmap icon) {
        if (windowHelper != null) {
            windowHelper.setFavicon(icon);
        }

        if (isWebViewReady() && view != null) {
            view.onFaviconReceived(icon);
            view.updateDownloadButton();
        }
    }

    /**
     * When urlChanged is set, this does a blocking deep-link lookup. If ScanThrottle allows it,
     * the page load is stopped through stopLoading and the WebView steps back, so the deep-linked
     * page leaves the history. Failures while stepping back are ignored.
     */
    @Override
    public void updateTitle(String title, boolean urlChanged) {
        if (windowHelper != null) {
            windowHelper.setTitle(title);
        }

        if (urlChanged) {
            if (windowHelper != null && windowHelper.getWebView() != null) {
                String deepLinkedUrl = resolveDeepLink(getUrl());
                // The deep link has to be non-blank, a context has to exist, and ScanThrottle has
                // to accept the URL before the page is stopped and stepped back.
                if (!AppUtils.StringUtils.isBlankOrInvalid(new String[]{deepLinkedUrl}) && context != null && ScanThrottle.getInstance().tryUpdate(context, deepLinkedUrl)) {
                    try {
                        stopLoading();
                        windowHelper.getWebView().goBack();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }

        if (view != null && isWebViewReady()) {
            view.updateDownloadButton();
        }

        // record the page in history unless in private mode
        if (windowHelper != null && windowHelper.getWebView() != null && windowHelper.getWebView().getUrl() != null && !isPrivate()) {
            if (view != null) {
                view.addHistoryEntry(title, windowHelper.getWebView().getUrl());
            }
        }
    }

    /**
     * Forwards the page's close request only when the listener is active and the helper is still
     * alive.
     */
    @Override
    public void onCloseRequested() {
        if (view != null) {
            if (view.isActive()) {
                if (windowHelper != null) {
                    view.closeCurrentTab();
                }
            }
        }
    }

    /**
     * Only a progress report for a new URL triggers the deep-link check, the media-state reset
     * and the sites toggle. Progress is forwarded on every call.
     */
    @Override
    public void updateProgress(int progress, boolean urlChanged) {
        if (windowHelper != null && windowHelper.getWebView() != null) {
            WebView mWebView = windowHelper.getWebView();
            final String url = getUrl();
            if (urlChanged) {
                String deepLinkedUrl = resolveDeepLink(url);
                if (!AppUtils.StringUtils.isBlankOrInvalid(new String[]{deepLinkedUrl}) && context != null && ScanThrottle.getInstance().tryUpdate(context, deepLinkedUrl)) {
                    try {
                        // Here the WebView is stopped directly instead of through stopLoading,
                        // because the local reference was already checked for null above.
                        mWebView.stopLoading();
                        mWebView.goBack();
                    } catch (Exception e) {
                        // ignore
                    }
                }

                // A new URL invalidates the previous media source and re-parses the site, so the
                // download button reflects the new page.
                clearLastResult();
                setCurrentUrl(url);
                if (view != null) {
                    view.shakeDownloadButton();
                    if (isWebViewReady()) {
                        view.onNavigationStateChanged(url, canGoBack(), canGoForward());
                    }


                }

                // The sites grid is shown for blank URLs and hidden otherwise, which keeps it in
                // step with the page that is now loading.
                if (BrowserUtils.isBlankUrl(context, url)) {
                    setSitesVisible(true);
                } else {
                    setSitesVisible(false);
                }

            }

            if (view != null && isWebViewReady()) {
                view.onProgressUpdated(progress);
            }

        }
    }


    /**
     * The new-window message is passed on only when the listener is active, the helper is alive
     * and the message is non-null; otherwise it is dropped.
     */
    @Override
    public void openNewWindow(@Nullable Message msg) {
        if (view != null && view.isActive() && windowHelper != null && msg != null) {
            view.onNewWindowRequested(msg);
        }
    }

    /**
     * Leaves full screen through the helper; onBackPressed and both bridge callbacks that show
     * results also call this.
     */
    @Override
    public void onCustomViewHidden() {
        if (windowHelper != null) {
            windowHelper.exitFullScreen();
        }
    }

    /**
     * Ignores hits with no target URL. Otherwise it builds five localized options in a fixed order
     * and lets the helper show them for the image URL.
     */
    @Override
    public void showImageMenu(WebView.HitTestResult result) {
        if (result.getExtra() == null || result.getExtra().isEmpty()) return;
        if (context != null) {

            final ArrayList<String> options = new ArrayList<>();

            options.add(context.getString(R.string.save_image));
            options.add(context.getString(R.string.open_link));
            options.add(context.getString(R.string.open_in_new_tab));
            options.add(context.getString(R.string.copy_link_address));
            options.add(context.getString(R.string.share));

            if (windowHelper != null) {
                windowHelper.showImageMenu(result.getExtra(), options);
            }
        }
    }

    /**
     * Opens the download activity with the image URL as its VIEW data; nothing happens without a
     * context.
     */
    @Override
    public void saveImage(String url) {
        if (context != null) {
            context.startActivity(createDownloadIntent(url));
        }
    }


    @Override
    public void openImage(String url) {
        openUrl(url);
    }

    @Override
    public void openImageInNewTab(String url) {
        if (view != null) {
            view.openInNewTab(url);
        }
    }

    @Override
    public void copyImageLink(String url) {
        if (context != null) {
            VideoderUtils.copyToClipboard(url, "Image link", context);
        }
    }

    @Override
    public void shareImage(String url) {
        if (view != null) {
            view.shareUrl(url);
        }
    }

    /**
     * Builds the four standard link options; the try-download entry is added only when UrlParser's
     * first result for the link has result type 1.
     */
    @Override
    public void showLinkMenu(WebView.HitTestResult result) {
        if (result.getExtra() == null || result.getExtra().isEmpty()) return;
        if (context != null) {

            final ArrayList<String> options = new ArrayList<>();

            options.add(context.getString(R.string.open_link));
            options.add(context.getString(R.string.open_in_new_tab));
            options.add(context.getString(R.string.copy_link_address));
            options.add(context.getString(R.string.share));

            UrlParser urlParser = new UrlParser(result.getExtra());
            SearchResultItem item = urlParser.getFirstResult();
            if (item != null && item.getResultType() == 1) {
                options.add(context.getString(R.string.try_download));
            }
            if (windowHelper != null) {
                windowHelper.showLinkMenu(result.getExtra(), options);
            }
        }
    }

    @Override
    public void openLink(String url) {
        openUrl(url);

    }

    @Override
    public void openLinkInNewTab(String url) {
        if (view != null) {
            view.openInNewTab(url);
        }
    }

    @Override
    public void copyLink(String url) {
        if (context != null) {
            VideoderUtils.copyToClipboard(url, "link", context);
        }
    }

    @Override
    public void shareLink(String url) {
        if (view != null) {
            view.shareUrl(url);
        }

    }

    /**
     * Parses the URL again and sends the listener a media detail tagged browser_try_to_download,
     * using mode 2 as in the bridge path.
     */
    @Override
    public void tryDownloadLink(String url) {
        SearchResultItem item = new UrlParser(url).getFirstResult();
        MediaDetailResult result = new MediaDetailResult(item.getMedia(), "browser_try_to_download");
        result.setMode(2);
        if (view != null) {
            view.onMediaDetailReady(result);
        }
    }


    @Override
    public void openTutorialResult(TutorialResult result) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, result.getResult().getUri());
            fixInstagramIntent(intent);
            if (context != null) {
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException exception) {
            exception.printStackTrace();
            if (!AppUtils.StringUtils.isBlankOrInvalid(new String[]{result.getResult().getLabel()})) {
                try {
                    if (context != null) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + result.getResult().getLabel())));
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    @Override
    public void openSite(SiteConfig site) {
        openUrl(site.getHomePageUrl());
    }

    @Override
    public void showManageSites() {
        if (view != null) {
            view.showManageSites();
        }
    }

    /**
     * Uses the same download intent as saveImage; nothing happens without a context.
     */
    @Override
    public void startDownload(String url) {
        if (context != null) {
            context.startActivity(createDownloadIntent(url));
        }
    }

    /**
     * The helper shows the custom view, and the host activity is switched to the requested
     * orientation only when a listener with a host exists.
     */
    @Override
    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback, int requestedOrientation) {
        if (windowHelper != null) {
            windowHelper.showCustomView(view, callback, requestedOrientation);
        }
        if (this.view != null && this.view.getHostActivity() != null) {
            this.view.getHostActivity().setRequestedOrientation(requestedOrientation);
        }

    }

    /**
     * False when there is no listener or no ad filter.
     */
    @Override
    public boolean isAdUrl(String url) {
        return view != null && view.getAdFilter() != null && view.getAdFilter().isAd(url);
    }


    /**
     * On each page start it toggles the sites grid, clears the favicon, re-parses the site, starts
     * a fresh loader for the URL and shakes the download button. Navigation state is sent only
     * while the container is shown.
     */
    @Override
    public void onUrlStarted(String url) {
        if (windowHelper != null) {
            if (BrowserUtils.isBlankUrl(context, url)) {
                windowHelper.setSitesVisible(true);
            } else {
                windowHelper.setSitesVisible(false);
            }

            windowHelper.setFavicon((Bitmap) null);

            setCurrentUrl(url);
            startSearch(url);

            if (view != null) {
                view.shakeDownloadButton();
                if (windowHelper.isContainerShown()) {
                    view.onNavigationStateChanged(url, windowHelper.getWebView().canGoBack(), windowHelper.getWebView().canGoForward());
                }
            }

            if (view != null && isWebViewReady()) {
                view.updateDownloadButton();
            }

        }
    }

    /**
     * The main work runs only while the WebView is shown. It checks for a deep link, reports the
     * finished page, injects the start and end scripts for http URLs, resets media state and
     * toggles the sites grid. The title is refreshed whenever a helper exists, even if the WebView
     * is hidden.
     */
    @Override
    public void onUrlFinished(String url) {
        if (windowHelper != null && windowHelper.getWebView() != null && windowHelper.getWebView().isShown()) {

            String updateUrl = getUrl();


            String deepLinkedUrl = resolveDeepLink(updateUrl);
            if (!AppUtils.StringUtils.isBlankOrInvalid(new String[]{deepLinkedUrl}) && context != null && ScanThrottle.getInstance().tryUpdate(context, deepLinkedUrl)) {
                try {
                    stopLoading();
                    if (windowHelper != null && windowHelper.getWebView() != null) {
                        windowHelper.getWebView().goBack();
                    }
                } catch (Exception e) {
                    // ignore
                }
            }

            if (view != null) {
                view.onPageFinished(url, canGoBack(), canGoForward(), windowHelper.getFavicon());
            }

            // The http prefix also covers https, so scripts are injected on both but never on
            // blank, file or other pages.
            if (!AppUtils.StringUtils.isBlankOrInvalid(new String[]{url}) && url.startsWith("http")) {
                if (view != null && view.getStartScript() != null &&
                        !TextUtils.isEmpty(view.getStartScript().getScript())) {
                    windowHelper.loadUrl("javascript: " + view.getStartScript().getScript());
                }

                if (view != null && view.getEndScript() != null && !TextUtils.isEmpty(view.getEndScript().getScript())) {
                    // currentResult was set for this URL by the earlier callbacks; with no parsed
                    // site the media detector script runs by default.
                    if (currentResult == null || currentResult.isRunMediaDetector()) {
                        windowHelper.loadUrl("javascript: " + view.getEndScript().getScript());
                    }
                }

                // The media state is reset after the scripts are queued, and the site is parsed
                // again from the WebView's own URL, which can differ from url after redirects.
                clearLastResult();
                setCurrentUrl(getUrl());
                if (view != null) {
                    view.shakeDownloadButton();
                }
            }


            if (BrowserUtils.isBlankUrl(context, url)) {
                windowHelper.setSitesVisible(true);
            } else {
                windowHelper.setSitesVisible(false);
            }

            windowHelper.invalidateWebView();

        }

        if (windowHelper != null) {
            windowHelper.refreshTitle();
        }
    }

    @WorkerThread
    private boolean isBlockedHost(String url) {

        if (blockedHosts == null && context != null) {
            blockedHosts = (ArrayList<String>) new BlockedUrlsExtractor(context).executeSync();
        }

        if (!VideoderUtils.isNullOrEmpty(blockedHosts)) {
            for (String s : blockedHosts) {
                try {
                    if (NamedPattern.compile(s).matcher(url).find()) {
                        return true;
                    }
                } catch (Exception e) {
                    // ignore
                }
            }

            return blockedHosts.contains(url);
        }
        return false;
    }

    /**
     * Returning true stops the WebView from loading the URL, and a null URL is always allowed.
     * Blocked hosts are refused first, then ad URLs in a popup. A URL with a deep link is handed
     * to ScanThrottle and consumed. http(s) loads continue after the site is re-parsed, and the
     * remaining schemes are sent to outside activities.
     */
    @Override
    public boolean shouldOverrideUrl(String url) {

        if (url != null) {
            if (isBlockedHost(url)) {
                return true;
            }

            // The ad filter applies here only after markAsPopup has set popup. Nothing
            // in this class ever clears that flag again.
            if (view != null && view.getAdFilter() != null && popup) {
                if (view.getAdFilter().isAd(url)) {
                    try {
                        view.selectTab(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }

                    return true;
                }
            }

            String deepLinkedUrl = resolveDeepLink(url);
            if (context != null && !AppUtils.StringUtils.isBlankOrInvalid(new String[]{deepLinkedUrl})) {
                // This uses forceUpdate rather than the tryUpdate used by the page callbacks, and
                // the WebView never loads the URL.
                ScanThrottle.getInstance().forceUpdate(context, deepLinkedUrl);
                return true;
            }


            if (url.startsWith("http://") || url.startsWith("https://")) {
                setCurrentUrl(url);
                if (view != null) {
                    view.shakeDownloadButton();
                }

                return false;
            }

            if (url.startsWith("mailto:")) {
                MailTo mailTo;
                try {
                    mailTo = MailTo.parse(url);
                    Intent i = VideoderUtils.buildEmailIntent(mailTo.getTo(),
                            mailTo.getSubject(),
                            mailTo.getBody(),
                            mailTo.getCc());
                    context.startActivity(i);
                    // After the email activity starts, the page is reloaded; any failure is logged
                    // and the URL is still consumed.
                    if (windowHelper != null && windowHelper.getWebView() != null) {
                        windowHelper.getWebView().reload();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);

                }

                return true;
            } else if (url.startsWith("intent://")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    restrictToBrowsable(intent);
                    // The app is launched only if its package has a launch intent; otherwise the
                    // market details page for that package is opened. Any exception, for example
                    // from a malformed URI, is logged and the URL is still consumed.
                    if (context.getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null) {
                        context.startActivity(intent);
                    } else {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                        context.startActivity(i);
                    }
                    return true;
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
                return true;
            } else if (url.startsWith("market://")) {
                // The market URL is parsed, restricted to browsable handlers and started; it is
                // consumed whether or not this succeeds.
                try {
                    Intent i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (i != null) {
                        restrictToBrowsable(i);
                        context.startActivity(i);
                    }
                    return true;
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                    return true;
                }
            } else {
                // tell the OS to open the app that can handle this
                try {
                    if (context != null) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
                return true;
            }
        }
        return false;
    }


    /**
     * Gives the helper's count only on a blank page and 0 otherwise; isBlankPage being true also
     * means the helper exists.
     */
    @Override
    public int count() {
        return this.isBlankPage() ? this.windowHelper.count() : 0;
    }

    @Override
    public Context getContext() {
        return context;
    }


    /**
     * Wraps the URL's argument JSON under urlToDeepLinkArgument and runs the extractor
     * synchronously with run id 16. It returns the deep link only when the response succeeds and
     * the link is not blank. Any exception, as well as a failed or blank response, gives null,
     * which callers treat as having no deep link.
     */
    private String resolveDeepLink(String url) {
        try {
            JSONObject background = new JSONObject();
            JSONObject deeplink = new JSONObject();

            new UrlArgument(url).toJson(deeplink);


            background.put("urlToDeepLinkArgument", deeplink);

            JSONObject result = (JSONObject) new YtApiExtractor(context, new YtApiExtractor.RunParams(16, background)).executeSync();
            DeeplinkResponse response = new DeeplinkResponse(result);

            if (response.isSuccess() && !AppUtils.StringUtils.isBlankOrInvalid(new String[]{response.getResult().getDeeplink()})) {
                return response.getResult().getDeeplink();
            }

        } catch (Exception e) {
            // ignore
        }

        return null;
    }

}
