/*
 * Runs the download task manager end to end under Robolectric against a local HTTP server. Each
 * test builds a VideoderTask and either hands it to TaskManagerService through a start-command
 * intent or saves it straight to the task database. It then polls the stored rows until the
 * expected DownloadState appears. Setup points the API base URL at the server and gives each test
 * a private downloads directory, and teardown stops the server. The ffmpeg tests install the
 * plug-in, wait for the output file and its completed row, then probe the file with a host ffmpeg
 * binary. The last three tests cover subtitles: completion without ffmpeg, cleanup of orphan
 * subtitle files, and closing cursors on load.
 */
package com.welrabex.videoderbeta.taskmanager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.StrictMode;

import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.services.TaskManagerService;
import com.welrabex.videoderbeta.taskmanager.database.TaskLoader;
import com.welrabex.videoderbeta.taskmanager.ffmpeg.FFmpegExecutor;
import com.welrabex.videoderbeta.taskmanager.ffmpeg.FfmpegJobListener;
import com.welrabex.videoderbeta.taskmanager.model.DownloadState;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.DownloadTaskFactory;
import com.welrabex.videoderbeta.taskmanager.model.DownloadTaskUtils;
import com.welrabex.videoderbeta.taskmanager.model.download.GeneralDownload;
import com.welrabex.videoderbeta.taskmanager.model.download.HackedDownload;
import com.welrabex.videoderbeta.taskmanager.model.ffmpeg.AudioFormat;
import com.welrabex.videoderbeta.taskmanager.model.ffmpeg.ConversionTask;
import com.welrabex.videoderbeta.taskmanager.model.ffmpeg.HlsTask;
import com.welrabex.videoderbeta.taskmanager.model.ffmpeg.MuxingTask;
import com.welrabex.videoderbeta.utils.cleanup.CleanupTask;
import com.synovel.task.FfmpegTaskTest;

import minelio.norderia.com.internal.model.FormatInfo;
import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.Subtitle;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;

import standin.server.LoopbackServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tasks handed to TaskManagerService are stored in videoder_task.db, dispatched and downloaded. */
@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

    /**
     * Started before each test and stopped after it; base is the address start() returns, and
     * every served path is appended to it.
     */
    private LoopbackServer server;
    private String base;
    private Application app;
    private File dir;

    @Before
    public void startServer() throws Exception {
        server = new LoopbackServer();
        base = server.start();
        // Requests built from the API base URL now reach the local server.
        AppPreferences.setApiBaseUrl(base);
        app = RuntimeEnvironment.getApplication();
        // getDir creates the directory if it is missing; its path is the location every task here
        // downloads into.
        dir = app.getDir("downloads", Context.MODE_PRIVATE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the service's start command with the task parcel, as the download dialogs send it. */
    private void send(VideoderTask task) {
        // The task travels as a TaskManagerTask parcel under the extra key that the service's
        // start command reads.
        Intent intent = new Intent(app, TaskManagerService.class).putExtra("com.videoder.extrataskmanagertask", new TaskManagerTask(task));
        // create() then startCommand(0, 1) runs onCreate and onStartCommand with no flags and
        // start id 1. Callers poll for the outcome rather than expecting it when this returns.
        Robolectric.buildService(TaskManagerService.class, intent).create().startCommand(0, 1);
    }

    /** The task as stored in videoder_task.db, or null. */
    public static VideoderTask stored(String taskId) {
        // A linear scan over every loaded task; an id with no row falls through to null.
        for (VideoderTask t : new TaskLoader().loadTasks(true)) {
            if (t.getVideoderTaskId().equals(taskId)) return t;
        }
        return null;
    }

    /** Waits up to 30 s for the stored row of the task to reach the state. */
    static VideoderTask awaitStored(String taskId, DownloadState state) throws InterruptedException {
        VideoderTask stored = null;
        // 300 rounds of 100 ms give the 30 s limit. Each round first idles the main looper so work
        // posted there runs before the rows are read again.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            stored = stored(taskId);
            // Having no row yet, or a row in another state, keeps the loop going.
            if (stored != null && stored.getDetailedState() == state) return stored;
            Thread.sleep(100);
        }
        // The message gives the last state seen, or unstored if no row ever appeared, which tells
        // a stalled download from one that was never queued.
        throw new AssertionError("task " + taskId + " stayed " + (stored == null ? "unstored" : stored.getDetailedState()));
    }

    /**
     * Fetches the path from the server and counts its bytes, so a download can be compared by
     * length without hard-coding the fixture size.
     */
    long served(String path) throws Exception {
        try (java.io.InputStream in = new java.net.URL(base + path).openStream()) {
            return in.readAllBytes().length;
        }
    }

    @Test
    public void generalDownloadIsStoredAndDownloaded() throws Exception {
        // The name clip and extension mp4 give the clip.mp4 file that the length check below
        // opens.
        VideoderTask task = new VideoderTask(new GeneralDownload(base + "/media/progressive.mp4", "clip", "mp4", dir.getPath(), 2, null, null));
        send(task);
        awaitStored(task.getVideoderTaskId(), DownloadState.GENERAL_DOWNLOAD_COMPLETE);
        assertEquals(served("/media/progressive.mp4"), new File(dir, "clip.mp4").length());
    }

    /** A stream of a media item as the detail screen queues it. */
    private HackedDownload stream(String id, String path, String location, String name, boolean video, boolean audio) throws Exception {
        // Every stream belongs to the same media item clip1, so a mux's video and audio parts
        // share one media id.
        Media media = new Media("clip1", base + "/site/watch?v=clip1", "loopback", "Clip");
        // The extension follows the path: a path ending in m4a gives m4a, any other gives mp4; for
        // example, /media/hls/playlist.m3u8 becomes mp4.
        FormatInfo format = new FormatInfo(new JSONObject().put("formatInfoId", id).put("tag", id).put("mediaId", media.getMediaId())
                .put("extension", path.endsWith("m4a") ? "m4a" : "mp4").put("hasVideoStream", video).put("hasAudioStream", audio)
                .put("videoWidth", 160).put("videoHeight", 120));
        return new HackedDownload(media, format, null, base + path, null, 0, location, name, 1, null, null);
    }

    /** Waits for the finished task the ffmpeg step leaves, and checks its file has the streams. */
    private void awaitFfmpegOutput(String file, String... streams) throws Exception {
        File out = new File(dir, file);
        // Drops the extension to get the bare name the task row stores; for example, stream.mp4
        // gives stream.
        String name = file.substring(0, file.lastIndexOf('.'));
        // First waits up to 30 s for the file, then up to 10 s more for its completed row, since
        // the file existing does not prove the row is stored.
        for (int i = 0; i < 300 && !out.isFile(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        VideoderTask done = null;
        for (int i = 0; i < 100 && done == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (VideoderTask t : new TaskLoader().loadTasks(true)) {
                // Only a completed simple download with the matching name counts; rows left by
                // other steps are skipped.
                if (t.getDetailedState() == DownloadState.SIMPLE_HACKED_DOWNLOAD_COMPLETE && t.getSimpleHackedDownload().getFileName().equals(name)) done = t;
            }
            Thread.sleep(100);
        }
        // The row's recorded size must equal the file length, so a half-written output fails. On
        // failure the message lists every stored state.
        assertTrue(states(), done != null && out.length() == done.getSimpleHackedDownload().getSize());
        // ffmpeg -i with no output file prints the input's stream descriptions. Stderr is merged
        // so they can be read from one stream; the exit status is not checked.
        Process probe = new ProcessBuilder("/usr/bin/ffmpeg", "-i", out.getPath()).redirectErrorStream(true).start();
        String info = new String(probe.getInputStream().readAllBytes());
        for (String stream : streams) assertTrue(info, info.contains(stream));
    }

    /**
     * Joins every stored task's state with spaces, for assertion messages.
     */
    private static String states() {
        StringBuilder b = new StringBuilder();
        for (VideoderTask t : new TaskLoader().loadTasks(true)) b.append(t.getDetailedState()).append(' ');
        return b.toString();
    }

    @Test
    public void hlsStreamIsDownloadedAndRewrapped() throws Exception {
        FfmpegTaskTest.installFfmpeg(app);
        // appendHlsPath turns the download directory into an HLS task's location, yet the output
        // is checked in dir itself.
        String location = DownloadTaskFactory.appendHlsPath(dir.getPath());
        VideoderTask task = new VideoderTask(new HlsTask(stream("hls", "/media/hls/playlist.m3u8", location, "stream", true, true), null));
        // Saved synchronously, and its row is confirmed, before the service is asked to start it.
        TaskDbExecutor.getInstance().saveNow(task);
        assertTrue(stored(task.getVideoderTaskId()) != null);
        send(task);
        awaitFfmpegOutput("stream.mp4", "Video: h264", "Audio: aac");
    }

    @Test
    public void videoAndAudioAreDownloadedAndMuxed() throws Exception {
        FfmpegTaskTest.installFfmpeg(app);
        // The location carries the title and the 160 by 120 size that both stream formats declare.
        String location = DownloadTaskFactory.appendMuxingPath(dir.getPath(), "Clip", 160, 120);
        // The video part carries the final name both and the audio part its own name, so the muxed
        // output is both.mp4.
        send(new VideoderTask(new MuxingTask(stream("v", "/media/video.mp4", location, "both", true, false),
                stream("a", "/media/audio.m4a", location, "both_audio", false, true), null)));
        awaitFfmpegOutput("both.mp4", "Video: h264", "Audio: aac");
    }

    @Test
    public void audioIsDownloadedAndConvertedToMp3() throws Exception {
        FfmpegTaskTest.installFfmpeg(app);
        // mp3, 128 and cbr in the location match AudioFormat.mp3_cbr and 128 given to the task;
        // the probe then expects a 128 kb/s mp3 stream.
        String location = DownloadTaskFactory.appendConversionPath(dir.getPath(), "Clip", "mp3", 128, "cbr");
        send(new VideoderTask(new ConversionTask(stream("a", "/media/audio.m4a", location, "song", false, true), AudioFormat.mp3_cbr, 128, -1, null)));
        awaitFfmpegOutput("song.mp3", "Audio: mp3", "128 kb/s");
    }

    /** Without the ffmpeg plug-in a download's subtitle is not mixed in: the download completes once as it is. */
    @Test
    public void subtitledDownloadCompletesOnceWithoutFfmpeg() throws Exception {
        HackedDownload video = stream("v", "/media/video.mp4", dir.getPath(), "film", true, true);
        video.setSubtitle(new Subtitle(new JSONObject().put("languageCode", "en").put("extension", "srt")));
        // A one-element array lets the anonymous listener count completions from inside its
        // callback.
        final int[] completed = new int[1];
        FFmpegExecutor executor = new FFmpegExecutor(app, new VideoderTask(video), new FfmpegJobListener() {
            public void onQueued(FFmpegExecutor e) {}
            public void onStarted(FFmpegExecutor e) {}
            public void onCompleted(FFmpegExecutor e) { completed[0]++; }
            public void onFailed(FFmpegExecutor e) {}
        });
        // The assertions run right after start() returns, so on this path the completion must be
        // reported synchronously.
        executor.start();
        // Exactly one: a second onCompleted would report the same download finished twice.
        assertEquals(1, completed[0]);
        assertEquals(DownloadState.SIMPLE_HACKED_DOWNLOAD_COMPLETE, executor.getTaskCopy().getDetailedState());
    }

    /** The cleanup deletes orphan subtitle files but keeps the one a waiting mux still has to mix in. */
    @Test
    public void cleanupKeepsTheSubtitleOfAWaitingMux() throws Exception {
        String location = DownloadTaskFactory.appendMuxingPath(dir.getPath(), "Clip", 160, 120);
        HackedDownload video = stream("v", "/media/video.mp4", location, "both", true, false);
        Subtitle subtitle = new Subtitle(new JSONObject().put("languageCode", "en").put("extension", "srt"));
        video.setSubtitle(subtitle);
        // The mux is only saved, never sent, so a stored task still refers to the subtitle.
        TaskDbExecutor.getInstance().saveNow(new VideoderTask(new MuxingTask(video, stream("a", "/media/audio.m4a", location, "both_audio", false, true), null)));
        // The kept file is named by the same helper from the media and subtitle, in the subtitle
        // directory; the orphan sits beside it under a name no task uses.
        File sub = new File(DownloadTaskUtils.SubtitleHelper.getSubtitleDir(app), DownloadTaskUtils.SubtitleHelper.buildSubtitleFileName(video.getMedia(), subtitle) + ".srt");
        File orphan = new File(sub.getParent(), "gone.srt");
        assertTrue(sub.createNewFile() && orphan.createNewFile());
        CleanupTask.start(true, app);
        // Polls up to 10 s for the orphan to go, then checks that the referenced file survived.
        for (int i = 0; i < 100 && orphan.exists(); i++) Thread.sleep(100);
        assertTrue(!orphan.exists() && sub.exists());
    }

    /** Loading a stored download with a subtitle leaves none of its cursors to be finalized unclosed. */
    @Test
    public void loadingASubtitledDownloadClosesItsCursors() throws Exception {
        HackedDownload video = stream("v", "/media/video.mp4", dir.getPath(), "film", true, true);
        video.setSubtitle(new Subtitle(new JSONObject().put("languageCode", "en").put("extension", "srt")));
        TaskDbExecutor.getInstance().saveNow(new VideoderTask(video));
        // Leak detection is turned on only after the save, so only objects opened by the load are
        // watched; leaks are logged, not fatal.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().build());
        assertTrue(new TaskLoader().loadTasks(true).get(0).getSimpleHackedDownload().getSubtitle() != null);
        // Repeated collect and finalize rounds give any unclosed cursor the chance to be finalized
        // and reported.
        for (int i = 0; i < 3; i++) {
            System.gc();
            System.runFinalization();
        }
        // Restores the lax policy before asserting, so a failure does not leave detection on for
        // later tests.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        // ShadowLog holds the StrictMode reports; any report mentioning Subtitles fails the test.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StrictMode")) assertFalse(item.msg, item.msg.contains("Subtitles"));
    }
}
