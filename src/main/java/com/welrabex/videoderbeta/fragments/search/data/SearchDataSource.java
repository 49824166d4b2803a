/*
 * Declares a restartable search keyed by a query: start begins loading and reports through
 * SearchCallback, whose post lets the source run onResult and onError wherever the caller chooses;
 * other methods inspect or reset loading, results and query.
 */
package com.welrabex.videoderbeta.fragments.search.data;

import android.content.Context;

import minelio.norderia.com.internal.api.yt_api.impl.search.model.SearchError;
import minelio.norderia.com.internal.api.yt_api.impl.search.model.SearchResult;

public interface SearchDataSource {
    void start(Context context, String query, SearchCallback callback);

    boolean isSearchNeeded();

    SearchResult getResult();

    void cancel();

    void clearResult();

    void release();

    boolean isLoading();

    String getQuery();

    void setQuery(String query);

    interface SearchCallback {
        void post(Runnable runnable);

        void onResult(SearchResult result);

        void onError(SearchError error);
    }
}
