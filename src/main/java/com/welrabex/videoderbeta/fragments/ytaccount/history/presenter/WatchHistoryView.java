/*
 * Declares the screen actions that WatchHistoryPresenter in this document implements: lifecycle
 * hooks, reloading, navigation, per-row actions addressed by adapter position, drag selection and
 * service option clicks. It extends FeedAdHandler with the watch history item, view and adapter
 * types, so the same presenter also handles the feed's ad behaviour.
 */
package com.welrabex.videoderbeta.fragments.ytaccount.history.presenter;

import android.view.View;

import com.welrabex.videoderbeta.ads.utils.feed.FeedAdHandler;
import com.welrabex.videoderbeta.fragments.ytaccount.history.presenter.adapter.WatchHistoryAdapterItem;
import com.welrabex.videoderbeta.fragments.ytaccount.history.view.HistoryView;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;

import minelio.norderia.com.internal.api.yt_api.impl.serviceendpoint.processor.model.YTServiceOption;

public interface WatchHistoryView extends FeedAdHandler<WatchHistoryAdapterItem, HistoryView<SpacedFeedAdapter>
        , com.welrabex.videoderbeta.fragments.ytaccount.history.presenter.adapter.WatchHistoryView> {

    void onFragmentPaused();

    void onFragmentResumed();

    void reloadHistory();

    void onBackClicked();

    void openMainSearch();

    void openBrowser();

    void openDownloads();

    void openMediaDetail(int position);

    void quickDownloadItem(int position, View anchor);

    void showItemMenu(int position, View anchor);

    void downloadItem(int position);

    void clearSelection();

    boolean isSelectable(int position);

    void startDragSelect(int position);

    void togglePreview(int position);

    /**
     * position is used by the implementation as an index into the held history's options list.
     */
    void applyServiceOption(int position, YTServiceOption option);

    void setSelected(int position, boolean selected);

    void reportHistoryError();
}
