package com.welrabex.videoderbeta.main;

import android.os.Looper;

import com.facebook.soloader.SoLoader;
import com.welrabex.videoderbeta.taskmanager.TaskManager;
import com.welrabex.videoderbeta.taskmanager.TaskManagerState;
import com.welrabex.videoderbeta.taskmanager.TaskQueueThread;
import com.welrabex.videoderbeta.taskmanager.download.DownloadTaskRunner;
import com.welrabex.videoderbeta.taskmanager.download.DownloadTaskWorker;
import com.welrabex.videoderbeta.taskmanager.ffmpeg.FFmpegExecutor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's host adapter for the real application class (Robolectric uses "Test" + the application
 * class when it exists): Fresco's SoLoader has no native library dir here, so it runs in test mode; and
 * Robolectric runs every test's application in one JVM where a device starts a new process, so the
 * singletons that onCreate sets up once per process (bound to that process's context, databases and
 * threads) start afresh, as in a new process. As a device ends the old process with its threads, the
 * previous task manager's queue threads end and its workers are cancelled first, so none of them
 * reaches this run's singletons.
 */
public class TestVideoderApplication extends VideoderApplication {
    private static final String[] PROCESS_SINGLETONS = {
            "com.norderia.ads.other.DependencyProvider",
            "com.evrolix.hlsdownloader.database.DownloadDatabaseHelper",
            "com.telvatec.database.FastDownloaderDatabaseHelper",
            "com.welrabex.videoderbeta.config.YtConfigBus",
            "com.welrabex.videoderbeta.fragments.browser.utils.AdHostsManager",
            "com.welrabex.videoderbeta.appinit.MineLioFetcher",
            "minelio.norderia.com.internal.libs.cacher.CacheDatabaseHelper",
            "minelio.norderia.com.internal.storage.ads.RemoveAdsPrompt",
            "com.welrabex.videoderbeta.taskmanager.database.VideoderTaskDatabaseHelper",
            "com.welrabex.videoderbeta.taskmanager.TaskManager",
            "com.welrabex.videoderbeta.taskmanager.TaskEventDispatcher"};

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        try {
            endTaskManager();
            for (String name : PROCESS_SINGLETONS) {
                Field instance = Class.forName(name).getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    private static void endTaskManager() throws ReflectiveOperationException {
        Field instance = TaskManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object previous = instance.get(null);
        if (previous == null) return;
        Field field = TaskManager.class.getDeclaredField("taskThread");
        field.setAccessible(true);
        TaskQueueThread current = (TaskQueueThread) field.get(previous);
        // Queue threads stopped as idle still loop; none of them holds work. The onCreate of this
        // application holds the lock that old work may wait for, so no thread is joined here.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof TaskQueueThread && thread != current) ((TaskQueueThread) thread).quit();
        }
        if (current == null) return;
        field = TaskManager.class.getDeclaredField("state");
        field.setAccessible(true);
        final TaskManagerState state = (TaskManagerState) field.get(previous);
        final List<Field> running = new ArrayList<>();
        for (String name : new String[]{"runningDownloads", "runningLinkRefreshers", "runningFfmpegTasks"}) {
            running.add(TaskManagerState.class.getDeclaredField(name));
            running.get(running.size() - 1).setAccessible(true);
        }
        // The queue thread owns the state: it cancels the workers itself, next, and then ends.
        Runnable end = () -> {
            try {
                for (Field list : running) {
                    for (Object worker : (List<?>) list.get(state)) {
                        if (worker instanceof DownloadTaskRunner) ((DownloadTaskRunner) worker).cancel();
                        if (worker instanceof DownloadTaskWorker) ((DownloadTaskWorker) worker).cancel();
                        if (worker instanceof FFmpegExecutor) ((FFmpegExecutor) worker).cancel();
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            Looper.myLooper().quit();
        };
        try {
            current.postAtFrontOfQueue(end);
        } catch (IllegalStateException died) {
            // The thread already died of an exception (work that ran between two tests, when there
            // is no application): nothing is left to end.
        }
    }
}
