/*
 * Adapts a PreferenceAdapterContract to a RecyclerView. Item count, view type and item data all
 * come from that contract, and each position is rendered by one of three holders chosen by its
 * type. The layout manager passed in answers the FeedAdapter scrolling and visibility queries. The
 * listeners given at construction go to the holders, so row clicks and custom layout inflation are
 * reported to whoever created the adapter, which is PreferenceViewImpl on this screen.
 */
package com.welrabex.videoderbeta.fragments.preferences.preferencefragment.view.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.holders.FrameViewHolder;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.holders.PreferenceViewHolder;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.holders.TextViewHolder;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.presenter.adapter.AdapterItem;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.presenter.adapter.PreferenceAdapterContract;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;
import com.welrabex.videoderbeta.utils.ThemeSettings;

public class PreferenceAdapter extends RecyclerView.Adapter implements FeedAdapter {

    private PreferenceAdapterContract itemSource;
    private ThemeSettings colorHelper;
    private PreferenceViewHolder.OnItemClickListener callbacks;
    /**
     * Listener passed to every FrameViewHolder for the layouts it inflates.
     */
    private FrameViewHolder.OnInflatedListener activityProvider;
    private LinearLayoutManager layoutManager;

    public PreferenceAdapter(PreferenceAdapterContract preferenceAdapterContract, LinearLayoutManager layoutManager, Context context,
                             PreferenceViewHolder.OnItemClickListener callbacks, FrameViewHolder.OnInflatedListener activityProvider) {
        this.itemSource = preferenceAdapterContract;
        // One ThemeSettings is created per adapter and shared by all preference rows.
        this.colorHelper = new ThemeSettings(context);
        this.callbacks = callbacks;
        this.activityProvider = activityProvider;
        this.layoutManager = layoutManager;
    }

    /**
     * Type 0 is a preference row, 3 a section header and 1 a frame for a custom layout; any other
     * type gets no holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType)
        {
            case 0:
                return new PreferenceViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preference, parent, false),
                        colorHelper, callbacks);
            case 3:
                return new TextViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.item_preference_section_header, parent, false)
                );
            case 1:
                return new FrameViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_custom_view_holder, parent, false),
                        activityProvider
                );
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AdapterItem item = itemSource.getItem(position);
        String  category = itemSource.getTitle();
        switch (getItemViewType(position))
        {
            case 0:
                ((PreferenceViewHolder) viewHolder).bind(item.getPreference(), category);
                break;
            case 3:
                ((TextViewHolder) viewHolder)
                        .bindText(item.getTitle());
                break;
            case 1:
                ((FrameViewHolder) viewHolder)
                        .inflate(item.getPreference().getValue());
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return itemSource.getItemType(position);
    }

    @Override
    public int getItemCount() {
        return itemSource.getItemCount();
    }

    /**
     * Unlike the overridden methods, this one guards against a missing item source and returns
     * null. PreferenceViewImpl.scrollToItem calls it while scanning positions.
     */
    public AdapterItem getItem(int position) {
        if(itemSource != null) return itemSource.getItem(position);
        else return null;
    }

    @Override
    public void scrollToPosition(int position) {
        layoutManager.scrollToPosition(position);
    }

    /**
     * These FeedAdapter methods forward to the layout manager, which returns
     * RecyclerView.NO_POSITION when no item qualifies, for example before the first layout.
     */
    @Override
    public int getItemCount2() {
        return layoutManager.findLastVisibleItemPosition();
    }

    @Override
    public int getVisibleItemCount() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    @Override
    public int getFirstVisiblePosition() {
        return layoutManager.findFirstCompletelyVisibleItemPosition();
    }

    @Override
    public int getLastVisiblePosition() {
        return layoutManager.findLastCompletelyVisibleItemPosition();
    }

    @Override
    public View getViewAt(int position) {
        return layoutManager.findViewByPosition(position);
    }
}
