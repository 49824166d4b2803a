/*
 * Fills a PreferredDownloadManager with three one-tap picks in m4a, then adds the first media
 * again to take it back out. It switches the preferred format to mp3 and confirms DownloadDialog
 * with the remaining picks. A named listener records each notification the manager sends, and the
 * dialog's queued tasks are read through LoopbackSite before its server is stopped.
 */
package com.welrabex.videoderbeta.selection;

import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welrabex.videoderbeta.base.NamedCallback;
import com.welrabex.videoderbeta.download.DownloadDialog;
import com.welrabex.videoderbeta.extractor.LoopbackSite;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.download.DownloadFormat;
import com.welrabex.videoderbeta.taskmanager.model.download.PreferredDownload;

import minelio.norderia.com.internal.model.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J17: one-tap picks toggle in the selection, a new preferred format rewrites every pick, and the
 * download dialog queues the picks as preferred downloads (the stream is chosen later).
 */
@RunWith(RobolectricTestRunner.class)
public class PreferredDownloadManagerTest {

    @Test
    public void picksToggleTakeTheNewFormatAndAreQueued() throws Exception {
        LoopbackSite site = new LoopbackSite();
        final List<Object> notified = new ArrayList<>();
        PreferredDownloadManager selection = new PreferredDownloadManager();
        // Collects every object the manager passes to its listeners, so the test can count change
        // notifications.
        selection.addListener(new NamedCallback() {
            @Override
            public void onResult(Object object) {
                notified.add(object);
            }

            @Override
            public String getName() {
                return "bubble";
            }
        });
        String folder = AppPreferences.getDefaultDownloadLocation();
        Media sunrise = new Media("sunrise01", site.base + "/site/watch?v=sunrise01");
        // Each addIfAbsent with a media id not yet in the selection returns true.
        assertTrue(selection.addIfAbsent(new PreferredDownload(sunrise, DownloadFormat.m4a, true, folder, 1, null), true));
        assertTrue(selection.addIfAbsent(new PreferredDownload(new Media("ferry02", site.base + "/site/watch?v=ferry02"),
                DownloadFormat.m4a, true, folder, 1, null), true));
        assertTrue(selection.addIfAbsent(new PreferredDownload(new Media("tone03", site.base + "/site/watch?v=tone03"),
                DownloadFormat.m4a, true, folder, 1, null), true));
        // Same media id as the first pick but a different format: addIfAbsent returns false. As
        // the asserts below show, the pick is dropped rather than replaced.
        assertFalse(selection.addIfAbsent(new PreferredDownload(sunrise, DownloadFormat._720p, true, folder, 1, null), true));
        selection.setPreferredType(DownloadFormat.mp3);
        // Four addIfAbsent calls and one setPreferredType must produce exactly five notifications
        // in total.
        assertEquals(5, notified.size());
        assertFalse(selection.containsDownloadId(sunrise.getMediaId()));

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The dialog receives the manager's downloads, now only ferry02 and tone03. Clicking the
        // positive button confirms it.
        new DownloadDialog().show(selection.getDownloads(), activity, null);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        List<VideoderTask> queued = LoopbackSite.queue();
        site.stop();
        // Two tasks, one for each pick left. Each is a preferred download carrying mp3, so
        // setPreferredType rewrote the picks made in m4a.
        assertEquals(2, queued.size());
        for (VideoderTask task : queued) {
            assertEquals(VideoderTask.TaskType.PREFERRED_HACKED_DOWNLOAD, task.getType());
            assertEquals(DownloadFormat.mp3, task.getPreferredDownload().getPreferredType());
        }
    }
}
