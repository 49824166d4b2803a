/*
 * Runs MediaDetailPresenter against the loopback site with a recording Screen in place of the real
 * view. attach starts the work, and the callbacks add titles and error codes to lists and keep the
 * last task set. Each test polls LoopbackSite.await on those fields and then asserts on them. The
 * second test attaches twice to show that a stored error is reported again.
 */
package com.welrabex.videoderbeta.fragments.media_detail.a.a.a;

import android.content.Context;

import com.welrabex.videoderbeta.extractor.LoopbackSite;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailMedia;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailVideoderTasks;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDownloadTasks;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.download.HackedDownload;

import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.PlaybackError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J10: the detail screen extracts a site item page through the plug-in and shows its formats.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaDetailPresenterTest {

    /** The screen side: records what the presenter shows. */
    private static class Screen implements MediaDetailContract.MediaDetailLoaderCallback {
        /**
         * Every title that onMediaReady delivers, in arrival order.
         */
        final List<String> titles = new ArrayList<>();
        /**
         * The error code of each reported error, in order, so a repeated report shows up as a
         * repeated code.
         */
        final List<Integer> errors = new ArrayList<>();
        /**
         * The last task set delivered; it stays null when extraction fails.
         */
        MediaDetailVideoderTasks tasks;

        @Override
        public Context getContext() {
            return RuntimeEnvironment.getApplication();
        }

        @Override
        public void onError(PlaybackError error) {
            errors.add(error.getErrorCode());
        }

        @Override
        public void onMediaReady(MediaDetailMedia videoMedia) {
            titles.add(videoMedia.getMedia().getTitle());
        }

        @Override
        public void onTasksReady(MediaDetailVideoderTasks tasks) {
            this.tasks = tasks;
        }

        @Override
        public void onTaskFound(int index, int primaryIndex, int secondaryIndex, VideoderTask task) {
        }
    }

    @Test
    public void detailScreenShowsTheExtractedFormats() throws Exception {
        LoopbackSite site = new LoopbackSite();
        final Screen screen = new Screen();
        new MediaDetailPresenter(null, new MediaDetailMedia(new Media("tone03", site.base + "/site/watch?v=tone03")))
                .attach(RuntimeEnvironment.getApplication(), screen);
        // The wait also ends on any error, so a failed extraction fails fast instead of waiting
        // for tasks.
        LoopbackSite.await(() -> screen.tasks != null || !screen.errors.isEmpty());
        site.stop();
        // Compared as a string so that a failure prints the actual codes.
        assertEquals("[]", screen.errors.toString());
        // Checks the last title, so an earlier delivery of the media does not affect the result.
        assertEquals("A440 reference tone", screen.titles.get(screen.titles.size() - 1));
        List<String> links = links(screen.tasks.getSecondaryTasks());
        assertFalse(links.isEmpty());
        // Every download link of the secondary tasks must point under the site's /media/ path.
        for (String link : links) assertTrue(link, link.startsWith(site.base + "/media/"));
        assertEquals("en", screen.tasks.getSubtitles().get(0).getLanguageCode());
    }

    /** A page no supported site accepts is reported (code 2) and replayed on the next attach without extracting. */
    @Test
    public void unsupportedPageErrorIsShownAndReplayed() throws Exception {
        LoopbackSite site = new LoopbackSite();
        final Screen screen = new Screen();
        MediaDetailPresenter presenter = new MediaDetailPresenter(null,
                new MediaDetailMedia(new Media("x1", site.base + "/elsewhere/watch?v=x1")));
        presenter.attach(RuntimeEnvironment.getApplication(), screen);
        LoopbackSite.await(() -> !screen.errors.isEmpty());
        site.stop();
        presenter.attach(RuntimeEnvironment.getApplication(), screen);
        // The assertion runs with no wait after the second attach, so the repeated code 2 has to
        // be delivered during attach itself, with the site already stopped.
        assertEquals("[2, 2]", screen.errors.toString());
        assertEquals(null, screen.tasks);
    }

    /**
     * Takes the HLS task's download when there is one and the simple download otherwise, and skips
     * tasks that have neither.
     */
    private static List<String> links(List<MediaDownloadTasks> groups) {
        List<String> shown = new ArrayList<>();
        for (MediaDownloadTasks group : groups) {
            for (VideoderTask task : group.getTasks()) {
                HackedDownload download = task.getHlsTask() != null ? task.getHlsTask().getDownload() : task.getSimpleHackedDownload();
                if (download != null) shown.add(download.getDownloadLink());
            }
        }
        return shown;
    }
}
