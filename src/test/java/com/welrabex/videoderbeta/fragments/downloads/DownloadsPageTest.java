/*
 * Builds a DownloadsPage by hand on a themed AppCompatActivity and checks the text each list row
 * shows. An anonymous subclass fixes the page's hooks: it reports itself active, returns the
 * test's activity, ignores loadMore and turns ads off, so only the given tasks reach the list.
 * After setTasks the looper is drained and the RecyclerView is measured and laid out by hand,
 * since nothing draws it, and each bound row's title and status are read.
 */
package com.welrabex.videoderbeta.fragments.downloads;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.taskmanager.model.DownloadState;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.error.DownloadError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A downloads page lists its tasks through TaskListAdapter and DownloadsAdapter, each row showing the task's state. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsPageTest {

    @Test
    public void rowsShowNameAndState() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        final AppCompatActivity activity = controller.get();
        // The theme goes on before setup creates the activity, so the inflated layout finds the
        // app's theme attributes.
        activity.setTheme(R.style.AppTheme);
        controller.setup();
        View view = LayoutInflater.from(activity).inflate(R.layout.fragment_downloads_search, null);
        activity.setContentView(view);
        DownloadsPage page = new DownloadsPage(view, null, 0, true) {
            @Override
            boolean isActive() {
                return true;
            }

            @Override
            AppCompatActivity getActivity() {
                return activity;
            }

            @Override
            public void loadMore() {
            }

            @Override
            boolean isAdsEnabled() {
                return false;
            }
        };
        VideoderTask done = TaskFilterTest.task("clip", DownloadState.GENERAL_DOWNLOAD_COMPLETE, 2);
        VideoderTask paused = TaskFilterTest.task("song", DownloadState.GENERAL_DOWNLOAD_INTERRUPTED, 1);
        // The paused row's status comes from this error, so setting DOWNLOAD_PAUSED decides the
        // text the second row must show.
        paused.getGeneralDownload().setLastGeneralDownloadError(DownloadError.DOWNLOAD_PAUSED);
        page.setTasks(Arrays.asList(done, paused));
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = page.getRecyclerView();
        // An exact 480x1600 size makes the list lay out and bind its rows; without measure and
        // layout it would have no children to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title_text_view);
            TextView status = list.getChildAt(i).findViewById(R.id.status_text_view);
            // Children without a title view are skipped, so any other view in the list adds no
            // row.
            if (title != null) rows.add(title.getText() + ": " + status.getText());
        }
        // Titles carry the .mp4 extension, and rows keep the order given to setTasks.
        assertEquals(Arrays.asList("clip.mp4: " + activity.getString(R.string.download_complete),
                "song.mp4: " + activity.getString(DownloadError.DOWNLOAD_PAUSED.getErrorCauseStringDefault())), rows);
    }
}
