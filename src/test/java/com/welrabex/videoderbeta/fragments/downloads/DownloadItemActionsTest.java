package com.welrabex.videoderbeta.fragments.downloads;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.taskmanager.TaskDbExecutor;
import com.welrabex.videoderbeta.taskmanager.TaskManagerTest;
import com.welrabex.videoderbeta.taskmanager.model.DownloadState;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.download.HackedDownload;

import minelio.norderia.com.internal.model.FormatInfo;
import minelio.norderia.com.internal.model.Media;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rename and delete options of a finished download change its file and its stored row. */
@RunWith(RobolectricTestRunner.class)
public class DownloadItemActionsTest {

    /** Confirms the latest dialog, after typing the name when one is asked for. */
    private static void confirm(String name) {
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        if (name != null) ((EditText) dialog.findViewById(R.id.file_name)).setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static void await(File file, boolean exists) throws InterruptedException {
        for (int i = 0; i < 100 && file.exists() != exists; i++) Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void renameMovesTheFileAndDeleteRemovesFileAndRow() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        File dir = activity.getDir("downloads", 0);
        Files.write(new File(dir, "Clip.mp4").toPath(), new byte[]{1, 2, 3});
        Media media = new Media("clip1", "http://127.0.0.1/site/watch?v=clip1", "loopback", "Clip");
        FormatInfo format = new FormatInfo(new JSONObject().put("formatInfoId", "18").put("mediaId", media.getMediaId()).put("extension", "mp4").put("hasVideoStream", true));
        VideoderTask task = new VideoderTask(new HackedDownload(media, format, null, "http://127.0.0.1/media/progressive.mp4", null, 3, dir.getPath(), "Clip", 1, null, null));
        task.setDetailedState(DownloadState.SIMPLE_HACKED_DOWNLOAD_COMPLETE);
        TaskDbExecutor.getInstance().saveNow(task);
        DownloadItemActions actions = DownloadItemActions.getInstance();

        actions.showOptions(activity, task, false);
        shadowOf(Looper.getMainLooper()).idle();
        actions.onOptionSelected(24, activity);
        confirm("Holiday");
        File renamed = new File(dir, "Holiday.mp4");
        await(renamed, true);
        assertTrue(renamed.isFile() && !new File(dir, "Clip.mp4").exists());
        assertEquals("Holiday", TaskManagerTest.stored(task.getVideoderTaskId()).getSimpleHackedDownload().getFileName());

        actions.showOptions(activity, task, false);
        shadowOf(Looper.getMainLooper()).idle();
        actions.onOptionSelected(11, activity);
        confirm(null);
        await(renamed, false);
        assertFalse(renamed.exists());
        assertNull(TaskManagerTest.stored(task.getVideoderTaskId()));
    }
}
