/*
 * Lists what the history presenter may ask of its screen: keyboard, empty-label and clear-button
 * visibility, the clear-data dialog, and removal of the adapter.
 */
package com.welrabex.videoderbeta.fragments.browser.history.view;

import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;

public interface BrowserView {
    void hideKeyboard();

    FeedAdapter getAdapter();

    void showErrorLabel(boolean show);

    void setClearButtonVisible(boolean show);

    void clearSearchText(String update);

    void showClearDialog();

    void detachAdapter();
}
