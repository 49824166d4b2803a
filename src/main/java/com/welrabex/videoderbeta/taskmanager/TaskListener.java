/*
 * Callback contract for TaskEventDispatcher, which invokes each event method on the main thread;
 * getId identifies a listener for duplicate checks and removal.
 */
package com.welrabex.videoderbeta.taskmanager;

import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;

public interface TaskListener {

    String getId();

    void onTasksRemoved(VideoderTask... tasks);

    void onTasksChanged(VideoderTask oldTask, VideoderTask newTask);

    void onTasksAdded(VideoderTask... tasks);

    void onProgress(int progress);

    void onStarted();

    void onFinished();

}
