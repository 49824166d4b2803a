/*
 * Calls the playlist download dialog makes on its presenter: pick format, count and folder, start
 * or cancel the download, and attach or detach the view.
 */
package com.welrabex.videoderbeta.fragments.playlistdownload.presenter;

import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.fragments.tabs.TabView;

import minelio.norderia.com.internal.model.MediaList;

public interface PlaylistDownloadPresenter
{
    void openFolderPicker();
    void setFormat(int format);
    void attachView(@Nullable TabView view);
    void downloadPlaylist();
    void setVideoCount(int selectedVideoCount);
    void onCancel();
    void initialize();
    MediaList getPlaylist();
}
