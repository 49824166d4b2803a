/*
 * Contract for loading a feed tab's items page by page. Outcomes go to a FeedInteractorCallback,
 * which also supplies the sections to merge, a context, and a post method for delivering results
 * on its thread.
 */
package com.welrabex.videoderbeta.fragments.home.feed.interactor;

import android.content.Context;
import android.os.Bundle;

import com.welrabex.videoderbeta.fragments.home.model.HomeTab;

import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.result.FeedItemsFetchError;
import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.result.FeedItemsFetchResult;
import minelio.norderia.com.internal.model.Section;

import java.util.List;

public interface FeedInteractor {

    void loadItems(Context context, FeedInteractorCallback callback);
    void loadItemsUsingCache(Context context, FeedInteractorCallback callback, boolean loadFromCache);
    void saveState(Bundle outState);
    void restoreState(Bundle state);
    boolean isComplete();
    void clearError();
    FeedItemsFetchResult getResult();

    void clearItems();

    void detachCallback();

    boolean isLoading();

    HomeTab getHomeTab();

    /**
     * getSections is read when the home tab's first page is merged, and post carries results that
     * were computed off the calling thread.
     */
    interface FeedInteractorCallback {

        List<Section> getSections();

        void onNoItems();

        void onError(FeedItemsFetchError error);

        void onAppended(FeedItemsFetchResult result);

        void onResult(FeedItemsFetchResult result);

        void post(Runnable runnable);

        Context getContext();

    }

}
