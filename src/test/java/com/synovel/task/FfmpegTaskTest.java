/*
 * Runs the app's ffmpeg task classes against a real ffmpeg binary copied into the app's ffmpeg
 * location. Before each test a two-second 440 Hz tone is generated as tone.wav in the app's
 * private media folder. The tests feed that tone to the conversion and metadata tasks, record the
 * listener callbacks as a space-joined string of names, and check the error type, the output or
 * the parsed progress. One test swaps in a context with a second external files folder to route
 * output through a card folder, rebinding LocalFile to the application afterwards.
 */
package com.synovel.task;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import android_file.io.LocalFile;

import com.synovel.core.ConversionError;
import com.synovel.core.ConversionInput;
import com.synovel.core.ConversionResult;
import com.synovel.task.audio.AudioConvertTask;
import com.synovel.task.audio.AudioOptions;
import com.synovel.task.metadata.MetadataReadTask;
import com.synovel.task.stream_info.StreamInfoReader;
import com.welrabex.videoderbeta.taskmanager.ffmpeg.FfmpegHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** ffmpeg task wrappers run Debian's ffmpeg, installed where the app installs its own. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FfmpegTaskTest {

    private Application app;
    private LocalFile ffmpeg;
    private String dir;

    @Before
    public void installFfmpegAndMakeTone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ffmpeg = installFfmpeg(app);
        dir = app.getDir("media", Context.MODE_PRIVATE).getPath();
        make("sine=frequency=440:duration=2", "tone.wav");
    }

    /** Makes a test file with Debian's ffmpeg from a lavfi source. */
    private void make(String source, String name) throws Exception {
        // -y overwrites an earlier file of the same name and inheritIO sends ffmpeg's errors to
        // the test output; a non-zero exit fails setup before any task runs.
        Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi",
                "-i", source, dir + "/" + name).inheritIO().start();
        assertEquals(0, p.waitFor());
    }

    /**
     * Copies Debian's ffmpeg to where the app installs and runs its own, without the execute bit:
     * the task sets that itself, as after the app's own install.
     */
    public static LocalFile installFfmpeg(Context context) throws Exception {
        LocalFile installed = FfmpegHelper.getFfmpegDir(context);
        // REPLACE_EXISTING lets the copy run before every test, over the binary that an earlier
        // test left in place.
        Files.copy(new File("/usr/bin/ffmpeg").toPath(), installed.getFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
        installed.getFile().setExecutable(false);
        return installed;
    }

    @Test
    public void missingBinaryAndFailingRunReportTheirErrors() {
        Events events = new Events();
        // The binary path names a file that does not exist, so the reader reports only an error,
        // with no start before it.
        StreamInfoReader noBinary = new StreamInfoReader(app, new LocalFile(dir, "none"), new LocalFile(dir, "tone.wav"), events, null);
        noBinary.run();
        assertEquals("error", events.toString());
        assertEquals(ConversionError.ErrorType.ffmpeg_binary_not_available, noBinary.getResult().getType());

        events = new Events();
        // Here the binary exists but the input file does not, so the task starts, ffmpeg exits
        // with a failure code and the result becomes a process error.
        AudioOptions options = new AudioOptions(new ConversionInput(dir, "missing", "wav", null),
                new ConversionInput(dir, "out", "m4a", null), new AudioOptions.AacOptions(96));
        AudioConvertTask task = new AudioConvertTask(app, options, ffmpeg, true, events, null);
        task.run();
        assertEquals("start error", events.toString());
        assertEquals(ConversionError.ErrorType.process_error, task.getResult().getType());
        assertTrue(task.getResult().getMessage().contains("non zero"));
    }

    /** On a card the output is made in the app's folder there and copied; a failed copy is an error. */
    @Test
    public void failedCopyToTheCardIsAnError() {
        final File card = new File(dir, "card");
        // getApplicationContext returns the wrapper itself, so code that asks for the application
        // context still sees the overridden folders, the second of which lies under the card
        // folder.
        Context withCard = new ContextWrapper(app) {
            @Override
            public File[] getExternalFilesDirs(String type) {
                return new File[]{app.getExternalFilesDir(type), new File(card, "Android/data/files")};
            }

            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
        LocalFile.init(withCard);
        assertTrue(new File(card, "Music/out.m4a").mkdirs()); // a folder holds the output's name
        Events events = new Events();
        new AudioConvertTask(withCard, new AudioOptions(new ConversionInput(dir, "tone", "wav", null),
                new ConversionInput(card + "/Music", "out", "m4a", null), new AudioOptions.AacOptions(96)), ffmpeg, true, events, null).run();
        // LocalFile is bound back to the application before the assertion, so a failing check does
        // not leave later tests using the card context.
        LocalFile.init(app);
        assertEquals("start error", events.toString());
    }

    /** A song's embedded cover is read even though the song has an audio stream. */
    @Test
    public void readsTheCoverOfASong() throws Exception {
        // Builds an mp3 from the tone's audio plus a single 32x32 PNG frame marked as an attached
        // picture, which is how an embedded cover is stored.
        Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-y", "-loglevel", "error", "-i", dir + "/tone.wav",
                "-f", "lavfi", "-i", "color=red:s=32x32:d=1", "-map", "0", "-map", "1", "-frames:v", "1",
                "-c:v", "png", "-disposition:v", "attached_pic", dir + "/song.mp3").inheritIO().start();
        assertEquals(0, p.waitFor());
        MetadataReadTask read = new MetadataReadTask(app, ffmpeg, new LocalFile(dir, "song.mp3"), null, null);
        read.run();
        // The width matches the 32x32 size given to the color source above.
        assertEquals(32, read.getMetadata().getCover().getWidth());
    }

    /** The end of a stream (a null line) keeps the progress that ffmpeg's lines gave. */
    @Test
    public void endOfStreamKeepsTheProgress() {
        ConversionResult parser = new ConversionResult();
        parser.addLine("  Duration: 00:01:30.00, start: 0.000000, bitrate: 1411 kb/s", true);
        parser.addLine("size=     256kB time=00:00:45.00 bitrate= 46.6kbits/s", true);
        parser.addLine(null, true);
        // The duration line gives 90 seconds and the size line reaches 45 seconds, so the progress
        // is 45 / 90 = 50 percent, which the null line must leave unchanged.
        assertEquals(50, parser.getProgress());
    }

    /**
     * Keeps callback names in order; progress is ignored so that the recorded sequence does not
     * depend on how many progress lines ffmpeg prints.
     */
    private static class Events implements Listener {
        final List<String> names = new ArrayList<>();

        @Override
        public void onStart(FfmpegTask task) {
            names.add("start");
        }

        @Override
        public void onProgress(FfmpegTask task) {
        }

        @Override
        public void onError(FfmpegTask task) {
            names.add("error");
        }

        @Override
        public void onComplete(FfmpegTask task) {
            names.add("complete");
        }

        @Override
        public String toString() {
            return String.join(" ", names);
        }
    }
}
