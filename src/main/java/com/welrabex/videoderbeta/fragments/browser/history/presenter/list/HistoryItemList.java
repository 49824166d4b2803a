/*
 * Holds the rows the history adapter displays (date headers, entries and a no-results placeholder)
 * and reports changes to an attached FeedAdapter. The presenter writes these rows, and the adapter
 * reads them by position.
 */
package com.welrabex.videoderbeta.fragments.browser.history.presenter.list;

import com.welrabex.videoderbeta.fragments.browser.history.model.db.HistoryEntry;
import com.welrabex.videoderbeta.fragments.browser.history.view.adapter.item.HistoryItem;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;

import java.util.List;

public interface HistoryItemList {
    void setEmptyState(boolean empty);

    void setEntries(List<HistoryEntry> entries);

    void removeItem(int position);

    void setAdapterListener(FeedAdapter list);

    int getCount();

    HistoryItem getItemAt(int position);

    int getItemType(int position);
}
