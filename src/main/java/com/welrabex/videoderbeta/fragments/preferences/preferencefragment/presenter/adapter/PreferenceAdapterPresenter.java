/*
 * Keeps the AdapterItem rows behind a FeedAdapter and notifies that adapter whenever the rows
 * change. setItems and clear change the list only while an adapter is attached, so calls made
 * before setAdapter are dropped, and setAdapter itself triggers a full refresh. updatePreference
 * swaps in a fresh row for the first preference row of the same type and refreshes only that
 * position.
 */
package com.welrabex.videoderbeta.fragments.preferences.preferencefragment.presenter.adapter;

import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.model.Preference;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import java.util.ArrayList;
import java.util.List;

public class PreferenceAdapterPresenter implements PreferenceAdapterContract {

    @Nullable
    private String title;
    private List<AdapterItem> items;
    @Nullable
    private FeedAdapter adapter;

    public PreferenceAdapterPresenter() {
        items = new ArrayList<>();
    }

    @Override
    public void setAdapter(@Nullable final FeedAdapter adapter) {
        this.adapter = adapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setItems(final List<AdapterItem> data) {
        if (adapter != null) {
            // Clears first, so a null or empty list leaves the adapter with no rows instead of the
            // old ones.
            items.clear();
            if (!VideoderUtils.isNullOrEmpty(data)) {
                items.addAll(data);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setTitle(final String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void updatePreference(final Preference preference) {
        if (adapter == null || items == null || items.size() <= 0) {
            return;
        }
        // Stops at the first match, so when two rows share a preference type only the earlier one
        // is replaced; SUBPREF_HEADER rows are skipped, since their preference is null.
        for (int i = 0; i < items.size(); i++) {
            if ((items.get(i).getItemType() == AdapterItem.PREF_ITEM ||
                    items.get(i).getItemType() == AdapterItem.PREF_HEADER) &&
                    items.get(i).getPreference().getType() == preference.getType()) {
                // A new AdapterItem recomputes the row type, so a value changing to or from 0 or
                // -99 turns an item into a header or back.
                items.set(i, new AdapterItem(preference));
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void clear() {
        if (adapter != null) {
            items.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public AdapterItem getItem(final int position) {
        return items.get(position);
    }

    @Override
    public int getItemType(final int position) {
        return items.get(position).getItemType();
    }
}
