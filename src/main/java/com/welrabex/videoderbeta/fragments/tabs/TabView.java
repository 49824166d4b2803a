package com.welrabex.videoderbeta.fragments.tabs;

import android.content.Context;
import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.fragments.playlistdownload.PlaylistDownloadDialog;

/**
 * Operations a tab screen offers its presenter. getHost may return null, so callers must
 * check the result.
 */
public interface TabView {
    void selectVideoCount(int count);

    void postAction(Runnable runnable);

    void setPlaylistTitle(String title);

    void setFormats(String... formats);

    void hideDialog();

    void setMaxVideoCount(int maxCount);

    void setDownloadLocation(String path);

    Context getContext();

    void selectFormat(int position);

    @Nullable PlaylistDownloadDialog.Host getHost();
}
