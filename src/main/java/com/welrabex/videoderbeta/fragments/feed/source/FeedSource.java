/*
 * Contract for a paged feed loader: load fetches the next page or reports a stored error, and
 * results reach the caller through FeedCallback until detach drops it.
 */
package com.welrabex.videoderbeta.fragments.feed.source;

import android.content.Context;

import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.argument.FeedFetchArgument;
import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.result.FeedItemsFetchError;
import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.result.FeedItemsFetchResult;

public interface FeedSource {


    void load(Context context, FeedCallback callback, boolean abandonPrevious);

    boolean needsLoad();

    FeedFetchArgument getArgument();

    FeedItemsFetchResult getResult();

    void clearError();

    void clearResult();

    void detach();

    boolean isLoading();

    interface FeedCallback {

        void onError(FeedItemsFetchError error);

        void onResult(FeedItemsFetchResult feedItemsFetchResult);

        /**
         * Implementations hand each delivery to this, so the callback chooses the thread that runs
         * it.
         */
        void post(Runnable runnable);
    }

}
