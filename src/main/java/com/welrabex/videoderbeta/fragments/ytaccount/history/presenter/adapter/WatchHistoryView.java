/*
 * Lists the edits a watch-history presenter can make on its adapter beyond AdAdapter: set or find
 * the continue row, add videos, remove one by id, and re-check watched states.
 */
package com.welrabex.videoderbeta.fragments.ytaccount.history.presenter.adapter;

import com.welrabex.videoderbeta.ads.utils.adapter.AdAdapter;

import minelio.norderia.com.internal.model.MediaWithOptionsWrapper;

import java.util.List;

public interface WatchHistoryView extends AdAdapter<WatchHistoryAdapterItem> {
    void setContinueItem(WatchHistoryAdapterItem continueItem);

    void removeVideo(String videoId);

    void addVideos(List<MediaWithOptionsWrapper> videos);

    void refreshWatchedStates();

    WatchHistoryAdapterItem findContinueItem();
}
