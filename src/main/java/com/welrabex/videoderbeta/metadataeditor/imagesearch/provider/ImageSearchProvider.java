/*
 * Contract between the dialog and a search backend: search starts work and reports through
 * ResultListener, whose postToUi moves reports onto the UI; getResult exposes the stored result
 * and cancel stops reporting.
 */
package com.welrabex.videoderbeta.metadataeditor.imagesearch.provider;

import android.content.Context;

import minelio.norderia.com.internal.api.yt_api.impl.image_search.model.ImageSearchError;
import minelio.norderia.com.internal.api.yt_api.impl.image_search.model.ImageSearchResult;

public interface ImageSearchProvider {

    void search(Context context, ResultListener listener);

    ImageSearchResult getResult();

    void cancel();

    interface ResultListener {

        void postToUi(Runnable runnable);

        void onResult(ImageSearchResult result);

        void onError(ImageSearchError error);
    }
}
