/*
 * Checks that AutoResumeHelper, when asked to resume, sends only the downloads interrupted by
 * NO_INTERNET to TaskManagerService, and only when auto-resume is turned on. Tasks are saved
 * straight to the task database marked as interrupted, each with its own error. The helper then
 * runs and the test polls the application's started services for the intent and reads the
 * TaskManagerTask extra out of it.
 */
package com.welrabex.videoderbeta.utils;

import android.app.Application;
import android.content.Intent;

import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.services.TaskManagerService;
import com.welrabex.videoderbeta.taskmanager.TaskDbExecutor;
import com.welrabex.videoderbeta.taskmanager.TaskManagerTask;
import com.welrabex.videoderbeta.taskmanager.model.DownloadState;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.download.GeneralDownload;
import com.welrabex.videoderbeta.taskmanager.model.error.DownloadError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Back on the network, downloads cut by its loss are handed to the task service again; paused ones stay. */
@RunWith(RobolectricTestRunner.class)
public class AutoResumeHelperTest {

    /**
     * Builds a download task with the given error, marks it GENERAL_DOWNLOAD_INTERRUPTED and saves
     * it at once, so the helper finds it in the database when it runs.
     */
    private static VideoderTask interrupted(String name, DownloadError error) {
        VideoderTask task = new VideoderTask(new GeneralDownload("http://127.0.0.1/media/" + name, name, "mp4", "/sdcard/Download", 1, null, error));
        task.setDetailedState(DownloadState.GENERAL_DOWNLOAD_INTERRUPTED);
        TaskDbExecutor.getInstance().saveNow(task);
        return task;
    }

    /** The intent the helper sends to TaskManagerService within 2 s, or null. */
    private static Intent resume(Application app) throws InterruptedException {
        // Clearing first means the loop sees only services started by this call.
        shadowOf(app).clearStartedServices();
        new AutoResumeHelper(app).resumeTasks();
        // Polls 40 times at 50 ms each, which is about 2 s, because the helper may send the intent
        // from another thread.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            Intent started = shadowOf(app).getNextStartedService();
            // Other services may start too; only an intent for TaskManagerService counts.
            if (started != null && started.getComponent().getClassName().equals(TaskManagerService.class.getName())) return started;
        }
        return null;
    }

    @Test
    public void resumesOnlyTasksCutByTheNetwork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VideoderTask cut = interrupted("cut", DownloadError.NO_INTERNET);
        VideoderTask paused = interrupted("paused", DownloadError.DOWNLOAD_PAUSED);

        // With the setting at 0 nothing is sent, even though a network-cut task exists.
        AppPreferences.setAutoResumeDownloads(0);
        assertNull(resume(app));

        AppPreferences.setAutoResumeDownloads(1);
        // The task list travels as a parcelable TaskManagerTask under this extra key.
        TaskManagerTask sent = resume(app).getParcelableExtra("com.videoder.extrataskmanagertask");
        List<String> ids = new ArrayList<>();
        for (VideoderTask task : sent.getTasks()) ids.add(task.getVideoderTaskId());
        // The NO_INTERNET task is resent and the DOWNLOAD_PAUSED task is left alone.
        assertTrue(ids.contains(cut.getVideoderTaskId()) && !ids.contains(paused.getVideoderTaskId()));
    }
}
