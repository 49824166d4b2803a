/*
 * Declares the updates a browser toolbar accepts: URL, favicon, tab count, load progress,
 * back/forward state, hosted tab view, overflow menu, toolbar slide, tooltip, ad-block hint and
 * download button. Through CountProvider it also requires count(), which BrowserToolbar implements
 * as the toolbar height in pixels.
 */
package com.welrabex.videoderbeta.fragments.browser.toolbar;

import android.graphics.Bitmap;
import android.view.View;

import com.welrabex.videoderbeta.utils.CountProvider;

import java.util.ArrayList;

public interface ToolbarView extends CountProvider {
    void setTabCount(int tabCount);

    void setFavicon(Bitmap favicon);

    void setIncognitoLabelVisible(boolean visible);

    void setUrl(String urlText, boolean shorten);

    void setTabView(View tabView);

    void reattachTabView();

    void startTabCountAnimation();

    void stopTabCountAnimation();

    void setLoadProgress(int progress);

    void setBackEnabled(boolean enabled);

    void setForwardEnabled(boolean enabled);

    void showOverflowMenu(ArrayList<String> options);

    void refreshOverflowMenu(boolean hostsChanged);

    void resetLayout(View tabWrapper);

    void setToolbarVisible(boolean visible);
    void dismissTooltip(boolean immediate);
    void setBlockAdsVisible(boolean b);

    void setDownloadButtonVisible(boolean b);

    void shakeDownloadButton();
}
