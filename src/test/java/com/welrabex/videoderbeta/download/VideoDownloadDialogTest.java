package com.welrabex.videoderbeta.download;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.synovel.task.FfmpegTaskTest;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.activities.MainScreen;
import com.welrabex.videoderbeta.extractor.LoopbackSite;
import com.welrabex.videoderbeta.extractor.MediaExtractor;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.MediaDownloadTaskFactory;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.taskmanager.database.TaskLoader;
import com.welrabex.videoderbeta.taskmanager.model.DownloadState;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.download.HackedDownload;
import com.welrabex.videoderbeta.taskmanager.model.ffmpeg.AudioFormat;
import com.welrabex.videoderbeta.taskmanager.model.ffmpeg.ConversionTask;
import com.welrabex.videoderbeta.taskmanager.model.ffmpeg.MuxingTask;
import com.welrabex.videoderbeta.taskmanager.model.download.IEInfo;
import com.welrabex.videoderbeta.fragments.browser.sites.store.SavedSites;

import minelio.norderia.com.internal.model.ExtractionResponse;
import minelio.norderia.com.internal.model.IEExtraction;
import minelio.norderia.com.internal.model.IEResult;
import minelio.norderia.com.internal.model.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J16: a format chosen on the detail screen is queued from the format dialog, and its ffmpeg step ends in the chosen folder. */
@RunWith(RobolectricTestRunner.class)
public class VideoDownloadDialogTest {

    @Test
    public void chosenFormatIsQueuedUnderTheTypedName() throws Exception {
        LoopbackSite site = new LoopbackSite();
        Media media = new Media("ferry02", site.base + "/site/watch?v=ferry02");
        ExtractionResponse extraction = (ExtractionResponse) new MediaExtractor(RuntimeEnvironment.getApplication(), media).executeSync();
        VideoderTask chosen = new MediaDownloadTaskFactory().createTasks(extraction.getResult(), extraction.getResult().getMedia(),
                AppPreferences.getDefaultDownloadLocation(), 2).getSecondaryTasks().get(0).getTasks().get(0);

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new VideoDownloadDialog().show(chosen, null, activity, null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.file_name_input)).setText("Ferry at dusk");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        VideoderTask queued = LoopbackSite.queue().get(0);
        site.stop();
        assertEquals(chosen.getType(), queued.getType());
        assertEquals(chosen.getHlsTask().getDownload().getDownloadLink(), queued.getHlsTask().getDownload().getDownloadLink());
        assertEquals("Ferry at dusk", queued.getHlsTask().getDownload().getFileName());
    }

    /** A simple download of the item's video-only stream opens the format dialog and is queued from it. */
    @Test
    public void videoOnlyStreamIsQueuedFromTheFormatDialog() throws Exception {
        LoopbackSite site = new LoopbackSite();
        HackedDownload video = stream(site, "ferry02", "137");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        VideoderTask queued = start(new VideoderTask(video), activity, "Ferry");
        site.stop();
        assertEquals(video.getDownloadLink(), queued.getSimpleHackedDownload().getDownloadLink());
    }

    /** A stream of a site the app has no config for (no extractor info) is queued from the format dialog too. */
    @Test
    public void streamWithoutExtractorInfoIsQueued() throws Exception {
        LoopbackSite site = new LoopbackSite();
        HackedDownload video = stream(site, "ferry02", "137");
        video.setIeInfo(null);
        VideoderTask queued = start(new VideoderTask(video), Robolectric.buildActivity(AppCompatActivity.class).setup().get(), "Ferry");
        site.stop();
        assertEquals(video.getDownloadLink(), queued.getSimpleHackedDownload().getDownloadLink());
    }

    /** The item's stream with the format tag, as the detail screen's factory wraps it for a mux or a conversion. */
    private static HackedDownload stream(LoopbackSite site, String webId, String tag) {
        Media media = new Media(webId, site.base + "/site/watch?v=" + webId);
        IEResult result = ((ExtractionResponse) new MediaExtractor(RuntimeEnvironment.getApplication(), media).executeSync()).getResult();
        for (IEExtraction extraction : result.getExtractions()) {
            if (extraction.getFormatInfo().getTag().equals(tag)) {
                return new HackedDownload(result.getMedia(), extraction.getFormatInfo(), new IEInfo(SavedSites.getInstance().findSite(result.getSiteConfigId())),
                        extraction.getDownloadLink(), extraction.getHeaders(), extraction.getSize(), AppPreferences.getDefaultDownloadLocation(), null, 1, null, null);
            }
        }
        throw new AssertionError("no format " + tag);
    }

    /** Shows the format dialog for the task on the activity and confirms it; answers the task the manager got. */
    private static VideoderTask start(VideoderTask chosen, AppCompatActivity activity, String name) throws Exception {
        new VideoDownloadDialog().show(chosen, null, activity, null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        if (name != null) ((EditText) dialog.getCustomView().findViewById(R.id.file_name_input)).setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return LoopbackSite.queue().get(0);
    }

    /** Waits for the stored task that ends complete with the file in the folder, and answers what ffmpeg reads in the file. */
    private static String awaitComplete(File folder, String name) throws Exception {
        final File file = new File(folder, name);
        MainScreen.await(name + " in " + Arrays.toString(folder.list()), () -> {
            for (VideoderTask task : new TaskLoader().loadTasks(true)) {
                if (task.getDetailedState() == DownloadState.SIMPLE_HACKED_DOWNLOAD_COMPLETE
                        && task.getSimpleHackedDownload().getOutputFile().getPath().equals(file.getPath())) return file.isFile();
            }
            return false;
        });
        Process probe = new ProcessBuilder("/usr/bin/ffmpeg", "-i", file.getPath()).redirectErrorStream(true).start();
        return new String(probe.getInputStream().readAllBytes());
    }

    /** The video and audio streams of one format download to the work folder and are muxed into one file in the chosen folder; the work folder is emptied. */
    @Test
    public void videoAndAudioEndAsOneFileInTheChosenFolder() throws Exception {
        MainScreen screen = new MainScreen();
        FfmpegTaskTest.installFfmpeg(screen.main);
        File folder = screen.main.getDir("chosen", Context.MODE_PRIVATE);
        AppPreferences.setDefaultDownloadLocation(folder.getPath());
        VideoderTask mux = new VideoderTask(new MuxingTask(stream(screen.site, "ferry02", "137"), stream(screen.site, "ferry02", "140"), null));

        start(mux, screen.main, "Ferry");
        String info = awaitComplete(folder, "Ferry.mp4");
        screen.stop();
        assertTrue(info, info.contains("Video: h264") && info.contains("Audio: aac"));
        assertEquals("[Ferry.mp4]", Arrays.toString(folder.list((dir, name) -> !name.startsWith("."))));
        assertEquals("[]", Arrays.toString(new File(folder, ".data/.app_muxing_data").list()));
    }

    /** The item's audio stream converted to m4a and to mp3 from the format dialog: each ends complete in the chosen folder. */
    @Test
    public void audioConvertsToM4aAndMp3InTheChosenFolder() throws Exception {
        MainScreen screen = new MainScreen();
        FfmpegTaskTest.installFfmpeg(screen.main);
        File folder = screen.main.getDir("chosen", Context.MODE_PRIVATE);
        AppPreferences.setDefaultDownloadLocation(folder.getPath());
        HackedDownload audio = stream(screen.site, "ferry02", "140");

        start(new VideoderTask(new ConversionTask(audio, AudioFormat.m4a_copy, -1, -1, null)), screen.main, "Ferry");
        String m4a = awaitComplete(folder, "Ferry.m4a");
        start(new VideoderTask(new ConversionTask(audio, AudioFormat.mp3_cbr, 128, -1, null)), screen.main, "Ferry horn");
        String mp3 = awaitComplete(folder, "Ferry horn.mp3");
        screen.stop();
        assertTrue(m4a, m4a.contains("Audio: aac"));
        assertTrue(mp3, mp3.contains("Audio: mp3"));
        assertEquals("[]", Arrays.toString(new File(folder, ".data/.app_conversion_data").list()));
    }
}
