package com.welrabex.videoderbeta.fragments.tabs;

import android.content.Context;
import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.fragments.playlistdownload.PlaylistDownloadDialog;

/**
 * Operations a tab screen offers its presenter. getWebViewHolder may return null, so callers must
 * check the result.
 */
public interface TabView {
    void showMessageRes(int message);

    void postAction(Runnable runnable);

    void showMessage(String title);

    void showMessages(String... values);

    void hideProgress();

    void setTabIndex(int position);

    void setTitle(String title);

    Context getContext();

    void setNavigationMode(int bottom);

    @Nullable PlaylistDownloadDialog.Host getWebViewHolder();
}
