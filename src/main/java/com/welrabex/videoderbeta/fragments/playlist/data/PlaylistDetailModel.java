/*
 * Contract for loading playlist detail pages: load reports through a Callback whose onResult and
 * onError carry the outcome and whose post hook runs work for the model, beside accessors for the
 * accumulated result, loading state, error reset and detaching.
 */
package com.welrabex.videoderbeta.fragments.playlist.data;

import android.content.Context;

import minelio.norderia.com.internal.api.yt_api.impl.playlist.model.PlaylistDetailError;
import minelio.norderia.com.internal.api.yt_api.impl.playlist.model.PlaylistDetailResult;
import minelio.norderia.com.internal.model.MediaList;

public interface PlaylistDetailModel {
    MediaList getMediaList();

    void load(Context context, Callback callback);

    boolean shouldLoad();

    PlaylistDetailResult getResult();

    void clearError();

    void resetResult();

    void detach();

    boolean isLoading();

    interface Callback {
        void onResult(PlaylistDetailResult response);

        void onError(PlaylistDetailError error);

        void post(Runnable runnable);
    }
}
