/*
 * Extends AdAdapter<AdapterItem> with the feed-specific row changes: a nullable header pair and
 * push banner, where null removes the row, batches of feed items that either reset or append, and
 * re-syncing of selection flags. FeedListPresenter implements it.
 */
package com.welrabex.videoderbeta.fragments.home.feed.presenter.list;

import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.ads.utils.adapter.AdAdapter;
import com.welrabex.videoderbeta.fragments.home.feed.model.AdapterItem;
import com.welrabex.videoderbeta.fragments.home.feed.model.HomeListPair;
import com.welrabex.videoderbeta.utils.pushbanner.model.PushBanner;

import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.result.FeedItem;

import java.util.List;

public interface FeedListView extends AdAdapter<AdapterItem> {

    void setHomeListPair(@Nullable
                                 HomeListPair homeListPair);

    void setPushBanner(@Nullable
                               PushBanner pushBanner);

    /**
     * With reset true, content rows are rebuilt from feedItems; with false, the rows are appended
     * at the end.
     */
    void setFeedItems(boolean reset,
                      List<FeedItem> feedItems);
    void refreshMediaStates();
}
