/*
 * Builds a one-second tagged MP3 with the host's ffmpeg, rewrites its title, artist and album
 * through MetadataSetTask, and reads the tags back from the same file with MetadataReadTask. The
 * write is started asynchronously and the test polls for its response, while the read runs
 * synchronously on the test thread. The read comes only after the response arrives, since both
 * work on the same file.
 */
package com.welrabex.videoderbeta.metadataeditor.task_runner;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import android_file.io.LocalFile;

import com.synovel.task.FfmpegTaskTest;
import com.synovel.task.metadata.Metadata;
import com.synovel.task.metadata.MetadataReadTask;

import minelio.norderia.com.internal.libs.response.AsyncOperation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tag editor's write task: ffmpeg rewrites the tags off the main thread, the answer comes on it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MetadataSetTaskTest {

    @Test
    public void writesTagsAndAnswersOnTheMainLooper() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalFile ffmpeg = FfmpegTaskTest.installFfmpeg(app);
        LocalFile song = new LocalFile(app.getDir("music", Context.MODE_PRIVATE), "song.mp3");
        // The lavfi sine source produces a one-second tone, -y overwrites any earlier song.mp3,
        // and the Old title gives the write something to replace. A non-zero exit stops the test
        // at the next assert.
        Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi",
                "-i", "sine=duration=1", "-metadata", "title=Old", song.getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());

        Metadata tags = new Metadata.Builder(song).setTitle("Harbour").setArtist("Gulls").setAlbum("Coast").build();
        final AtomicReference<MetadataSetTaskResponse> answer = new AtomicReference<>();
        MetadataSetTask task = new MetadataSetTask(app, tags, false, ffmpeg,
                new AsyncOperation.ResponseCallback<MetadataSetTaskResponse>() {
                    @Override
                    public void onResponse(MetadataSetTaskResponse response) {
                        // Fails inside the callback if the response is delivered on any thread
                        // other than the main looper's.
                        assertTrue(Looper.myLooper() == Looper.getMainLooper());
                        answer.set(response);
                    }
                }, null);
        task.start();
        // Polls for at most 200 rounds of 100 ms, about 20 seconds. Idling the main looper each
        // round runs whatever the task posted there; without it, answer would stay null.
        for (int i = 0; i < 200 && answer.get() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If no response came within the wait, answer.get() is null and this line throws instead
        // of asserting.
        assertTrue(answer.get().isSuccess());

        MetadataReadTask read = new MetadataReadTask(app, ffmpeg, song, null, null);
        read.run();
        assertEquals("Harbour", read.getMetadata().getTitle());
        assertEquals("Gulls", read.getMetadata().getArtist());
        assertEquals("Coast", read.getMetadata().getAlbum());
    }
}
