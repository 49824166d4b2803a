/*
 * Checks the notifications that DownloadNotifier posts from a Robolectric-created
 * TaskManagerService, read back through the shadow notification manager. A completed download
 * posts one whose title is the file name, whose sub text is the completion string and whose
 * content intent carries a downloads deep link with the task id. An interrupted download posts
 * nothing when its last error is DOWNLOAD_PAUSED, and posts one pointing at the interrupted page
 * when the error is NO_INTERNET.
 */
package com.welrabex.videoderbeta.taskmanager.completion;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.services.TaskManagerService;
import com.welrabex.videoderbeta.taskmanager.model.DownloadState;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.download.GeneralDownload;
import com.welrabex.videoderbeta.taskmanager.model.error.DownloadError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Finished and failed downloads post a notification that opens the downloads page of the task. */
@RunWith(RobolectricTestRunner.class)
public class DownloadNotifierTest {

    /**
     * Flattens the first notification into title, sub text and the data URI of the intent its
     * content PendingIntent wraps, joined by " | ", so one assertEquals covers all three.
     */
    private static String shown(ShadowNotificationManager manager) {
        Notification n = manager.getAllNotifications().get(0);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        return n.extras.getString(Notification.EXTRA_TITLE) + " | " + n.extras.getString(Notification.EXTRA_SUB_TEXT) + " | " + open.getData();
    }

    @Test
    public void postsCompleteAndInterruptedButNotPaused() {
        TaskManagerService service = Robolectric.setupService(TaskManagerService.class);
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager manager = shadowOf(notifications);
        // The URL is never fetched; only the name clip and the task id reach the notification.
        VideoderTask task = new VideoderTask(new GeneralDownload("http://127.0.0.1/media/a.mp4", "clip", "mp4", "/sdcard/Download", 1, null, null));
        String id = task.getVideoderTaskId();

        task.setDetailedState(DownloadState.GENERAL_DOWNLOAD_COMPLETE);
        DownloadNotifier.getInstance().showCompleteNotification(service, task);
        assertEquals(1, manager.size());
        assertEquals("clip | " + service.getString(R.string.download_complete) + " | videoder://downloads?page=completed&open_detail=1&task_id=" + id, shown(manager));

        // Cancelling first makes the zero count below belong to the paused case alone.
        notifications.cancelAll();
        task.setDetailedState(DownloadState.GENERAL_DOWNLOAD_INTERRUPTED);
        task.getGeneralDownload().setLastGeneralDownloadError(DownloadError.DOWNLOAD_PAUSED);
        DownloadNotifier.getInstance().showInterruptedNotification(service, task);
        assertEquals(0, manager.size());

        // The same task with NO_INTERNET posts again; shown reads index 0, which is this
        // notification because the paused case posted none.
        task.getGeneralDownload().setLastGeneralDownloadError(DownloadError.NO_INTERNET);
        DownloadNotifier.getInstance().showInterruptedNotification(service, task);
        assertEquals("clip | " + service.getString(R.string.download_interrupted) + " | videoder://downloads?page=interrupted&open_detail=1&task_id=" + id, shown(manager));
    }
}
