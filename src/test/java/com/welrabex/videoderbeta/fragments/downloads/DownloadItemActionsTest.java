package com.welrabex.videoderbeta.fragments.downloads;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.synovel.task.FfmpegTaskTest;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.activities.ActivityMain;
import com.welrabex.videoderbeta.activities.MainScreen;
import com.welrabex.videoderbeta.activities.deeplink.ActivityDeepLink;
import com.welrabex.videoderbeta.extractor.LoopbackSite;
import com.welrabex.videoderbeta.services.TaskManagerService;
import com.welrabex.videoderbeta.taskmanager.database.TaskLoader;
import com.welrabex.videoderbeta.taskmanager.TaskDbExecutor;
import com.welrabex.videoderbeta.taskmanager.TaskManagerTest;
import com.welrabex.videoderbeta.taskmanager.model.DownloadState;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.download.GeneralDownload;
import com.welrabex.videoderbeta.taskmanager.model.download.HackedDownload;

import minelio.norderia.com.internal.model.FormatInfo;
import minelio.norderia.com.internal.model.Media;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The options of a finished download: convert to audio makes the audio file beside it; open finds a moved file; rename and delete change its file and its stored row. */
@RunWith(RobolectricTestRunner.class)
public class DownloadItemActionsTest {

    /** Confirms the latest dialog, after typing the name when one is asked for. */
    private static void confirm(String name) {
        // Drains posted work first so the dialog the option shows exists before getLatestDialog
        // reads it; with a null name the field is left as it is, for dialogs that only ask to
        // confirm.
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        if (name != null) ((EditText) dialog.findViewById(R.id.file_name)).setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * Polls up to 100 times, 50 ms apart (about five seconds), until the file's existence matches;
     * a timeout does not fail here, the caller's asserts do. Idling afterwards lets any toast or
     * list update posted by the finished step run.
     */
    private static void await(File file, boolean exists) throws InterruptedException {
        for (int i = 0; i < 100 && file.exists() != exists; i++) Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores a finished one-chunk download of Clip.mp4, size bytes in dir, of the site at base; format gets the mp4 video fields. */
    private static VideoderTask savedClip(String base, File dir, long size, JSONObject format) throws Exception {
        Media media = new Media("clip1", base + "/site/watch?v=clip1", "loopback", "Clip");
        // The fields are added to the caller's object, so fields the caller set, such as an audio
        // stream and bitrate, are kept beside the mp4 video fields.
        format.put("formatInfoId", "18").put("mediaId", media.getMediaId()).put("extension", "mp4").put("hasVideoStream", true);
        HackedDownload download = new HackedDownload(media, new FormatInfo(format), null, base + "/media/progressive.mp4", null, size, dir.getPath(), "Clip", 1, null, null);
        // Setting the one chunk's current length to its size records it as fully written, matching
        // the COMPLETE state set below.
        download.setChunksSizes(new long[]{size});
        download.setChunksCurrentLengths(new long[]{size});
        VideoderTask task = new VideoderTask(download);
        task.setDetailedState(DownloadState.SIMPLE_HACKED_DOWNLOAD_COMPLETE);
        // Stored before pickOption opens the page, so the row is there to be listed and tapped.
        TaskDbExecutor.getInstance().saveNow(task);
        return task;
    }

    /** Opens the downloads page from the app's videoder://downloads link, taps the Clip.mp4 row and picks the option. */
    private static ActivityMain pickOption(int option) throws Exception {
        ActivityDeepLink link = Robolectric.buildActivity(ActivityDeepLink.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("videoder://downloads"))).create().get();
        // The activity the deep link starts is taken as ActivityMain; the options dialog is then
        // found by its fragment tag and the option by its shown text.
        ActivityMain main = MainScreen.started(link, ActivityMain.class);
        MainScreen.tapRow(main.getWindow().getDecorView(), "Clip.mp4");
        MainScreen.text(((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Dialog Download Item Options")).getDialog()
                .getWindow().getDecorView(), main.getString(option)).performClick();
        return main;
    }

    /** "Convert to audio" on a finished video, from its row on the downloads page the app's videoder://downloads link opens: the mp3 ends complete beside the video. */
    @Test
    public void convertToAudioLeavesAnMp3BesideTheVideo() throws Exception {
        LoopbackSite site = new LoopbackSite();
        FfmpegTaskTest.installFfmpeg(RuntimeEnvironment.getApplication());
        File dir = RuntimeEnvironment.getApplication().getDir("videos", 0);
        // A real clip is copied from the loopback server so ffmpeg has actual video to convert,
        // and its true length becomes the task's size.
        try (InputStream in = new URL(site.base + "/media/progressive.mp4").openStream()) {
            Files.copy(in, new File(dir, "Clip.mp4").toPath());
        }
        savedClip(site.base, dir, new File(dir, "Clip.mp4").length(), new JSONObject().put("hasAudioStream", true).put("audioBitrate", 64));
        pickOption(R.string.convert_to_audio);
        // The conversion may end, its task replaced by the finished one, before LoopbackSite.queue would see it.
        Robolectric.buildService(TaskManagerService.class, LoopbackSite.nextTaskManagerStart()).create().startCommand(0, 1);

        // A one-slot array lets the lambda record the file it finds, since locals captured by a
        // lambda must be effectively final.
        final File[] mp3 = new File[1];
        MainScreen.await("mp3 complete", () -> {
            // Every stored task is scanned, not only the original, because the finished conversion
            // is stored as a task of its own; the last complete .mp3 found is kept.
            for (VideoderTask t : new TaskLoader().loadTasks(true)) {
                File out = t.getSimpleHackedDownload() == null ? null : t.getSimpleHackedDownload().getOutputFile().getFile();
                if (t.getDetailedState() == DownloadState.SIMPLE_HACKED_DOWNLOAD_COMPLETE && out.getName().endsWith(".mp3")) mp3[0] = out;
            }
            // isFile is checked too, so the wait lasts until the output is on disk and not just
            // until the row reads complete.
            return mp3[0] != null && mp3[0].isFile();
        });
        site.stop();
        assertEquals(dir, mp3[0].getParentFile());
        assertTrue(new File(dir, "Clip.mp4").isFile());
        // Runs the system ffmpeg with only an input: its stream info, with stderr merged into
        // stdout, must name an mp3 audio stream, which a renamed copy of the mp4 would not.
        Process probe = new ProcessBuilder("/usr/bin/ffmpeg", "-i", mp3[0].getPath()).redirectErrorStream(true).start();
        String info = new String(probe.getInputStream().readAllBytes());
        assertTrue(info, info.contains("Audio: mp3"));
    }

    /**
     * "Open file" on a download whose file was moved, the user leaving the app while relocate searches: back in
     * the app, the file opens from where it was found.
     */
    @Test
    public void openAfterRelocateOpensTheFoundFile() throws Exception {
        LoopbackSite site = new LoopbackSite();
        File dir = RuntimeEnvironment.getApplication().getDir("videos", 0);
        // The file exists only at its new place under external storage; the stored task points at
        // the videos dir, where no Clip.mp4 is written, so opening has to go through relocate.
        File moved = new File(android.os.Environment.getExternalStorageDirectory(), "Movies/Clip.mp4");
        moved.getParentFile().mkdirs();
        Files.write(moved.toPath(), new byte[]{1, 2, 3});
        VideoderTask task = savedClip("http://127.0.0.1", dir, 3, new JSONObject());
        ActivityMain main = pickOption(R.string.open_file);
        MainScreen.idle(300);
        MaterialDialog relocate = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Confirms the latest dialog carries the relocate question before accepting it.
        MainScreen.text(relocate.getWindow().getDecorView(), main.getString(R.string.media_relocate_question));
        relocate.getActionButton(DialogAction.POSITIVE).performClick();
        // Pausing right after the search starts is the case under test: the user leaves while
        // relocate runs.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // The wait ends when no stored row is left under the original task id, which is how the
        // finished search shows in storage here.
        MainScreen.await("file found", () -> TaskManagerTest.stored(task.getVideoderTaskId()) == null);
        MainScreen.idle(300);
        // The open is looked for only after resume; the next started activity is polled until one
        // appears.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        final Intent[] opened = new Intent[1];
        MainScreen.await("found file opened", () -> (opened[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        site.stop();
        assertTrue(opened[0].getDataString(), opened[0].getDataString().endsWith("Movies/Clip.mp4"));
    }

    @Test
    public void renameMovesTheFileAndDeleteRemovesFileAndRow() throws Exception {
        // A bare themed activity is enough here, since DownloadItemActions is called directly and
        // no downloads page is involved.
        AppCompatActivity activity = optionsHost();
        File dir = activity.getDir("downloads", 0);
        Files.write(new File(dir, "Clip.mp4").toPath(), new byte[]{1, 2, 3});
        Media media = new Media("clip1", "http://127.0.0.1/site/watch?v=clip1", "loopback", "Clip");
        FormatInfo format = new FormatInfo(new JSONObject().put("formatInfoId", "18").put("mediaId", media.getMediaId()).put("extension", "mp4").put("hasVideoStream", true));
        // The size of 3 equals the three bytes written above; unlike savedClip, no chunk lengths
        // are set.
        VideoderTask task = new VideoderTask(new HackedDownload(media, format, null, "http://127.0.0.1/media/progressive.mp4", null, 3, dir.getPath(), "Clip", 1, null, null));
        task.setDetailedState(DownloadState.SIMPLE_HACKED_DOWNLOAD_COMPLETE);
        TaskDbExecutor.getInstance().saveNow(task);

        // The option id goes straight to onOptionSelected; confirm then types Holiday into the
        // dialog it opened.
        chooseOption(activity, task, 24);
        confirm("Holiday");
        File renamed = new File(dir, "Holiday.mp4");
        // The file keeps its .mp4 extension while the stored row holds only the base name, as the
        // asserts check.
        await(renamed, true);
        assertTrue(renamed.isFile() && !new File(dir, "Clip.mp4").exists());
        assertEquals("Holiday", TaskManagerTest.stored(task.getVideoderTaskId()).getSimpleHackedDownload().getFileName());

        // A second option on the same task, now stored under its new name; confirm(null) accepts
        // without typing, and both the file and the stored row must go.
        chooseOption(activity, task, 11);
        confirm(null);
        await(renamed, false);
        assertFalse(renamed.exists());
        assertNull(TaskManagerTest.stored(task.getVideoderTaskId()));
    }

    /** Rename of a finished general download moves its file and stores the new name, as for a media download. */
    @Test
    public void renameOfAGeneralDownloadMovesItsFile() throws Exception {
        AppCompatActivity activity = optionsHost();
        File dir = activity.getDir("downloads", 0);
        Files.write(new File(dir, "notes.txt").toPath(), new byte[]{1, 2, 3});
        // A GeneralDownload keeps name and extension apart, so the new name Minutes becomes
        // Minutes.txt on disk.
        VideoderTask task = new VideoderTask(new GeneralDownload("http://127.0.0.1/files/notes.txt", "notes", "txt", dir.getPath(), 1, null, null));
        task.setDetailedState(DownloadState.GENERAL_DOWNLOAD_COMPLETE);
        TaskDbExecutor.getInstance().saveNow(task);
        chooseOption(activity, task, 24);
        confirm("Minutes");
        // Waits on a toast rather than on the file: the toast comes once the rename has ended, and
        // any toast counts.
        MainScreen.await("rename ended with its toast", () -> ShadowToast.shownToastCount() > 0);
        File renamed = new File(dir, "Minutes.txt");
        assertTrue(renamed.isFile() && !new File(dir, "notes.txt").exists());
        assertEquals("Minutes", TaskManagerTest.stored(task.getVideoderTaskId()).getGeneralDownload().getFileName());
    }

    /** A themed activity for the options dialog of a stored task. */
    private static AppCompatActivity optionsHost() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup creates the activity, so the options dialogs inflate with
        // the app's theme.
        controller.get().setTheme(R.style.AppTheme);
        return controller.setup().get();
    }

    /** Shows the task's options and picks one, as a tap on it does. */
    private static void chooseOption(AppCompatActivity activity, VideoderTask task, int option) {
        // onOptionSelected gets no task, so showOptions must run first for DownloadItemActions to
        // hold this task and activity; the idle between lets the dialog come up.
        DownloadItemActions.getInstance().showOptions(activity, task, false);
        shadowOf(Looper.getMainLooper()).idle();
        DownloadItemActions.getInstance().onOptionSelected(option, activity);
    }
}
