/*
 * Adapts a SubscriptionStripModel into channel thumbnails for a RecyclerView. It creates a
 * SubscriptionChannelViewHolder for view type 0 and binds it with the channel and a flag marking
 * the last position. setItems only stores the model and notifies nothing, so callers must trigger
 * the refresh. Of the FeedAdapter methods, only getItemCount reflects the data; the rest return
 * fixed values or do nothing.
 */
package com.welrabex.videoderbeta.fragments.home.feed.subscriptionstrip;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.home.feed.subscriptions.SubscriptionStripModel;
import com.welrabex.videoderbeta.fragments.home.feed.model.SubscriptionStripAdapterItem;
import com.welrabex.videoderbeta.fragments.home.feed.subscriptionstrip.holder.SubscriptionChannelViewHolder;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;
import com.welrabex.videoderbeta.utils.ThemeSettings;

public class SubscriptionStripAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FeedAdapter {
    private ThemeSettings theme;
    private SubscriptionStripModel setItems;
    private SubscriptionChannelViewHolder.ChannelClickListener clickListener;

    public SubscriptionStripAdapter(ThemeSettings theme, SubscriptionChannelViewHolder.ChannelClickListener clickListener) {
        this.theme = theme;
        this.clickListener = clickListener;
    }

    public void setItems(SubscriptionStripModel setItems) {
        this.setItems = setItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only type 0 has a layout, and any other type gets null. RecyclerView does not accept a
        // null holder, so every item in the model must report type 0.
        switch (viewType) {
            case 0:
                return new SubscriptionChannelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_subs_channel_item, parent, false), theme, clickListener);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SubscriptionStripAdapterItem model = setItems.getItem(position);

        switch (getItemViewType(position)) {
            case 0:
                ((SubscriptionChannelViewHolder) holder).bind(model.getChannel(), position == getItemCount() - 1);
                break;
        }
    }

    @Override
    public void scrollToPosition(int position) {
    }

    @Override
    public int getItemCount2() {
        return 0;
    }

    @Override
    public int getItemCount() {
        // A missing model counts as zero items, so no bind or type lookup runs before setItems.
        return setItems == null ? 0 : setItems.getCount();
    }

    @Override
    public int getVisibleItemCount() {
        return 0;
    }

    @Override
    public View getViewAt(int currentVisibleIndex) {
        return null;
    }

    @Override
    public int getFirstVisiblePosition() {
        return 0;
    }

    @Override
    public int getLastVisiblePosition() {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the type from the model item itself. This relies on getItemCount keeping positions
        // within the model's count.
        SubscriptionStripAdapterItem model = setItems.getItem(position);
        return model.getType();
    }
}
