/*
 * Contract for the paged, searchable history model: callers page with loadNextPage, filter with
 * setQuery, delete entries and release state, while HistoryStoreProvider supplies the backing
 * store.
 */
package com.welrabex.videoderbeta.fragments.browser.history.model;

import com.welrabex.videoderbeta.fragments.browser.history.model.db.HistoryDao;
import com.welrabex.videoderbeta.fragments.browser.history.model.db.HistoryEntry;

import java.util.List;

public interface HistoryPresenter{
    List<HistoryEntry> loadNextPage();
    int getCount();
    void deleteEntry(int index,String url);
    void pause();
    void setQuery(String query);
    void release();

    interface HistoryStoreProvider{
        HistoryDao getStore();
    }
}
