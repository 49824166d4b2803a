/*
 * Builds three downloads with different names, states and times, then checks TaskFilter's
 * single-task match, its list filter and its newest-first sort against them. The expectations fit
 * trailing page numbers 0 All, 1 Running, 2 Completed and 3 Interrupted.
 */
package com.welrabex.videoderbeta.fragments.downloads;

import com.welrabex.videoderbeta.taskmanager.model.DownloadState;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.download.GeneralDownload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The downloads search and the All / Running / Completed / Interrupted pages filter through TaskFilter. */
@RunWith(RobolectricTestRunner.class)
public class TaskFilterTest {

    /**
     * Wraps a GeneralDownload named after the clip in a task carrying the given time, which
     * sortByTimeDesc later orders by, then sets its state.
     */
    static VideoderTask task(String name, DownloadState state, long time) {
        VideoderTask task = new VideoderTask(new GeneralDownload("http://127.0.0.1/" + name, name, "mp4", "/sdcard/Download", 1, null, null), time);
        task.setDetailedState(state);
        return task;
    }

    @Test
    public void matchesQueryAndPageAndSortsNewestFirst() {
        VideoderTask done = task("Holiday clip", DownloadState.GENERAL_DOWNLOAD_COMPLETE, 10);
        VideoderTask running = task("Lecture", DownloadState.GENERAL_DOWNLOAD_RUNNING, 30);
        VideoderTask broken = task("Holiday song", DownloadState.GENERAL_DOWNLOAD_INTERRUPTED, 20);
        TaskFilter filter = TaskFilter.getInstance();

        // Matching ignores case, since HOLI finds Holiday clip, and the completed task matches
        // page 2 but not pages 1 or 3.
        assertTrue(filter.matchesFilters(done, "HOLI", false, 2));
        assertFalse(filter.matchesFilters(done, "holi", false, 1, 3));
        assertFalse(filter.matchesFilters(done, "lecture", false, 0));
        // A blank query finds nothing in the search box, but lists everything on a page.
        assertFalse(filter.matchesFilters(done, "  ", false, 0));
        assertTrue(filter.matchesFilters(done, "", true, 0));
        // With no page numbers at all, the task matches nothing, even for a fitting query.
        assertFalse(filter.matchesFilters(done, "holi", false));

        List<VideoderTask> all = new ArrayList<>(Arrays.asList(done, running, broken));
        // The result comes back in input order here, so done precedes broken, and running is
        // dropped for not containing holiday.
        assertEquals(Arrays.asList(done, broken), filter.filterList(all, "holiday", false, 0, 2, 3));
        assertEquals(Arrays.asList(running), filter.filterList(all, null, true, 1));
        // Sorts the list in place, as the next assertion reads all itself: times 30, 20 and 10
        // give running, broken, done.
        filter.sortByTimeDesc(all);
        assertEquals(Arrays.asList(running, broken, done), all);
    }
}
