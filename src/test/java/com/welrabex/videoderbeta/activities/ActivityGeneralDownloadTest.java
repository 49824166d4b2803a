/*
 * Opens ActivityGeneralDownload with a view intent for a file served by a LoopbackSite and works
 * its name dialog. A file the suggested name will collide with is created first. An invalid name
 * is then submitted and must start nothing, and a taken name is submitted to check the numbered
 * name on the queued GeneralDownload.
 */
package com.welrabex.videoderbeta.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.extractor.LoopbackSite;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.download.GeneralDownload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J18: a shared plain file link opens the general download dialog; a name without a base is refused,
 * a taken name gets a number, and the confirmed download is queued to the task manager.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityGeneralDownloadTest {

    @Test
    public void sharedFileLinkIsQueuedUnderAFreeName() throws Exception {
        // Serves the media files and records what is sent to the task manager; it is stopped once
        // the queued task has been read.
        LoopbackSite site = new LoopbackSite();
        String link = site.base + "/media/progressive.mp4";
        File folder = new File(AppPreferences.getDefaultDownloadLocation());
        // Pre-creates Clip.mp4 in the default download folder so the later name collides; mkdirs
        // covers a folder that does not exist yet.
        assertTrue((folder.isDirectory() || folder.mkdirs()) && new File(folder, "Clip.mp4").createNewFile());
        ActivityGeneralDownload activity = Robolectric.buildActivity(ActivityGeneralDownload.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.getCustomView().findViewById(R.id.file_name_input);
        // The suggested name is the last path segment of the shared link.
        assertEquals("progressive.mp4", name.getText().toString());

        // An extension with nothing before it is refused.
        name.setText(".mp4");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        // A null start means nothing reached the task manager.
        assertNull(LoopbackSite.nextTaskManagerStart());

        // Differs from the existing Clip.mp4 only in the case of its extension; the expected
        // Clip(1).mp4 shows the extension is lower-cased and the taken name gets (1).
        name.setText("Clip.MP4");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        // The activity reports RESULT_OK once the download is queued.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Read before the site stops, since the site holds the queue.
        VideoderTask queued = LoopbackSite.queue().get(0);
        site.stop();
        GeneralDownload download = queued.getGeneralDownload();
        assertEquals(link, download.getDownloadLink());
        // The download keeps name and extension apart, so they are joined with a dot to compare.
        assertEquals("Clip(1).mp4", download.getFileName() + "." + download.getFileExtension());
    }
}
