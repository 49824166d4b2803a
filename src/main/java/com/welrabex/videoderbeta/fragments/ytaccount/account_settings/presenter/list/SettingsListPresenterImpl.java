/*
 * Keeps a private copy of the settings items and the one feed adapter that displays them, and
 * tells that adapter to refresh whenever the items or the adapter change. The adapter reads back
 * through getCount, getItem and getItemType, so those always see the presenter's own list, not the
 * caller's.
 */
package com.welrabex.videoderbeta.fragments.ytaccount.account_settings.presenter.list;

import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.fragments.ytaccount.account_settings.model.AdapterItem;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;

import java.util.ArrayList;
import java.util.List;

public class SettingsListPresenterImpl implements SettingsListPresenter {
    @Nullable
    private FeedAdapter adapter;
    private List<AdapterItem> items = new ArrayList();

    @Override
    public void bindAdapter(FeedAdapter adapter, List<AdapterItem> adapterItems) {
        // A fresh list is filled by copying, so later changes to the caller's list are not seen; a
        // null argument leaves the list empty.
        this.items = new ArrayList<>();
        if (adapterItems != null) {
            this.items.addAll(adapterItems);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        List list = this.items;
        return list == null ? 0 : list.size();
    }

    @Override
    public AdapterItem getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public void setAdapter(@Nullable FeedAdapter adapter) {
        this.adapter = adapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setItems(List<AdapterItem> items) {
        // Items are replaced only while an adapter is attached; with no adapter the call does
        // nothing and the earlier items stay, so bindAdapter is the call that sets both at once.
        if (this.adapter != null) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getItemType(int position) {
        // Like getItem, an index outside 0 to getCount()-1 makes the list throw
        // IndexOutOfBoundsException.
        return this.items.get(position).getType();
    }
}
