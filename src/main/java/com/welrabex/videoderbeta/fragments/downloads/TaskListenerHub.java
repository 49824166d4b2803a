/*
 * Keeps one process-wide list of task listeners, at most one per id, and forwards each TaskRequest
 * to all of them. addListener, removeListener and the posted dispatch all synchronize on the same
 * list. Delivery is posted to the main thread through TaskEventDispatcher, so dispatchUpdate
 * returns before any listener has run.
 */
package com.welrabex.videoderbeta.fragments.downloads;

import com.welrabex.videoderbeta.taskmanager.TaskEventDispatcher;

import java.util.ArrayList;
import java.util.Iterator;

public class TaskListenerHub {
    private static TaskListenerHub instance;
    private final ArrayList<TaskListener> listeners = new ArrayList<>();

    public static TaskListenerHub getInstance() {
        if (instance == null) instance = new TaskListenerHub();
        return instance;
    }

    public void addListener(TaskListener taskListener) {
        synchronized (listeners) {
            boolean containsSameHost = false;
            for (TaskListener listener : listeners) {
                // Listeners are matched by getId, so a second listener with an existing id is
                // ignored and the first one stays registered.
                if (listener.getId().equals(taskListener.getId())) {
                    containsSameHost = true;
                    break;
                }
            }
            if (!containsSameHost) {
                listeners.add(taskListener);
            }
        }
    }

    public void removeListener(TaskListener taskListener) {
        synchronized (listeners) {
            Iterator<TaskListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                TaskListener listener = iterator.next();
                // Removes every listener sharing the id, not only the same object, and keeps
                // scanning after the first match.
                if (listener.getId().equals(taskListener.getId())) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Listeners run on the main thread (they move the pager and the lists), posted, under the
     * list lock; onUpdate must not add or remove listeners, as the list is being iterated.
     */
    public void dispatchUpdate(final TaskRequest request) {
        TaskEventDispatcher.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (TaskListener listener : listeners) {
                        listener.onUpdate(request);
                    }
                }
            }
        });
    }

    public interface TaskListener {
        void onUpdate(TaskRequest taskRequest);

        String getId();
    }
}
