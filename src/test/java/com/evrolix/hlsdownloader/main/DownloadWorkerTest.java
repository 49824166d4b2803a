/*
 * Runs the HLS download worker against a local server and checks how a download ends when the
 * playlist is missing or the connection is cut during a segment. Each test starts a fresh server
 * in setUp, builds a DownloadItem under the app's private downloads folder, starts the worker with
 * a Listener and blocks on that listener's latch until onError or onComplete fires. In both tests
 * done must stay null, since neither run may report a finished download. The server is stopped
 * after each test.
 */
package com.evrolix.hlsdownloader.main;

import android.app.Application;
import android.content.Context;

import com.evrolix.hlsdownloader.database.DownloadDatabaseHelper;
import com.evrolix.hlsdownloader.model.DownloadItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.LoopbackServer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The HLS downloader against the loopback server's playlist, whose second segment is AES-128
 * encrypted (the decryptor's AES/CBC/PKCS7Padding comes from the providers Robolectric installs).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadWorkerTest {

    private LoopbackServer server;
    private String base;
    private Application app;
    private String dir;

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
        // start returns the base address that every playlist URL in the tests is built on, so the
        // server must be running before any item is made.
        base = server.start();
        app = RuntimeEnvironment.getApplication();
        HlsDownloader.init(app, null);
        // the helper is a process-wide singleton: bind it to this test's application
        DownloadDatabaseHelper.reset(app);
        dir = app.getDir("downloads", Context.MODE_PRIVATE).getPath();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void missingPlaylistEndsInAnError() throws Exception {
        Listener listener = run(new DownloadItem(base + "/media/hls/none.m3u8", null, 0, 0, dir, "none", "ts", null));
        assertTrue(listener.error instanceof IOException);
        assertNull(listener.done);
    }

    /** The connection drops during the first segment of the short playlist: the download ends in an error, not complete with data missing. */
    @Test
    public void segmentLostNearTheEndEndsInAnError() throws Exception {
        // The first progress report stops the server, so the rest of the fetch meets a closed
        // connection; because the latch also counts down on an error, done staying null after the
        // await shows the run ended through onError.
        Listener listener = new Listener() {
            @Override
            public void onProgress(DownloadItem task) {
                server.stop();
            }
        };
        DownloadWorker.start(new DownloadItem(base + "/media/hls/playlist.m3u8", null, 0, 0, dir, "cut", "ts", null), new NetworkConditions(1), app, listener);
        assertTrue(listener.finished.await(30, TimeUnit.SECONDS));
        assertNull(listener.done);
    }

    /**
     * Starts the worker and waits up to 30 seconds for either callback; a false from await fails
     * the test instead of letting it hang.
     */
    private Listener run(DownloadItem item) throws InterruptedException {
        Listener listener = new Listener();
        DownloadWorker.start(item, new NetworkConditions(1), app, listener);
        assertTrue(listener.finished.await(30, TimeUnit.SECONDS));
        return listener;
    }

    /**
     * Records how the worker ended and releases the latch; the fields are volatile because the
     * test thread reads them after the await while the worker may call back from another thread.
     */
    private static class Listener implements DownloadWorker.DownloadListener {
        final CountDownLatch finished = new CountDownLatch(1);
        volatile Throwable error;
        volatile DownloadItem done;

        @Override
        public void onStart(DownloadItem task) {
        }

        @Override
        public void onError(Throwable throwable) {
            error = throwable;
            finished.countDown();
        }

        @Override
        public void onProgress(DownloadItem task) {
        }

        @Override
        public void onComplete(DownloadItem task) {
            done = task;
            finished.countDown();
        }
    }
}
