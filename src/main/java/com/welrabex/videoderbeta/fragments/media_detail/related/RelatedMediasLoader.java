/*
 * Describes loading related media page by page: load sends each fetched batch or an error to a
 * RelatedMediasListener, getResult gives the accumulated result, canLoadMore reports whether
 * another page may be requested, and cancel stops the work.
 */
package com.welrabex.videoderbeta.fragments.media_detail.related;

import android.content.Context;

import minelio.norderia.com.internal.api.yt_api.impl.related.model.RelatedMediasError;
import minelio.norderia.com.internal.api.yt_api.impl.related.model.RelatedMediasResult;
import minelio.norderia.com.internal.model.MediaWithOptionsWrapper;

import java.util.List;

public interface RelatedMediasLoader {
    void load(Context context, RelatedMediasListener listener);

    RelatedMediasResult getResult();

    boolean canLoadMore();

    void cancel();

    interface RelatedMediasListener {
        void onSuccess(List<MediaWithOptionsWrapper> mediaList);

        void onError(RelatedMediasError error);
    }
}
