/*
 * Loads watch history in pages and reports results or errors to a View2. load starts or retries a
 * request, and the clear methods reset kept errors or pages.
 */
package com.welrabex.videoderbeta.fragments.ytaccount.history.presenter2;

import android.content.Context;

import minelio.norderia.com.internal.api.yt_api.impl.watch_history.model.WatchHistoryData;
import minelio.norderia.com.internal.api.yt_api.impl.watch_history.model.WatchHistoryError;

public interface WatchHistoryLoader {

    boolean isLoading();

    WatchHistoryData getHistory();

    boolean canLoadMore();

    void detachView();

    void load(Context context, View2 view);

    void clearError();

    void clearHistory();

    /**
     * Receives load results; the loader posts each callback through runOnUi, so onHistoryLoaded
     * and onError run wherever the view schedules them.
     */
    interface View2 {
        void runOnUi(Runnable runnable);

        void onHistoryLoaded(WatchHistoryData history);

        void onError(WatchHistoryError error);
    }
}
