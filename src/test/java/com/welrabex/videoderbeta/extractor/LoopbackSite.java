package com.welrabex.videoderbeta.extractor;

import android.content.Intent;
import android.os.Looper;

import com.welrabex.videoderbeta.appinit.InitResult;
import com.welrabex.videoderbeta.appinit.config.ConfigLoader;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.services.TaskManagerService;
import com.welrabex.videoderbeta.taskmanager.TaskManager;
import com.welrabex.videoderbeta.taskmanager.TaskManagerTask;
import com.welrabex.videoderbeta.taskmanager.database.TaskLoader;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.server.LoopbackServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test fixture: starts the loopback server, points the app at it and runs the app's own ConfigLoader
 * (full mode), which saves the remote config and fetches the crucial plug-in, as the splash does; the
 * plug-in class then comes through ExtractorLoader's parent loader. Also hands a screen's
 * TaskManagerService start to the service.
 */
public class LoopbackSite {
    public final LoopbackServer server = new LoopbackServer();
    public final String base;

    public LoopbackSite() throws Exception {
        base = server.start();
        AppPreferences.setApiBaseUrl(base);
        InitResult result = (InitResult) new ConfigLoader(RuntimeEnvironment.getApplication(), true).executeSync();
        assertTrue("config: " + (result.isSuccess() ? "" : result.getError()), result.isSuccess());
    }

    public void stop() throws Exception {
        server.stop();
    }

    /** The next TaskManagerService start the app asked for (other services skipped), or null. */
    public static Intent nextTaskManagerStart() {
        Intent service;
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (service != null && !TaskManagerService.class.getName().equals(service.getComponent().getClassName()));
        return service;
    }

    /**
     * Hands the next TaskManagerService start to the service, as Android would, and waits until the
     * task manager holds (queue or database) every task of its parcel; answers those tasks in the parcel's order.
     */
    public static List<VideoderTask> queue() throws Exception {
        Intent service = nextTaskManagerStart();
        assertNotNull("no task sent to the task manager", service);
        final List<String> ids = new ArrayList<>();
        TaskManagerTask parcel = service.getParcelableExtra("com.videoder.extrataskmanagertask");
        for (VideoderTask task : parcel.getTasks()) ids.add(task.getVideoderTaskId());
        Robolectric.buildService(TaskManagerService.class, service).create().startCommand(0, 1);
        final Map<String, VideoderTask> seen = new HashMap<>();
        await(() -> {
            List<VideoderTask> known = new TaskLoader().loadTasks(true);
            known.addAll(TaskManager.getInstance().getQueueSnapshot().getAllTasks());
            for (VideoderTask task : known) {
                if (ids.contains(task.getVideoderTaskId())) seen.put(task.getVideoderTaskId(), task);
            }
            return seen.size() == ids.size();
        });
        List<VideoderTask> stored = new ArrayList<>();
        for (String id : ids) stored.add(seen.get(id));
        return stored;
    }

    /** Waits up to 30 s for a background answer, running the main looper meanwhile. */
    public static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.call());
    }
}
