/*
 * Persists task changes through TaskLoader, either queued on one background worker thread or run
 * at once on the caller's thread. Each public call hands TaskLoader a new VideoderTask built from
 * the argument, not the caller's own object. Saves and deletes hold the same lock around the
 * TaskLoader call. So an immediate save or delete on another thread waits for a queued one that is
 * in progress instead of overlapping it.
 */
package com.welrabex.videoderbeta.taskmanager;

import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.taskmanager.database.TaskLoader;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;

import minelio.norderia.com.internal.libs.response.AsyncOperation;
import minelio.norderia.com.internal.libs.response.ThreadedTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskDbExecutor {

    /**
     * Created on the first getInstance call, then returned by every later call.
     */
    private static TaskDbExecutor instance;
    private final Object lock = new Object();
    /**
     * A single worker thread, so queued jobs run one at a time in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private TaskDbExecutor() {
    }

    public static TaskDbExecutor getInstance() {
        if (instance == null)
            instance = new TaskDbExecutor();
        return instance;
    }

    public void deleteAsync(VideoderTask task, @Nullable AsyncOperation.ResponseCallback<VideoderTask> callback) {
        // The callback may be null; it is attached through setCallback before the job is queued,
        // so it is in place before the worker can run it.
        executor.execute(buildDeleteTask(new VideoderTask(task)).setCallback(callback));
    }

    public void saveNow(VideoderTask task) {
        // Blocks the caller until TaskLoader returns; no callback is involved.
        buildSaveTask(new VideoderTask(task)).run();
    }

    public void deleteNow(VideoderTask task) {
        buildDeleteTask(new VideoderTask(task)).run();
    }

    /**
     * Runs the work on the same single worker thread, after any queued delete.
     */
    public void execute(Runnable work) {
        executor.execute(work);
    }

    private ThreadedTask<VideoderTask, VideoderTask> buildSaveTask(VideoderTask task) {
        return new ThreadedTask<VideoderTask, VideoderTask>(task) {
            @Override
            protected VideoderTask compute() {
                return runSave();
            }

            protected VideoderTask runSave() {
                // All database writes go through the same lock
                synchronized (lock) {
                    new TaskLoader().saveTask(arg);
                    return arg;
                }
            }
        };
    }

    private ThreadedTask<VideoderTask, VideoderTask> buildDeleteTask(VideoderTask task) {
        return new ThreadedTask<VideoderTask, VideoderTask>(task) {
            @Override
            protected VideoderTask compute() {
                return runDelete();
            }

            protected VideoderTask runDelete() {
                synchronized (lock) {
                    new TaskLoader().deleteTask(arg);
                    return arg;
                }
            }
        };
    }

}
