/*
 * Defines the presenter side of the media detail screen. A view attaches with a callback, receives
 * media, task lists, per-task updates and errors through it, and detaches to stop receiving them.
 */
package com.welrabex.videoderbeta.fragments.media_detail.a.a.a;

import android.content.Context;
import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailMedia;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailVideoderTasks;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;

import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.PlaybackError;

import java.util.List;

public interface MediaDetailContract {

    void attach(Context context, MediaDetailLoaderCallback listener);

    MediaDetailMedia getMedia();

    void updateMedia(Media media);

    void loadTasks(List<VideoderTask> task, MediaDetailLoaderCallback listener);

    PlaybackError getError();

    void clearError();

    void detach();

    interface MediaDetailLoaderCallback{
        @Nullable
        Context getContext();
        void onError(PlaybackError error);
        void onMediaReady(MediaDetailMedia videoMedia);
        void onTasksReady(MediaDetailVideoderTasks tasks);
        /**
         * type selects the task section (0 extra, 1 primary, 2 secondary in the presenter),
         * section is the group index inside it, and position is the task index inside that group.
         */
        void onTaskFound(int type, int section, int position, VideoderTask task);
    }
}
