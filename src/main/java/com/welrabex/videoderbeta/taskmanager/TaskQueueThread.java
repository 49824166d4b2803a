package com.welrabex.videoderbeta.taskmanager;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * createHandler needs the thread started so that getLooper has a looper. post and
 * postAtFrontOfQueue need createHandler to have run first.
 */
public class TaskQueueThread extends HandlerThread {

    private Handler handler;

    public TaskQueueThread() {
        super("Task Manager Background Que");
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postAtFrontOfQueue(Runnable runnable) {
        handler.postAtFrontOfQueue(runnable);
    }

    public void createHandler() {
        handler = new Handler(getLooper());
    }
}
