/*
 * Declares what a settings list presenter must provide: a way to take the list of adapter items
 * and the feed adapter, and to return each item, its type and the count for the adapter to render.
 */
package com.welrabex.videoderbeta.fragments.ytaccount.account_settings.presenter.list;

import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.fragments.ytaccount.account_settings.model.AdapterItem;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;

import java.util.List;

public interface SettingsListPresenter {
    void setItems(List<AdapterItem> list);

    void setAdapter(@Nullable FeedAdapter adapter);

    void bindAdapter(FeedAdapter adapter, List<AdapterItem> list);

    int getItemType(int position);

    AdapterItem getItem(int position);

    int getCount();
}
