/*
 * Tests TaskRepairTask on rows stored in an older shape. The first test saves an interrupted
 * download whose format has no media id, along with its chunked DownloadTask record and a part
 * file under .data/<download id>. After the repair, the reloaded task must carry the media's id,
 * and both the record and the part file must sit under a new download id. The second test saves a
 * format that has a media id but no tag. It checks that the repair tags it while leaving a single
 * FormatInfos row for that media. Both tests seed data through the app's own stores and read the
 * results back through TaskLoader.
 */
package com.welrabex.videoderbeta.appinit;

import com.telvatec.database.TaskStore;
import com.telvatec.model.DownloadTask;
import com.welrabex.videoderbeta.taskmanager.TaskDbExecutor;
import com.welrabex.videoderbeta.taskmanager.database.TaskLoader;
import com.welrabex.videoderbeta.taskmanager.database.VideoderTaskDatabaseHelper;
import com.welrabex.videoderbeta.taskmanager.model.DownloadState;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.download.HackedDownload;

import minelio.norderia.com.internal.model.FormatInfo;
import minelio.norderia.com.internal.model.Media;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** At start, rows of older versions get their format's media id, and their chunked download record follows them. */
@RunWith(RobolectricTestRunner.class)
public class TaskRepairTaskTest {

    @Test
    public void rebuildsOldRowAndMovesItsDownloadRecord() throws Exception {
        // The files dir serves both as the download location and as the root of the .data chunk
        // folder.
        String dir = RuntimeEnvironment.getApplication().getFilesDir().getPath();
        Media media = new Media("clip1", "http://127.0.0.1/site/watch?v=clip1", "loopback", "Clip");
        // The JSON has no mediaId key, the older shape the repair must fill in from the media.
        FormatInfo old = new FormatInfo(new JSONObject().put("formatInfoId", "18").put("extension", "mp4")
                .put("hasVideoStream", true).put("videoWidth", 640).put("videoHeight", 360).put("hasAudioStream", true).put("audioCodec", "aac"));
        HackedDownload download = new HackedDownload(media, old, null, "http://127.0.0.1/media/video.mp4", null, 10, dir, "Repair", 1, null, null);
        VideoderTask task = new VideoderTask(download);
        task.setDetailedState(DownloadState.SIMPLE_HACKED_DOWNLOAD_INTERRUPTED);
        TaskDbExecutor.getInstance().saveNow(task);
        TaskStore store = new TaskStore();
        // The chunked record is keyed by the same hacked download id, so the repair has to carry
        // it to the new id.
        store.saveTask(new DownloadTask(download.getDownloadLink(), null, dir, "Repair", "mp4", download.getHackedDownloadId(), true, 1));
        // One empty part0 file is enough to show that the chunk folder moves with the record.
        File oldData = new File(dir, ".data/" + download.getHackedDownloadId());
        oldData.mkdirs();
        new File(oldData, "part0").createNewFile();

        new TaskRepairTask(RuntimeEnvironment.getApplication()).executeSync();

        HackedDownload repaired = null;
        for (VideoderTask t : new TaskLoader().loadTasks(true)) {
            if (t.getSimpleHackedDownload() != null && t.getSimpleHackedDownload().getFileName().equals("Repair")) {
                // Only one task with the file name "Repair" may exist, so the repair must replace
                // the row rather than add a second one.
                assertNull(repaired);
                repaired = t.getSimpleHackedDownload();
            }
        }
        // If no task matched, repaired is still null and this line fails with a
        // NullPointerException.
        assertEquals(media.getMediaId(), repaired.getFormatInfo().getMediaId());
        assertNull(store.loadTask(download.getHackedDownloadId()));
        assertNotNull(store.loadTask(repaired.getHackedDownloadId()));
        // The record has left the old id and exists under a new id that differs from it, so a
        // fresh id was issued.
        assertFalse(repaired.getHackedDownloadId().equals(download.getHackedDownloadId()));
        assertTrue(new File(dir, ".data/" + repaired.getHackedDownloadId() + "/part0").isFile());
    }

    /** A stored format without a signature gets one in the row its download uses; no second row is written. */
    @Test
    public void signsTheFormatRowTheDownloadUses() throws Exception {
        String dir = RuntimeEnvironment.getApplication().getFilesDir().getPath();
        Media media = new Media("clip2", "http://127.0.0.1/site/watch?v=clip2", "loopback", "Clip");
        // This time mediaId is present and the tag key is absent, so the repair has only the tag
        // to add.
        FormatInfo unsigned = new FormatInfo(new JSONObject().put("formatInfoId", "old-row").put("mediaId", media.getMediaId())
                .put("extension", "mp4").put("hasVideoStream", true).put("videoWidth", 640).put("videoHeight", 360));
        VideoderTask task = new VideoderTask(new HackedDownload(media, unsigned, null, "http://127.0.0.1/media/video.mp4", null, 10, dir, "Sign", 1, null, null));
        task.setDetailedState(DownloadState.SIMPLE_HACKED_DOWNLOAD_INTERRUPTED);
        TaskDbExecutor.getInstance().saveNow(task);

        new TaskRepairTask(RuntimeEnvironment.getApplication()).executeSync();

        android.database.Cursor rows = VideoderTaskDatabaseHelper.getInstance().getReadableDatabase().rawQuery("SELECT format_tag FROM FormatInfos WHERE media_id = ?", new String[]{media.getMediaId()});
        // Exactly one row for the media shows that the tag went into the existing row instead of a
        // new one.
        assertEquals(1, rows.getCount());
        rows.close();
        FormatInfo signed = null;
        for (VideoderTask t : new TaskLoader().loadTasks(true)) {
            // Matching on the task id relies on that id surviving the repair, unlike the download
            // id in the first test.
            if (t.getVideoderTaskId().equals(task.getVideoderTaskId())) signed = t.getSimpleHackedDownload().getFormatInfo();
        }
        assertFalse(signed.getTag().isEmpty());
        assertEquals(media.getMediaId(), signed.getMediaId());
    }
}
