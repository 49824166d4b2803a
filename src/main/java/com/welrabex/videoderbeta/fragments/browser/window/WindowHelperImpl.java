/*
 * Builds and drives one browser tab: a FrameLayout container holding a WebView, plus a
 * TabContainer site list that setSitesVisible swaps into the same container. The constructor wires
 * the WebView's clients, download and context-menu listeners and JavaScript bridge to the
 * BrowserView presenter, and user actions reach the presenter only while presenter.isActive() is
 * true. Fullscreen video moves the page's custom view onto the activity's decor view and back,
 * with customView, customViewCallback and videoView holding that state between showCustomView and
 * exitFullScreen. Touch and fling listeners on the WebView show or hide the toolbar.
 */
package com.welrabex.videoderbeta.fragments.browser.window;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.kabouzeid.appthemehelper.util.EdgeGlowUtil;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.activities.BaseActivity;
import com.welrabex.videoderbeta.appinit.config.SiteConfig;
import com.welrabex.videoderbeta.fragments.browser.presenter2.BrowserView;
import com.welrabex.videoderbeta.fragments.browser.sites.view.SitesView;
import com.welrabex.videoderbeta.fragments.browser.tabview.TabContainer;
import com.welrabex.videoderbeta.fragments.browser.tabview.TabInfo;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.tutorial.phone.TutorialOverlay;
import com.welrabex.videoderbeta.tutorial.phone.TutorialResult;
import com.welrabex.videoderbeta.tutorial.phone.TutorialSource;
import com.welrabex.videoderbeta.utils.Logger;
import com.welrabex.videoderbeta.utils.ProxyConfig;
import com.norderia.ads.other.InternalUtils;
import minelio.norderia.com.internal.AppUtils;

import java.util.ArrayList;

public class WindowHelperImpl implements WindowHelper {
    private final static String TAG = "WindowHelperImpl";
    /**
     * Shared by every instance so a fullscreen custom view fills the whole decor view.
     */
    private final static FrameLayout.LayoutParams FULLSCREEN_LAYOUT_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Receives every touch event from TouchListener so that GestureFlingListener can react to
     * flings.
     */
    private final GestureDetector gestureDetector;
    @NonNull
    private final TabInfo tabInfo;
    /**
     * Root view returned by getContainerView; it holds the WebView and, while shown, the site
     * list. It is null after destroy.
     */
    private FrameLayout container;
    @Nullable
    private WebView webView;
    private Context context;
    private BrowserView presenter;
    /**
     * Device maximum fling speed in pixels per second, used by GestureFlingListener to express a
     * fling as a percentage.
     */
    private int maxFlingVelocity;
    @NonNull
    private TabContainer webViewController;
    /**
     * Set only when the fullscreen view is a VideoView or has one as its focused child, so
     * exitFullScreen can stop playback.
     */
    @Nullable
    private VideoView videoView;
    /**
     * Set together with customViewCallback by showCustomView and cleared by exitFullScreen;
     * isFullScreenHidden reports whether both are null.
     */
    @Nullable
    private View customView;
    @Nullable
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Creates the controller, tab info, container and WebView in that order, configures the
     * WebView and attaches it to the container. The presenter must already be able to supply its
     * chrome client, WebView client and JS bridge.
     */
    public WindowHelperImpl(Context context, final BrowserView presenter) {
        this.context = context;
        this.presenter = presenter;
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        gestureDetector = new GestureDetector(context, new GestureFlingListener());

        // Taps on a site and requests to manage sites are dropped while the presenter is inactive.
        this.webViewController = new TabContainer(context, new SitesView.Listener() {
            @Override
            public void onSiteSelected(SiteConfig site) {
                if (presenter.isActive()) {
                    presenter.openSite(site);
                }
            }

            @Override
            public void onManageSitesRequested() {
                if (presenter.isActive()) {
                    presenter.showManageSites();
                }
            }
        });
        tabInfo = new TabInfo(context);
        container = new FrameLayout(context);
        this.webView = new WebView(context);
        EdgeGlowUtil.setEdgeGlowColor(webView);

        webView.setOnTouchListener(new TouchListener());

        // View.generateViewId exists only from API 17, so older devices leave the container
        // without an id.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            container.setId(View.generateViewId());
        }
        // Initialize the properties of our webView//

        webView.setDrawingCacheBackgroundColor(0xFFFFFFFF);
        webView.setFocusableInTouchMode(true);
        webView.setFocusable(true);

        webView.setDrawingCacheEnabled(false);
        webView.setWillNotCacheDrawing(true);
        // These cache setters are deprecated, so they are called only up to API 22.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            //noinspection deprecation
            webView.setAnimationCacheEnabled(false);
            //noinspection deprecation
            webView.setAlwaysDrawnWithCacheEnabled(false);
        }
        webView.setBackgroundColor(Color.WHITE);
        webView.setScrollbarFadingEnabled(true);
        webView.setSaveEnabled(true);
        webView.setNetworkAvailable(true);
        webView.setWebChromeClient(presenter.getChromeClient());
        webView.setWebViewClient(presenter.getWebViewClient());
        // Only the URL reaches the presenter; handleDownload drops the user agent, disposition,
        // MIME type and length.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) ->
                handleDownload(presenter, url, userAgent, contentDisposition, mimetype, contentLength));
        // Exposes the presenter's bridge object to page scripts under the global name Android.
        webView.addJavascriptInterface(presenter.getJsBridge(), "Android");
        webView.setOnCreateContextMenuListener((menu, v, menuInfo) ->
                handleContextMenu(presenter, menu, v, menuInfo));
        // The WebView is the container's first child; the site list is added later, by
        // setSitesVisible.
        container.addView(webView);
    }

    /**
     * Starts nothing while presenter.isActive() is false.
     */
    private static void handleDownload(BrowserView presenter, String url, String userAgent,
                                       String contentDisposition, String mimetype, long contentLength) {
        if (presenter.isActive()) {
            presenter.startDownload(url);
        }
    }

    /**
     * Reads the hit test of the long-pressed spot and asks the presenter to build a menu for
     * anchor and image targets. Other hit types, such as plain text, get no menu.
     */
    private void handleContextMenu(BrowserView presenter, ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (getWebView() != null) {
            WebView.HitTestResult result = getWebView().getHitTestResult();
            switch (result.getType()) {
                case WebView.HitTestResult.IMAGE_TYPE:
                case WebView.HitTestResult.IMAGE_ANCHOR_TYPE:
                case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                    presenter.showLinkMenu(result);
                    break;
                case WebView.HitTestResult.ANCHOR_TYPE:
                case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                    presenter.showImageMenu(result);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void showImageMenu(final String url, ArrayList<String> options) {
        // Titles the dialog with the URL, clipped to three lines with a trailing ellipsis, and
        // passes the chosen label to onImageMenuClick.
        MaterialDialog alertDialog = new MaterialDialog.Builder(context)
                .title(url)
                .items(options)
                .itemsCallback((dialog, itemView, position, text) -> onImageMenuClick(url, dialog, itemView, position, text))
                .build();
        alertDialog.getTitleView().setMaxLines(3);
        alertDialog.getTitleView().setEllipsize(TextUtils.TruncateAt.END);
        alertDialog.show();
    }

    /**
     * Matches the tapped item by its label text against localized strings, so the options must be
     * built from these same resources. A label that matches none, or an inactive presenter, does
     * nothing. For example, tapping the save_image label calls presenter.saveImage(url).
     */
    private void onImageMenuClick(String url, MaterialDialog dialog, View view, int position, CharSequence text) {
        if (container != null && presenter.isActive() && container.getContext() != null) {
            String newTabString = container.getContext().getString(R.string.open_in_new_tab);
            String backgroundString = container.getContext().getString(R.string.save_image);
            String shareString = container.getContext().getString(R.string.share);
            String openString = container.getContext().getString(R.string.open_link);
            String copyString = container.getContext().getString(R.string.copy_link_address);
            if (text.equals(backgroundString)) {
                presenter.saveImage(url);
            } else if (text.equals(openString)) {
                presenter.openImage(url);
            } else if (text.equals(newTabString)) {
                presenter.openImageInNewTab(url);
            } else if (text.equals(copyString)) {
                presenter.copyImageLink(url);
            } else if (text.equals(shareString)) {
                presenter.shareImage(url);
            }
        }
    }

    @Override
    public void showLinkMenu(final String url, ArrayList<String> options) {
        // Builds the same kind of dialog as showImageMenu, but the choice goes to onLinkMenuClick.
        MaterialDialog alertDialog = new MaterialDialog.Builder(context)
                .title(url)
                .items(options)
                .itemsCallback((dialog, itemView, position, text) -> onLinkMenuClick(url, dialog, itemView, position, text))
                .build();
        alertDialog.getTitleView().setMaxLines(3);
        alertDialog.getTitleView().setEllipsize(TextUtils.TruncateAt.END);
        alertDialog.show();
    }

    /**
     * Link actions are picked by label text, as in onImageMenuClick, with try_download in place of
     * save_image.
     */
    private void onLinkMenuClick(String url, MaterialDialog dialog, View view, int position, CharSequence text) {
        if (presenter.isActive() && container != null && container.getContext() != null) {
            String newTabString = container.getContext().getString(R.string.open_in_new_tab);
            String openString = container.getContext().getString(R.string.open_link);
            String copyString = container.getContext().getString(R.string.copy_link_address);
            String shareString = container.getContext().getString(R.string.share);
            String downloadString = container.getContext().getString(R.string.try_download);
            if (text.equals(openString)) {
                presenter.openLink(url);
            } else if (text.equals(newTabString)) {
                presenter.openLinkInNewTab(url);
            } else if (text.equals(copyString)) {
                presenter.copyLink(url);
            } else if (text.equals(shareString)) {
                presenter.shareLink(url);
            } else if (text.equals(downloadString)) {
                presenter.tryDownloadLink(url);
            }
        }
    }

    @Override
    public void stopLoading() {
        if (webView != null) {
            webView.stopLoading();
        }
    }

    @Override
    public void invalidateWebView() {
        if (webView != null) {
            webView.postInvalidate();
        }
    }

    @Override
    public void refreshTitle() {
        // Uses the page title when it is non-empty and otherwise the localized untitled string, so
        // the tab never shows a blank title.
        if (webView != null && webView.getTitle() != null && !webView.getTitle().isEmpty()) {
            tabInfo.setTitle(webView.getTitle());
        } else {
            tabInfo.setTitle(context.getString(R.string.untitled));
        }
    }

    @Override
    public void setFavicon(Bitmap favicon) {
        tabInfo.setFavicon(favicon);
    }

    @Override
    public void setTitle(String title) {
        // Applies the same untitled fallback as refreshTitle to a title supplied by the caller.
        if (title != null && !title.isEmpty()) {
            tabInfo.setTitle(title);
        } else {
            tabInfo.setTitle(context.getString(R.string.untitled));
        }
    }

    /**
     * Undoes showCustomView. When both view and callback are held, it shows the container again,
     * detaches the custom view, stops any VideoView, notifies the callback, forces portrait and
     * shows the system UI. When only a callback is held, it just notifies and clears it. Nothing
     * happens while the presenter is inactive.
     */
    @Override
    public void exitFullScreen() {
        if (presenter.isActive()) {
            if (customView != null && customViewCallback != null) {
                Log.d(TAG, "onHideFullScreenView");
                setContainerVisibility(View.VISIBLE);
                // Setting keep-screen-on can throw SecurityException; the failure is logged and
                // cleanup goes on.
                try {
                    customView.setKeepScreenOn(false);
                } catch (SecurityException ignored) {
                    Log.e(TAG, "WebView is not allowed to keep the screen on");
                }
                if (customView != null) {
                    InternalUtils.ViewUtils.removeFromParent(customView);
                }
                customView = null;
                if (videoView != null) {
                    Log.d(TAG, "VideoView is being stopped");
                    videoView.stopPlayback();
                    // Clearing the listeners stops a late completion from calling
                    // presenter.onCustomViewHidden after exit.
                    videoView.setOnErrorListener(null);
                    videoView.setOnCompletionListener(null);
                    videoView = null;
                }
                if (customViewCallback != null) {
                    // Any exception from the callback is only logged, so the rest of the cleanup
                    // still runs.
                    try {
                        customViewCallback.onCustomViewHidden();
                    } catch (Exception e) {
                        Log.e(TAG, "Error hiding custom view", e);
                    }
                }
                customViewCallback = null;
                if (presenter.getActivity() != null) {
                    // Always restores portrait, whatever orientation showCustomView requested.
                    presenter.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    ((BaseActivity) presenter.getActivity()).showSystemUi();
                }
            } else {
                if (customViewCallback != null) {
                    try {
                        customViewCallback.onCustomViewHidden();
                    } catch (Exception e) {
                        Log.e(TAG, "Error hiding custom view", e);
                    }
                    customViewCallback = null;
                }
            }
        }
    }

    @Override
    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback, int orientation) {
        if (presenter.isActive()) {
            if (view != null && customView == null) {
                try {
                    view.setKeepScreenOn(true);
                } catch (SecurityException e5) {
                    Log.e(TAG, "Webview is not allowed to keep the screen on");
                }
                // Stored before the activity check, so exitFullScreen can still release them even
                // if the view never got attached.
                customViewCallback = callback;
                customView = view;
                if (presenter.getActivity() != null) {
                    presenter.getActivity().setRequestedOrientation(orientation);
                    FrameLayout decorView = (FrameLayout) presenter.getActivity().getWindow().getDecorView();
                    // A VideoView is found either as the focused child of a FrameLayout or as the
                    // view itself; in any other case videoView stays null.
                    if (customView instanceof FrameLayout) {
                        FrameLayout frame = (FrameLayout) customView;
                        if (frame.getFocusedChild() instanceof VideoView) {
                            videoView = (VideoView) frame.getFocusedChild();
                            videoView.setOnErrorListener(new VideoCompletionListener());
                            videoView.setOnCompletionListener(new VideoCompletionListener());
                        }
                    } else if (customView instanceof VideoView) {
                        videoView = (VideoView) customView;
                        videoView.setOnErrorListener(new VideoCompletionListener());
                        videoView.setOnCompletionListener(new VideoCompletionListener());
                    }
                    // Added to the decor view so it covers the whole window rather than only the
                    // tab container.
                    decorView.addView(customView, FULLSCREEN_LAYOUT_PARAMS);
                    decorView.requestLayout();
                    if (presenter.getActivity() != null) {
                        ((BaseActivity) presenter.getActivity()).hideSystemUi();
                    }
                    // INVISIBLE hides the page under the fullscreen view but keeps the container
                    // in the layout.
                    setContainerVisibility(View.INVISIBLE);
                }
            } else {
                if (callback != null) {
                    try {
                        callback.onCustomViewHidden();
                    } catch (Exception e5) {
                        Log.e(TAG, "Error hiding custom view", e5);
                    }
                }
            }
        }
    }

    /**
     * True only when no fullscreen view and no callback remain; a callback left without a view
     * still counts as not hidden.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    @Override
    public boolean isFullScreenHidden() {
        return customView == null && customViewCallback == null;
    }

    /**
     * Shows the tutorial steps inside an empty custom layout. The positive button, labelled with
     * the result's name, and the negative handler are attached only when that name is not blank;
     * the negative text is set either way.
     */
    @Override
    public void showDownloadPrompt(TutorialResult result) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .customView(R.layout.empty_dialog, false)
                .backgroundColorAttr(R.attr.colorBackgroundElevation4)
                .negativeText(R.string.do_no_show_again);
        if (!AppUtils.StringUtils.isBlankOrInvalid(new String[]{result.getResult().getName()})) {
            builder.positiveText(result.getResult().getName())
                    .onNegative((dialog, which) -> {
                        try {
                            // Marks the result's URI as done in preferences; any exception here is
                            // ignored.
                            AppPreferences.setTaskDone(result.getResult().getUri().toString(), true);
                        } catch (Exception ignored) {
                        }
                    })
                    .onPositive((dialog, which) -> onDownloadPromptClicked(result, dialog, which));
        }
        MaterialDialog dialog = builder.build();
        // Built after build() so that the dialog's custom view can be passed in; the overlay
        // object itself is not kept.
        new TutorialOverlay(result.getResult().getSteps(), ((ViewGroup) dialog.getCustomView()));
        dialog.show();
    }

    /**
     * Opens the tutorial result through the presenter, but only while it is active.
     */
    private void onDownloadPromptClicked(TutorialResult result, MaterialDialog dialog, DialogAction action) {
        if (presenter.isActive()) {
            presenter.openTutorialResult(result);
        }
    }

    @Override
    public void applyProxy(ProxyConfig proxyConfig, String applicationClassName) {
        ProxyConfig.applyProxy(webView, AppPreferences.getProxy(), "com.welrabex.videoderbeta.main.VideoderApplication");
    }

    @Override
    public void setWebViewVisible(boolean show) {
        if (webView != null) {
            // GONE rather than INVISIBLE, so a hidden WebView takes no space in the container.
            webView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @RequiresApi
    @Override
    public void enableThirdPartyCookies() {
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    }

    @Override
    public void loadUrl(String webUrl) {
        if (webView!=null) {
            webView.loadUrl(webUrl);
        }
    }

    /**
     * Tears down in order: it detaches the container from its parent and the WebView from the
     * container, then stops and pauses the WebView and clears its history and child views. It
     * destroys the WebView on API 18 and up, then releases the site controller. Each field it
     * touches is nulled, so getWebView and getContainerView return null afterwards.
     */
    @Override
    public void destroy() {
        //Destroy resources//
        if (container != null) {
            final ViewGroup parent = (ViewGroup) container.getParent();
            if (parent != null) {
                Log.e(TAG, "Removing webview's parent");
                parent.removeView(container);
            }
        }

        if (webView != null) {
            final ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                // Detaching first keeps the WebView out of any view tree when it is destroyed.
                Log.e(TAG, "Removing parent window of webview before onDestroy");
                parent.removeView(webView);
            }
            webView.stopLoading();
            webView.onPause();
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroyDrawingCache();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                webView.destroy();
            }

            webView = null;
        }

        //The container might be null//
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        if (webViewController != null) {
            webViewController.release();
            webViewController = null;
        }
    }

    @Override
    public View getContainerView() {
        return container;
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void onCreated() {
    }

    @Override
    public void scrollSitesToTop() {
        if (webViewController != null) {
            // Scrolls the site list back to its first item.
            webViewController.scrollToPosition(0);
        }
    }

    @Override
    public void pause() {
        // Pauses the site controller before the WebView; resume keeps the same order.
        if (webViewController != null) {
            webViewController.onPause();
        }
        if (webView != null) {
            webView.onPause();
            Logger.log(TAG, "WebView onPause: " + webView.getId());
        }
    }

    @Override
    public void resume(boolean showWebView) {
        if (webViewController != null) {
            // showWebView goes straight to the controller; the WebView itself is resumed whatever
            // the flag's value.
            webViewController.onResume(showWebView);
        }
        if (webView != null) {
            webView.onResume();
            Logger.log(TAG, "WebView onResume: " + webView.getId());
        }
    }

    @Override
    public TabContainer getController() {
        return webViewController;
    }

    @Override
    public Bitmap getFavicon() {
        return tabInfo.getFavicon();
    }

    @Override
    public TabInfo getTabInfo() {
        return tabInfo;
    }

    @Override
    public boolean isContainerShown() {
        // isShown also requires every ancestor to be visible and the view to be attached, so a
        // detached container reports false.
        return container != null && container.isShown();
    }

    public void setContainerVisibility(int visibility) {
        if (container != null) {
            container.setVisibility(visibility);
        }
    }

    @Override
    public void pauseSites() {
        webViewController.pause();
    }

    @Override
    public void setSitesVisible(boolean visible) {
        // Swaps between site list and page inside the same container. Showing the list hides the
        // WebView with GONE, adds the list as the last child and calls the controller's pause.
        // Hiding removes the list and shows the WebView. Each branch runs only on a change of
        // state, judged by whether the list view is shown.
        if (container != null &&
                webViewController.getView() != null && webView != null) {
            if (visible && !webViewController.getView().isShown()) {
                // Removing the list first means addView never finds it already a child of this
                // container, which would throw.
                container.removeView(webViewController.getView());
                webView.setVisibility(View.GONE);
                container.addView(webViewController.getView());
                webViewController.pause();
            } else if (!visible && webViewController.getView().isShown()) {
                container.removeView(webViewController.getView());
                webView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int count() {
        // This window's CountProvider value is simply the controller's count.
        return webViewController.count();
    }

    /**
     * Compares the finger's Y at down and up to show or hide the toolbar, then hands the event to
     * the gesture detector. Returning false leaves the WebView to scroll and click as usual.
     */
    private class TouchListener implements View.OnTouchListener {
        float y;
        float yDiff;
        int action;
        /**
         * 10dp in pixels; vertical moves no larger than this change nothing.
         */
        private final int touchSlop = AppUtils.dpToPx(10.0F);

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(@Nullable View view, @NonNull MotionEvent event) {
            if (view == null)
                return false;
            // Asks for focus on touch, so the WebView, made focusable in touch mode by the
            // constructor, holds focus while in use.
            if (!view.hasFocus()) {
                view.requestFocus();
            }
            action = event.getAction();
            y = event.getY();
            if (action == MotionEvent.ACTION_DOWN) {
                yDiff = y;
            } else if (action == MotionEvent.ACTION_UP) {
                // A positive value means the finger moved down. With a 30px slop, down at y=300
                // and up at y=340 gives 40, which shows the toolbar if the page is scrolled less
                // than 30px; up at y=250 instead gives -50 and hides it.
                yDiff = y - yDiff;
                if (yDiff > touchSlop && view.getScrollY() < touchSlop) {
                    presenter.setToolbarVisible(true);
                } else if (yDiff < -touchSlop) {
                    presenter.setToolbarVisible(false);
                }
                yDiff = 0;
            }
            gestureDetector.onTouchEvent(event);
            return false;
        }
    }

    private class GestureFlingListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float vX, float vY) {
            // Scales vertical speed to a percentage of the device maximum, truncated toward zero.
            // With a maximum of 8000 px/s, vY=-1200 gives -15 and hides the toolbar, vY=1600 gives
            // 20 and shows it, and anything from -10 to 15 leaves the toolbar alone.
            int velocity = (int) ((vY * 100) / maxFlingVelocity);
            if (velocity < -10) {
                presenter.setToolbarVisible(false);
            } else if (velocity > 15) {
                presenter.setToolbarVisible(true);
            }
            return super.onFling(event1, event2, vX, vY);
        }
    }

    /**
     * Serves as both error and completion listener for a fullscreen VideoView. onError returns
     * false, so MediaPlayer follows an error with onCompletion, which asks the presenter to leave
     * fullscreen.
     */
    public class VideoCompletionListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int i, int extra) {
            return false;
        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            if (presenter != null) {
                presenter.onCustomViewHidden();
            }
        }
    }
}
