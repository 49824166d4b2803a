/*
 * Exercises the chunked downloader against a local server that serves a progressive mp4 with byte
 * ranges. setUp fetches the whole file once with OkHttp so that the tests can compare against the
 * exact bytes, then initialises the downloader and rebinds its database helper. One test stores a
 * half-finished task through TaskStore and checks that a new task with the same id fetches only
 * the missing chunk; the other checks that a missing file ends in an error.
 * com.telvatec.model.DownloadTask is written out in full because the runner under test in this
 * package is also named DownloadTask.
 */
package com.telvatec.main;

import android.app.Application;
import android.content.Context;

import com.telvatec.database.FastDownloaderDatabaseHelper;
import com.telvatec.database.TaskStore;
import com.telvatec.model.FileChunk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.server.LoopbackServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The chunked downloader against the loopback server, which serves files with byte ranges. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadTaskTest {

    private LoopbackServer server;
    private String url;
    private byte[] served;
    private Application app;
    private String dir;

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
        url = server.start() + "/media/progressive.mp4";
        served = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
        app = RuntimeEnvironment.getApplication();
        FastDownloader.init(app, null);
        // the helper is a process-wide singleton: bind it to this test's application
        FastDownloaderDatabaseHelper.reinit(app);
        dir = app.getDir("downloads", Context.MODE_PRIVATE).getPath();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A stored task whose first chunk is done and second not begun: only the second is fetched. */
    @Test
    public void resumesStoredChunksAndKeepsWhatIsOnDisk() throws Exception {
        // The file is split at half: for 1001 bytes, half is 500, so the first chunk covers bytes
        // 0 to 499 and the second covers 500 to 1000.
        int half = served.length / 2;
        com.telvatec.model.DownloadTask stored = new com.telvatec.model.DownloadTask(url, null, dir, "clip", "mp4", "t2", true, 4);
        stored.setTotalSize(served.length);
        stored.setPaused(true);
        FileChunk first = new FileChunk("t2", dir, "a", "clip.vddl", 0, half - 1);
        // Setting current to the chunk's last byte marks the first chunk as fully downloaded.
        first.setCurrent(half - 1);
        stored.addChunk(first);
        stored.addChunk(new FileChunk("t2", dir, "b", "clip.vddl", half, served.length - 1));
        new TaskStore().saveTask(stored);
        // the stored task comes back in its range mode
        assertTrue(new TaskStore().loadTask("t2").isPaused());
        // the finished half on disk is marked with zeros, so a refetch of it would show
        Files.write(new File(dir, "clip.vddl").toPath(), new byte[half]);

        // A new task object with the same id t2 picks up the stored chunks; the zeros written into
        // clip.vddl turning up in clip.mp4 show that the partial file becomes the final file and
        // that its first half was not fetched again.
        Listener listener = run(new com.telvatec.model.DownloadTask(url, null, dir, "clip", "mp4", "t2", true, 4));
        assertNull(listener.error);
        byte[] file = Files.readAllBytes(new File(dir, "clip.mp4").toPath());
        assertArrayEquals(new byte[half], Arrays.copyOf(file, half));
        assertArrayEquals(Arrays.copyOfRange(served, half, served.length), Arrays.copyOfRange(file, half, file.length));
    }

    @Test
    public void missingFileEndsInAnError() throws Exception {
        // The .gone suffix names a path the server does not serve, and this task has no id.
        Listener listener = run(new com.telvatec.model.DownloadTask(url + ".gone", null, dir, "gone", "mp4", null, true, 4));
        assertTrue(listener.error.getMessage().contains("unsuccessful"));
        assertNull(listener.done);
    }

    /**
     * Starts the download and waits up to 30 seconds for it to complete or fail; a timeout fails
     * the test.
     */
    private Listener run(com.telvatec.model.DownloadTask task) throws InterruptedException {
        Listener listener = new Listener();
        DownloadTask.start(task, 1f, new NetworkTypeFilter(1), app, listener);
        assertTrue(listener.finished.await(30, TimeUnit.SECONDS));
        return listener;
    }

    /**
     * Captures whichever of onError or onComplete comes first and releases the latch, so run can
     * return once the task ends either way.
     */
    private static class Listener implements DownloadTask.DownloadListener {
        final CountDownLatch finished = new CountDownLatch(1);
        volatile Throwable error;
        volatile com.telvatec.model.DownloadTask done;

        @Override
        public void onStart(com.telvatec.model.DownloadTask downloadInfo) {
        }

        @Override
        public void onError(Throwable error) {
            this.error = error;
            finished.countDown();
        }

        @Override
        public void onProgress(com.telvatec.model.DownloadTask downloadInfo) {
        }

        @Override
        public void onComplete(com.telvatec.model.DownloadTask downloadInfo) {
            done = downloadInfo;
            finished.countDown();
        }
    }
}
