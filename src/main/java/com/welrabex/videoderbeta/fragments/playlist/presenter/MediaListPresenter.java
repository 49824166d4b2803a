/*
 * Declares the actions a playlist screen's view asks of its presenter: playing, downloading, item
 * selection and drag-select, item menus and previews, navigation to search or browser, sharing,
 * error display and reporting, and pause and resume. It extends FeedAdHandler typed with adapter
 * items, FeedAdView and PlaylistPresenter; PlaylistFragment also calls attachView and releaseAds,
 * which this interface does not itself declare.
 */
package com.welrabex.videoderbeta.fragments.playlist.presenter;

import android.view.View;

import com.welrabex.videoderbeta.ads.utils.feed.FeedAdHandler;
import com.welrabex.videoderbeta.ads.utils.feed2.FeedAdView;
import com.welrabex.videoderbeta.fragments.playlist.model.MediaListAdapterItem;
import com.welrabex.videoderbeta.fragments.playlist.presenter.impl.PlaylistPresenter;
import com.welrabex.videoderbeta.fragments.playlist.view.PlaylistView;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;

public interface MediaListPresenter extends FeedAdHandler<MediaListAdapterItem, FeedAdView, PlaylistPresenter> {
    void quickDownloadItem(int position, View view);

    void setItemSelected(int position, boolean selected);

    void notifySelectionListeners();

    void onBackPressed();

    void openSearch();

    void openBrowser();

    void resume();

    void pause();

    void openItemMenu(int position, View view);

    void playItem(int position);

    void reload();

    void downloadItem(int position);

    void toggleItemPreview(int position);

    void startDragSelect(int position);

    boolean canSelect(int position);

    void openDownloadsSearch();

    void downloadPlaylist();

    void playAll();

    void sharePlaylist();

    String getTitle();

    void showError();

    void reportError();
}
