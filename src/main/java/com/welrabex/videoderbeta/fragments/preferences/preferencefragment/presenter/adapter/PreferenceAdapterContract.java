/*
 * Declares what a preference list adapter needs from its presenter: the AdapterItem rows and a
 * title, count, row and row type by position, replacing one Preference, clearing, and attaching
 * the FeedAdapter that receives change notices.
 */
package com.welrabex.videoderbeta.fragments.preferences.preferencefragment.presenter.adapter;

import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.model.Preference;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;

import java.util.List;

public interface PreferenceAdapterContract {
    void setItems(List<AdapterItem> data);

    void setAdapter(@Nullable FeedAdapter adapter);

    int getItemCount();

    AdapterItem getItem(int position);

    @AdapterItem.ItemType
    int getItemType(int position);

    void setTitle(String title);

    String getTitle();

    void updatePreference(Preference preference);

    void clear();
}
