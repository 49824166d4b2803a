/*
 * Declares what the history screen's view reports to its presenter: user actions, lifecycle
 * events, and binding through attachView, detachView and getItemList. BrowserViewImpl calls these,
 * and BrowserPresenterImpl implements them.
 */
package com.welrabex.videoderbeta.fragments.browser.history.presenter;

import com.welrabex.videoderbeta.fragments.browser.history.model.db.HistoryEntry;
import com.welrabex.videoderbeta.fragments.browser.history.presenter.list.HistoryItemList;
import com.welrabex.videoderbeta.fragments.browser.history.view.BrowserView;

public interface BrowserPresenter {
    void onEntryClicked(HistoryEntry entry);

    void onSearchTextChanged(String search);

    void onClearDataConfirmed(boolean cookies, boolean history);

    void onPause();

    void onResume();

    void onDestroy();

    boolean onBackPressed();

    void onBackClicked();

    void onClearHistoryRequested();

    void attachView(BrowserView view);

    HistoryItemList getItemList();

    void detachView();

    void onViewCreated();

    void onLoadMore();

    void onClearSearch();

    void onRecyclerScrolled();

    /**
     * Swiping a row calls deleteEntry; the row's delete button calls removeEntry.
     */
    void deleteEntry(int position, String url);

    void removeEntry(int position, String url);
}
