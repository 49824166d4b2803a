/*
 * Keeps a list of strip items, one per subscribed channel, and reports each change to an optional
 * FeedAdapter, so an attached adapter sees the clear and each insert as it happens.
 */
package com.welrabex.videoderbeta.fragments.home.feed.subscriptions;

import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.fragments.home.feed.model.SubscriptionStripAdapterItem;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;

import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.result.SubscribedChannel;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionStripModelImpl implements SubscriptionStripModel {
    @Nullable
    private FeedAdapter adapter;
    private List<SubscriptionStripAdapterItem> items = new ArrayList<>();

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public SubscriptionStripAdapterItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public void setAdapter(@Nullable FeedAdapter adapter) {
        this.adapter = adapter;
        // Attaching triggers a full refresh so the new adapter draws the items already held.
        if(this.adapter != null)
            this.adapter.notifyDataSetChanged();

    }

    @Override
    public void setChannels(List<SubscribedChannel> subscribedChannels) {
        // A null list leaves the strip empty after the clear; with three channels the adapter gets
        // one full refresh, then inserts at 0, 1 and 2.
        items.clear();
        if(adapter != null)
            adapter.notifyDataSetChanged();

        if(subscribedChannels != null) {
            for(int i = 0; i < subscribedChannels.size(); i++) {
                items.add(new SubscriptionStripAdapterItem(subscribedChannels.get(i)));
                if(adapter != null)
                    adapter.notifyItemInserted(items.size() - 1);
            }
        }
    }
}
