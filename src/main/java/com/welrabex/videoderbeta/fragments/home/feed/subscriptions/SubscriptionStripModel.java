/*
 * Contract for the data behind a strip of subscribed channels: it turns a channel list into
 * adapter items, gives their count and lookup by position, and accepts an adapter to notify of
 * changes.
 */
package com.welrabex.videoderbeta.fragments.home.feed.subscriptions;

import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.fragments.home.feed.model.SubscriptionStripAdapterItem;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;

import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.result.SubscribedChannel;

import java.util.List;

public interface SubscriptionStripModel {

    int getCount();
    SubscriptionStripAdapterItem getItem(int position);
    void setAdapter(@Nullable FeedAdapter adapter);
    void setChannels(List<SubscribedChannel> subscribedChannels);
}
