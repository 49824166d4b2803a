/*
 * Declares one browser tab's window. It covers a WebView inside a container view, a TabContainer
 * site list, lifecycle calls, titles and favicons, fullscreen custom views, and link, image and
 * download dialogs. Through CountProvider it also reports a count.
 */
package com.welrabex.videoderbeta.fragments.browser.window;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.welrabex.videoderbeta.fragments.browser.tabview.TabContainer;
import com.welrabex.videoderbeta.fragments.browser.tabview.TabInfo;
import com.welrabex.videoderbeta.tutorial.phone.TutorialResult;
import com.welrabex.videoderbeta.utils.CountProvider;
import com.welrabex.videoderbeta.utils.ProxyConfig;

import java.util.ArrayList;

public interface WindowHelper extends CountProvider {
    TabInfo getTabInfo();

    boolean isContainerShown();

    WebView getWebView();

    void onCreated();

    View getContainerView();

    void pause();

    void setSitesVisible(boolean visible);

    void resume(boolean showWebView);

    TabContainer getController();

    void setTitle(String title);

    void destroy();

    void setWebViewVisible(boolean show);

    void enableThirdPartyCookies();

    void pauseSites();

    void loadUrl(String webUrl);

    void scrollSitesToTop();

    void invalidateWebView();

    void refreshTitle();

    void showCustomView(View view, WebChromeClient.CustomViewCallback callback, int orientation);

    void exitFullScreen();

    /**
     * WindowHelperImpl returns true only when both its fullscreen view and its callback are null.
     */
    boolean isFullScreenHidden();

    void setFavicon(Bitmap favicon);

    void stopLoading();

    void showLinkMenu(String url, ArrayList<String> options);

    void showImageMenu(String url, ArrayList<String> options);

    void applyProxy(ProxyConfig proxyConfig, String applicationClassName);

    void showDownloadPrompt(TutorialResult result);

    Bitmap getFavicon();
}
