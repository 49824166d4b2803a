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
    TabInfo getThumbnailHolder();

    boolean isContainerShown();

    WebView getWebView();

    void onCreated();

    View getContainerView();

    void pause();

    void toggleBottomBar(boolean show);

    void resume(boolean showWebView);

    TabContainer getController();

    void showPageTitle(String url);

    void destroy();

    void setWebViewVisible(boolean show);

    void enableThirdPartyCookies();

    void hideOverlay();

    void loadUrl(String webUrl);

    void hideNavigation();

    void invalidateWebView();

    void showCurrentTitle();

    void showCustomView(View view, WebChromeClient.CustomViewCallback callback, int orientation);

    void exitFullScreen();

    boolean isFullScreenHidden();

    void showBitmapDialog(Bitmap view);

    void stopLoading();

    void showLinkMenu(String url, ArrayList<String> options);

    void showImageMenu(String url, ArrayList<String> options);

    void openExternalApp(ProxyConfig proxyConfig, String url);

    void showDownloadPrompt(TutorialResult result);

    Bitmap getScreenshot();
}
