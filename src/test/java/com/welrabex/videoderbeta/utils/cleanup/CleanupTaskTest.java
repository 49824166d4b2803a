/*
 * Checks that CleanupTask deletes chunk folders under the download location's .data directory that
 * no saved download uses, and keeps the ones a saved task lists. A real DownloadTask with one
 * FileChunk is saved through TaskStore, and a second folder has no task. After a forced run the
 * test waits for the orphan to go and checks that the kept file survives. A second unforced start
 * right away must return false. The second test renames the task table so the store can't be read,
 * and checks that no chunk is deleted then.
 */
package com.welrabex.videoderbeta.utils.cleanup;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.telvatec.database.FastDownloaderDatabaseHelper;
import com.telvatec.database.TaskStore;
import com.telvatec.model.DownloadTask;
import com.telvatec.model.FileChunk;
import com.welrabex.videoderbeta.main.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The sweep deletes chunk files no download refers to, keeps the ones a download still uses, and runs once per two hours. */
@RunWith(RobolectricTestRunner.class)
public class CleanupTaskTest {

    @Test
    public void deletesOrphanChunksOnlyAndThrottles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Chunk folders live under the default download location in ".data", one subfolder per
        // task id.
        String data = AppPreferences.getDefaultDownloadLocation() + "/.data";
        File orphan = new File(data + "/gone/chunk0");
        File kept = new File(data + "/live/chunk0");
        orphan.getParentFile().mkdirs();
        kept.getParentFile().mkdirs();
        assertTrue(orphan.createNewFile() && kept.createNewFile());
        // The task id "live" matches the kept folder's name and the chunk's first field.
        DownloadTask live = new DownloadTask("http://127.0.0.1/media/video.mp4", null, AppPreferences.getDefaultDownloadLocation(), "video", "mp4", "live", true, 1);
        ArrayList<FileChunk> chunks = new ArrayList<>();
        // The chunk points at the kept file's folder, and that reference is what protects it.
        chunks.add(new FileChunk("live", kept.getParent(), "0", "chunk0", 0, 99));
        live.setChunks(chunks);
        new TaskStore().saveTask(live);

        // A forced start returns true and the sweep runs off the test thread.
        assertTrue(CleanupTask.start(true, app));
        // Waits up to 100 × 50 ms for the orphan to go, then 300 ms more so a sweep that wrongly
        // reached the kept file would have had time to finish.
        for (int i = 0; i < 100 && orphan.exists(); i++) Thread.sleep(50);
        Thread.sleep(300);
        assertFalse(orphan.exists());
        assertTrue(kept.exists());
        // An unforced start straight after a run is refused.
        assertFalse(CleanupTask.start(false, app));
    }

    /** A download store that can't be read keeps the chunk files: their downloads may still be live. */
    @Test
    public void unreadableStoreKeepsChunks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File chunk = new File(AppPreferences.getDefaultDownloadLocation() + "/.data/live/chunk0");
        chunk.getParentFile().mkdirs();
        assertTrue(chunk.createNewFile());
        // Loading once makes the helper create the database and its table, so the rename below has
        // a table to act on.
        new TaskStore().loadAllTasks();
        // Flags 0 open the database read-write.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(FastDownloaderDatabaseHelper.DB_NAME).getPath(), null, 0);
        // With the table renamed, the store fails to read any tasks at all.
        db.execSQL("ALTER TABLE fast_downloader_tasks RENAME TO unreadable");
        db.close();

        assertTrue(CleanupTask.start(true, app));
        // There is nothing to wait for here, so a fixed 1.5 s gives the sweep time to run.
        Thread.sleep(1500);
        assertTrue(chunk.exists());
    }
}
