/*
 * Contract between the media detail screen and its presenter. The view starts loads of the media
 * detail, its tasks, related medias and the playlist, passing a callback each time. Results and
 * errors return through MediaDetailViewCallback. The getters expose the cached parts of the
 * combined result, which are nullable until loaded.
 */
package com.welrabex.videoderbeta.fragments.media_detail.presenter;

import android.content.Context;
import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailMedia;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailResult;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailVideoderTasks;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;

import minelio.norderia.com.internal.api.yt_api.impl.playlist.model.PlaylistDetailError;
import minelio.norderia.com.internal.api.yt_api.impl.playlist.model.PlaylistDetailResult;
import minelio.norderia.com.internal.api.yt_api.impl.related.model.RelatedMediasError;
import minelio.norderia.com.internal.api.yt_api.impl.related.model.RelatedMediasResult;
import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.MediaWithOptionsWrapper;
import minelio.norderia.com.internal.model.PlaybackError;

import java.util.List;

public interface MediaDetailPresenter {
    /**
     * Takes the view callback and starts the loads the presenter has sources for; results arrive
     * later through that callback rather than as a return value.
     */
    void load(Context context, MediaDetailViewCallback callback);

    void updateMedia(Media media);

    void loadTasks(List<VideoderTask> tasks, MediaDetailViewCallback callback);

    /**
     * Together with canLoadMorePlaylist, lets the view decide whether another load request is
     * worth making before calling loadRelated or loadPlaylist.
     */
    boolean canLoadMoreRelated();

    void loadRelated(Context context, MediaDetailViewCallback callback);

    boolean canLoadMorePlaylist();

    @Nullable
    MediaDetailMedia getMedia();

    void loadPlaylist(Context context, MediaDetailViewCallback callback);

    @Nullable
    MediaDetailVideoderTasks getTasks();

    @Nullable
    RelatedMediasResult getRelatedResult();

    @Nullable
    PlaylistDetailResult getPlaylistResult();

    @Nullable
    PlaybackError getDetailError();

    boolean isDetailLoading();

    boolean isPlaylistLoading();

    boolean isRelatedLoading();

    /**
     * Detaches the view and stops work in progress, so later results are not delivered to a view
     * that is gone.
     */
    void reset();

    void clearDetailError();

    void clearPlaylistError();

    /**
     * Unlike the part getters it is not marked nullable; it bundles every piece loaded so far.
     */
    MediaDetailResult getResult();

    /**
     * Implemented by the view: load results, errors and task changes are delivered through it, and
     * post lets the presenter hand work to the view when a result arrives off the main thread.
     */
    interface MediaDetailViewCallback {
        Context getContext();

        /**
         * Reports a change to one task, locating the affected item by type, section and position.
         */
        void onTaskStateChanged(int type, int section, int position, VideoderTask task);

        void onMediaLoaded(MediaDetailMedia media);

        void onTasksLoaded(MediaDetailVideoderTasks tasks);

        void onPlaylistError(PlaylistDetailError error);

        void onPlaylistLoaded(PlaylistDetailResult result);

        void onRelatedError(RelatedMediasError error);

        void onDetailError(PlaybackError error);

        void post(Runnable runnable);

        void onRelatedLoaded(List<MediaWithOptionsWrapper> items);
    }
}
