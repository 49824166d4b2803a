/*
 * Connects the history model, the item list shown by the adapter, and the history view. User
 * events from the view change the model's query or entries, and the presenter then rebuilds or
 * trims the HistoryItemList, which notifies the adapter registered through attachView. The
 * PresenterHost supplies the Context, the outer browser view (which loads URLs and holds the
 * history store) and the main view. The browser view and main view may be null and are checked
 * before each use. Views attach and detach while the model and list are kept across them.
 */
package com.welrabex.videoderbeta.fragments.browser.history.presenter;

import android.content.Context;

import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.fragments.browser.history.model.HistoryPresenter;
import com.welrabex.videoderbeta.fragments.browser.history.model.HistoryPresenterImpl;
import com.welrabex.videoderbeta.fragments.browser.history.model.db.HistoryDao;
import com.welrabex.videoderbeta.fragments.browser.history.model.db.HistoryEntry;
import com.welrabex.videoderbeta.fragments.browser.history.presenter.list.HistoryItemList;
import com.welrabex.videoderbeta.fragments.browser.history.presenter.list.HistoryItemListImpl;
import com.welrabex.videoderbeta.fragments.browser.history.view.BrowserView;
import com.welrabex.videoderbeta.fragments.browser.utils.BrowserUtils;

public class BrowserPresenterImpl implements HistoryPresenter.HistoryStoreProvider, BrowserPresenter {
    private PresenterHost host;
    private BrowserView view;
    private HistoryPresenter model;
    private HistoryItemList list;

    public BrowserPresenterImpl(PresenterHost presenterHost) {
        host = presenterHost;
        // Passing this as the HistoryStoreProvider lets the model fetch its store through
        // getStore, which reads it from the host's browser view at call time.
        model = new HistoryPresenterImpl(this);
        list = new HistoryItemListImpl(host.getContext());
    }

    @Override
    public void attachView(BrowserView browserView) {
        view = browserView;
        // The view must be non-null here, because its adapter becomes the listener the item list
        // notifies of inserts and removals.
        list.setAdapterListener(view.getAdapter());
    }

    @Override
    public void onViewCreated() {
        // Only a non-empty model loads a page; an empty one shows the error label in place of the
        // list.
        if (model.getCount() == 0) {
            if (view != null)
                view.showErrorLabel(true);
        } else {
            if (view != null) {
                view.showErrorLabel(false);
                refreshList();
            }
        }
    }

    @Override
    public HistoryItemList getItemList() {
        return list;
    }

    @Override
    public void detachView() {
        // The adapter listener is cleared even when no view was attached, so later list changes
        // notify nothing. The model keeps its entries for the next view.
        if (view != null) {
            view.detachAdapter();
            view = null;
        }
        list.setAdapterListener(null);
    }

    /**
     * setEntries appends, so each call adds the model's next page below the rows already held.
     * Callers that need a fresh list clear it first, as filterBy does through setEmptyState.
     */
    private void refreshList() {
        list.setEntries(model.loadNextPage());
    }

    @Override
    public void deleteEntry(int position, String url) {
        removeFromModel(position, url);
    }

    /**
     * The model is updated before getCount is read, so deleting the last remaining entry (count 1
     * to 0) shows the error label right after the row goes.
     */
    private void removeFromModel(int position, String url) {
        model.deleteEntry(position, url);
        list.removeItem(position);
        if (view != null && model.getCount() == 0) {
            view.showErrorLabel(true);
        }
    }

    @Override
    public void removeEntry(int position, String url) {
        removeFromModel(position, url);
    }

    @Override
    public void onEntryClicked(HistoryEntry entry) {
        // The keyboard is hidden first. Only when the outer browser view exists does it load the
        // entry's URL and close the history panel.
        if (view != null) {
            view.hideKeyboard();
        }
        if (host.getBrowserView() != null) {
            host.getBrowserView().loadUrl(entry.getUrl());
            host.getBrowserView().hideHistory();
        }
    }

    @Override
    public void onLoadMore() {
        refreshList();
    }

    @Override
    public void onSearchTextChanged(String search) {
        // An empty string hides the clear button and any other text shows it. Filtering runs on
        // every change, and an empty string restores the unfiltered query.
        if (search.toString().length() > 0) {
            if (view != null)
                view.setClearButtonVisible(true);
        } else {
            if (view != null)
                view.setClearButtonVisible(false);
        }
        filterBy(search.toString());
    }

    @Override
    public void onClearSearch() {
        // While no view is attached, nothing happens, including the filter reset.
        if (view != null) {
            view.clearSearchText("");
            view.setClearButtonVisible(false);
            filterBy("");
            view.hideKeyboard();
        }
    }

    @Override
    public void onRecyclerScrolled() {
        if (view != null) {
            view.hideKeyboard();
        }
    }

    @Override
    public void onClearDataConfirmed(boolean clearCookies, boolean clearHistory) {
        // Web storage is cleared whenever cookies are chosen, but the cookie store only when a
        // Context is available.
        if (clearCookies) {
            if (host.getContext() != null)
                BrowserUtils.clearCookies(host.getContext());
            BrowserUtils.clearWebStorage();
        }

        if (clearHistory) {
            // Clearing needs both the Context and the browser view's history store. Afterwards an
            // empty query is reapplied, so the list reflects what the model then holds.
            if (host.getContext() != null && host.getBrowserView() != null) {
                BrowserUtils.clearBrowsingData(host.getContext(), host.getBrowserView().getHistoryStore());
                filterBy("");
            }

            // The error label is shown whenever history was chosen.
            if (view != null) {
                view.showErrorLabel(true);
            }
        }
    }

    /**
     * setEmptyState clears the items first. With results it leaves the list empty for refreshList
     * to append a page. With none it holds only the no-results placeholder. Example: a query with
     * 0 matches gives one placeholder row and one full adapter refresh.
     */
    private void filterBy(String search) {
        model.setQuery(search);
        if (model.getCount() > 0) {
            list.setEmptyState(false);
            refreshList();
        } else {
            list.setEmptyState(true);
        }
    }

    @Override
    public void onPause() {
        if (host.getMainView() != null) {
            host.getMainView().hideKeyboard();
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
        // Only onDestroy ends the model; detachView leaves it in place for the next view.
        model.pause();
        model.release();
    }

    @Override
    public boolean onBackPressed() {
        if (view != null)
            view.hideKeyboard();
        // Always returns false, so the press is never reported as handled here.
        return false;
    }

    @Override
    public void onBackClicked() {
        if (view != null)
            view.hideKeyboard();

        if (host.getBrowserView() != null) {
            host.getBrowserView().hideHistory();
        }
    }

    @Override
    public void onClearHistoryRequested() {
        if (view != null)
            view.showClearDialog();
    }

    @Override
    public HistoryDao getStore() {
        // Returns null while the host has no browser view, and the model receives whatever this
        // returns.
        if (host.getBrowserView() != null)
            return host.getBrowserView().getHistoryStore();
        return null;
    }

    /**
     * Supplies the presenter's outside dependencies. getBrowserView returns the outer browser's
     * view type from another package, not the history BrowserView this presenter drives.
     */
    public interface PresenterHost {
        Context getContext();

        com.welrabex.videoderbeta.fragments.browser.presenter.BrowserView getBrowserView();

        MainView getMainView();
    }
}
