/*
 * Renders a feed whose items, count and view types all come from a wrapped AdAdapter, so each
 * adapter position matches one AdItem. Subclasses create and bind their own rows. View type 999 is
 * an ad slot and 998 is the loading-more row; these are built here only when the subclass returns
 * no holder. Spacing questions go to the item spacer. Scroll and visibility questions go to the
 * LinearLayoutManager passed in, which should be the one attached to the list so that the
 * positions agree.
 */
package com.welrabex.videoderbeta.ads.utils.feed.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ads.utils.adapter.AdAdapter;
import com.welrabex.videoderbeta.ads.utils.adapter.AdItem;
import com.welrabex.videoderbeta.ui.adapter.ItemViewHolder;
import com.welrabex.videoderbeta.mvp.view.adapter.BaseFeedItemSpacer;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;
import com.welrabex.videoderbeta.ui.customviews.drag_select.DragSelectAdapter;
import com.welrabex.videoderbeta.utils.AppUtils;
import com.welrabex.videoderbeta.utils.ThemeSettings;
import com.norderia.ads.feed.holder.FeedViewHolder;
import com.norderia.ads.other.DependencyProvider;

public abstract class BaseFeedAdapter<AI extends AdItem, ADP extends AdAdapter<AI>, IS extends BaseFeedItemSpacer> extends DragSelectAdapter<RecyclerView.ViewHolder> implements SpacedFeedAdapter {


    protected ADP adapter;
    protected ThemeSettings feedAdLoader;
    protected FeedViewHolder.FeedViewHolderHost activityProvider;
    private LinearLayoutManager layoutManager;
    private IS itemSpacer;

    public BaseFeedAdapter(ADP adapter, IS itemSpacer, LinearLayoutManager layoutManager, FeedViewHolder.FeedViewHolderHost activityProvider) {
        this.adapter = adapter;
        feedAdLoader = new ThemeSettings(DependencyProvider.getInstance().getContext());
        this.itemSpacer = itemSpacer;
        this.layoutManager = layoutManager;
        this.activityProvider = activityProvider;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup v, int viewType) {
        // The subclass gets the first chance for every view type, so a non-null holder it returns
        // wins even for 999 or 998.
        RecyclerView.ViewHolder result = createItemViewHolder(v, viewType);
        if (result != null) {
        } else {
            // 999 is an ad slot, 998 the loading-more row
            switch (viewType) {
                case 999:
                    return AppUtils.createFeedViewHolder(v, activityProvider);
                case 998:
                    return new ItemViewHolder(LayoutInflater.from(v.getContext()).inflate(R.layout.item_loading_more, v, false));
            }
        }
        return result;
    }

    protected abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup v, int viewType);

    @Override
    public int getItemViewType(int position) {
        // Each AdItem carries its own type, so the item list alone decides which positions are ad
        // slots.
        return adapter.getItem(position).getType();
    }

    @CallSuper
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The drag-select base binding runs before the type-specific binding, and @CallSuper
        // requires overriding subclasses to keep this call.
        super.onBindViewHolder(holder, position);
        // Every non-ad type, including 998, goes to the subclass with its item and type. Ad slots
        // assume the holder is the FeedViewHolder built for 999 above, and the cast throws
        // otherwise.
        if (getItemViewType(position) != 999) {
            bindItemViewHolder(holder, adapter.getItem(position), position, getItemViewType(position));
        } else {
            ((FeedViewHolder) holder).bind(adapter.getItem(position).getAd());
        }
    }

    protected abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, AI adItem, int position, int type);

    @Override
    public int getItemCount() {
        // The count comes from the wrapped adapter so that it agrees with the getItem lookups used
        // in binding.
        return adapter.getItemCount();
    }

    @Override
    public int getSpacingType(int position) {
        return itemSpacer.getAlignment(position);
    }

    @Override
    public void invalidateSpacing() {
        itemSpacer.reset();
    }

    @Override
    public void scrollToPosition(int position) {
        layoutManager.scrollToPosition(position);
    }

    @Override
    public int getItemCount2() {
        // The count as the layout manager sees it, rather than the wrapped adapter's count.
        return layoutManager.getItemCount();
    }

    @Override
    public int getVisibleItemCount() {
        // This is the number of child views currently laid out, not the total number of items.
        return layoutManager.getChildCount();
    }

    @Override
    public View getViewAt(int i) {
        // Returns null when no view is laid out for that position.
        return layoutManager.findViewByPosition(i);
    }

    @Override
    public int getFirstVisiblePosition() {
        // RecyclerView.NO_POSITION (-1) is returned when nothing is visible; the same holds for
        // the last visible position below.
        return layoutManager.findFirstVisibleItemPosition();
    }

    @Override
    public int getLastVisiblePosition() {
        return layoutManager.findLastVisibleItemPosition();
    }
}
