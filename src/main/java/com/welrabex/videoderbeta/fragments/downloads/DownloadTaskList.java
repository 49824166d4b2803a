/*
 * Holds a list of download tasks and fills it off the main thread. startLoad runs a ThreadedTask
 * loader on a new thread; the loader reads tasks through TaskLoader, sorts them newest first, and
 * its result reaches onTasksLoaded through onResponse. onTasksLoaded copies the result into the
 * tasks field and posts onEmpty or onLoaded to the main thread. removeTasks and updateTasks then
 * edit that same list in place. cancelLoad sets the loader's cancel flag, which drops a late
 * result and any listener call not yet run.
 */
package com.welrabex.videoderbeta.fragments.downloads;

import com.welrabex.videoderbeta.taskmanager.TaskEventDispatcher;
import com.welrabex.videoderbeta.taskmanager.database.TaskLoader;
import com.welrabex.videoderbeta.taskmanager.model.DownloadTaskUtils;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import java.util.ArrayList;
import java.util.List;

import minelio.norderia.com.internal.libs.response.AsyncOperation;
import minelio.norderia.com.internal.libs.response.ThreadedTask;

public class DownloadTaskList implements AsyncOperation.ResponseCallback {

    /**
     * Background job whose result is delivered to this object's onResponse; its cancel flag is
     * also checked by both notify callbacks.
     */
    private ThreadedTask<Void, List<VideoderTask>> loader;
    private DataListener dataListener;
    private ArrayList<VideoderTask> tasks;
    /**
     * True once a load has finished, or as soon as a non-null preloaded list is given.
     */
    private boolean initialized = false;

    DownloadTaskList(final DataListener dListener) {
        this.dataListener = dListener;
        loader = new ThreadedTask<Void, List<VideoderTask>>(null) {
            @Override
            protected List compute() {
                return loadTasks();
            }

            // A preloaded list with items is returned unchanged, so the database is skipped.
            // Otherwise tasks are read and sorted by time, newest first. A cancellation seen after
            // reading, or any exception, makes the result null.
            protected List<VideoderTask> loadTasks() {

                // a non-empty preloaded list is used as is
                if (!VideoderUtils.isNullOrEmpty(DownloadTaskList.this.tasks))
                    return DownloadTaskList.this.tasks;

                try {
                    TaskLoader taskLoader = new TaskLoader();
                    List<VideoderTask> result = taskLoader.loadTasks(false);
                    if (!isCancelled()) {
                        TaskFilter.getInstance().sortByTimeDesc(result);
                        return result;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.setCallback(this);
    }

    /**
     * A non-null preloaded list marks the object initialized at once and is copied into a new
     * list, so later removals and inserts here leave the caller's list alone. startLoad is still
     * needed before any listener is notified.
     */
    DownloadTaskList(DataListener dListener, List<VideoderTask> preloadedTasks) {
        this(dListener);
        if (preloadedTasks != null) {
            initialized = true;
            tasks = null;
            tasks = new ArrayList<>();
            tasks.addAll(preloadedTasks);
        }
    }

    /**
     * For each given task, removes only the first entry that isSameTask matches; a task with no
     * match is ignored. Does nothing while tasks is null.
     */
    public void removeTasks(VideoderTask[] removedTasks) {
        if (removedTasks == null || tasks == null)
            return;
        for (VideoderTask removedTask : removedTasks) {
            for (int i = 0; i < tasks.size(); i++)
                if (tasks.get(i).isSameTask(removedTask)) {
                    tasks.remove(i);
                    break;
                }
        }
    }

    /**
     * Stores a copy of each changed task, with its detailed state set from getInterruptedState. A
     * copy that matches an entry replaces it in place. Otherwise it goes before the first entry
     * whose major-change time is not later than its own, or at the end, so newest-first order
     * holds. Example: times [50, 30, 10] and a new task at 30 give [50, 30 new, 30, 10].
     */
    public void updateTasks(VideoderTask[] changedTasks) {
        if (changedTasks == null || tasks == null)
            return;
        for (VideoderTask changedTask : changedTasks) {

            VideoderTask task = new VideoderTask(changedTask);

            boolean shouldAddTask = true;
            for (int i = 0; i < tasks.size(); i++)
                if (tasks.get(i).isSameTask(task)) {
                    shouldAddTask = false;
                    task.setDetailedState(DownloadTaskUtils.getInstance().getInterruptedState(task));
                    tasks.set(i, task);
                    break;
                }

            if (shouldAddTask) {
                // keep the list ordered by newest major change first
                boolean shouldInsertAtEnd = true;
                for (int i = 0; i < tasks.size(); i++)
                    if (tasks.get(i).getMajorChangeTimeStamp() <= task.getMajorChangeTimeStamp()) {
                        shouldInsertAtEnd = false;
                        task.setDetailedState(DownloadTaskUtils.getInstance().getInterruptedState(task));
                        tasks.add(i, task);
                        break;
                    }
                if (shouldInsertAtEnd) {
                    task.setDetailedState(DownloadTaskUtils.getInstance().getInterruptedState(task));
                    tasks.add(task);
                }
            }
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void cancelLoad() {
        loader.cancel();
    }

    /**
     * Each call starts a new thread on the same loader object.
     */
    public void startLoad() {
        new Thread(loader).start();
    }

    /**
     * A cancelled load is ignored. A null result still marks the list initialized, but leaves
     * tasks null and reports onEmpty.
     */
    public void onTasksLoaded(List<VideoderTask> tasks1) {
        if (loader.isCancelled())
            return;
        initialized = true;
        tasks = null;
        if (tasks1 != null) {
            tasks = new ArrayList<>();
            tasks.addAll(tasks1);
        }
        if (dataListener != null)
            if (tasks == null)
                notifyEmpty();
            else
                notifyLoaded(tasks1);
    }

    @Override
    public void onResponse(Object response) {
        onTasksLoaded((List<VideoderTask>) response);
    }

    /**
     * The cancel flag is checked again when the posted runnable runs, because cancelLoad may be
     * called after posting.
     */
    public void notifyEmpty() {
        TaskEventDispatcher.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!loader.isCancelled())
                    dataListener.onEmpty();
            }
        });
    }

    private void notifyLoaded(final List<VideoderTask> tasks) {
        TaskEventDispatcher.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!loader.isCancelled())
                    dataListener.onLoaded(tasks);
            }
        });
    }

    public interface DataListener {
        void onEmpty();

        void onLoaded(List<VideoderTask> tasks);
    }

    public ArrayList<VideoderTask> getTasks() {
        return tasks;
    }
}
