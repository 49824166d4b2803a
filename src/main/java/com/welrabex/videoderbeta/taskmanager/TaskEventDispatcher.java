/*
 * Delivers task events to registered TaskListener objects on the Android main thread. Every notify
 * method first builds new VideoderTask objects from its arguments on the calling thread. It then
 * posts a Runnable to a Handler on the main Looper. That Runnable takes the listener list's
 * monitor, runs the optional extra Runnable and then calls each listener. The add, remove and
 * change notifications post a progress update first, and one Handler runs its posts in order, so
 * listeners get onProgress before the matching callback. Registration is keyed by getId, not
 * object identity.
 */
package com.welrabex.videoderbeta.taskmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.ui.animation.CustomToast;

import java.util.ArrayList;
import java.util.Iterator;

public class TaskEventDispatcher {

    private static TaskEventDispatcher instance;
    /**
     * Bound to the main Looper in the constructor, so every posted Runnable runs on the main
     * thread whichever thread posted it.
     */
    private Handler handler;
    private final ArrayList<TaskListener> listeners;

    public TaskEventDispatcher() {
        handler = new Handler(Looper.getMainLooper());
        listeners = new ArrayList<>();
    }

    public static TaskEventDispatcher getInstance() {
        if (instance == null)
            instance = new TaskEventDispatcher();
        return instance;
    }

    /**
     * Returns null for a null array. Otherwise it returns an array of the same length holding a
     * new VideoderTask per element; for example, two tasks in give a two-slot array.
     */
    private static VideoderTask[] copyTasks(VideoderTask... tasks) {
        if (tasks == null) return null;
        else {
            VideoderTask[] copies = new VideoderTask[tasks.length];
            for (int index = 0; index < tasks.length; index++)
                copies[index] = new VideoderTask(tasks[index]);
            return copies;
        }
    }

    // Listeners are identified by their id; a second one with the same id is ignored
    public void addListener(TaskListener listener) {
        synchronized (listeners) {
            for (TaskListener taskListener : listeners)
                if (taskListener.getId().equals(listener.getId()))
                    return;
            listeners.add(listener);
        }
    }

    /**
     * Removes every registered listener whose id equals the given one's, so all entries sharing
     * that id go; an unmatched id changes nothing.
     */
    public void removeListener(TaskListener listener) {
        synchronized (listeners) {
            for (Iterator<TaskListener> iterator = listeners.iterator(); iterator.hasNext(); ) {
                TaskListener taskListener = iterator.next();
                if (taskListener.getId().equals(listener.getId()))
                    iterator.remove();
            }
        }
    }

    public void notifyTasksAdded(@Nullable final Runnable runnable, VideoderTask... tasks) {
        // Built now, on the caller's thread, so listeners see task objects made at call time even
        // though they run later.
        final VideoderTask copies[] = copyTasks(tasks);
        // getStateCount(4) is read on the calling thread and handed to the progress update as a
        // plain int.
        notifyProgress(TaskManager.getInstance().getStateCount(4));
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    // Runs on the main thread before any listener, while the listener lock is
                    // held.
                    if (runnable != null)
                        runnable.run();
                    for (TaskListener listener : listeners)
                        listener.onTasksAdded(copies);
                }
            }
        });
    }

    public void notifyTasksRemoved(@Nullable final Runnable runnable, VideoderTask... tasks) {
        final VideoderTask copies[] = copyTasks(tasks);
        notifyProgress(TaskManager.getInstance().getStateCount(4));
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    if (runnable != null)
                        runnable.run();
                    for (TaskListener listener : listeners)
                        listener.onTasksRemoved(copies);
                }
            }
        });
    }

    public void notifyTasksChanged(VideoderTask oldTask, VideoderTask newTask, @Nullable final Runnable runnable) {
        final VideoderTask oldCopy = new VideoderTask(oldTask);
        final VideoderTask newCopy = new VideoderTask(newTask);
        notifyProgress(TaskManager.getInstance().getStateCount(4));
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    if (runnable != null)
                        runnable.run();
                    for (TaskListener listener : listeners)
                        listener.onTasksChanged(oldCopy, newCopy);
                }
            }
        });
    }

    private void notifyProgress(final int progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (TaskListener listener : listeners)
                        listener.onProgress(progress);
                }
            }
        });
    }

    public void notifyStarted() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (TaskListener listener : listeners)
                        listener.onStarted();
                }
            }
        });
    }

    /**
     * Posts without taking the listener lock; the Runnable still runs on the main thread, in order
     * with the other posted events.
     */
    public void runOnMainThread(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Safe to call from any thread, because the toast is built and shown inside the posted
     * Runnable; the context is held until then.
     */
    public void showToast(@StringRes final int messageRes, final Context context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                CustomToast.makeText(context, messageRes, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void notifyFinished() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (TaskListener listener : listeners)
                        listener.onFinished();
                }
            }
        });
    }

}
