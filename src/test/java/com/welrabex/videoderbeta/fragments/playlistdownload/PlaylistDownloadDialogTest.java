/*
 * Drives PlaylistDownloadDialog against LoopbackSite through a small Host. The Host supplies the
 * activity as context, forwards UI work to the activity's thread, and records dismiss requests.
 * The first test waits for the dialog to fill in the playlist title, picks the second entry of the
 * count and resolution spinners, confirms, and checks the tasks in LoopbackSite.queue(). The
 * second test gives the dialog a MediaList that claims more items than the site serves, confirms
 * with the defaults, and checks that no further task-manager start is recorded.
 */
package com.welrabex.videoderbeta.fragments.playlistdownload;

import android.content.Context;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.extractor.LoopbackSite;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.download.DownloadFormat;

import minelio.norderia.com.internal.model.MediaList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * J19: the playlist download dialog loads the list (mode 7), offers its item count, and queues the
 * first N items as preferred downloads of the chosen format.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistDownloadDialogTest {

    @Test
    public void firstItemsOfThePlaylistAreQueuedInTheChosenFormat() throws Exception {
        LoopbackSite site = new LoopbackSite();
        final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Collects one entry per dismiss request; confirming must ask for exactly one dismissal.
        final List<String> dismissals = new ArrayList<>();
        new PlaylistDownloadDialog(new MediaList("all-clips", site.base + "/site/playlist?list=all-clips"), null, null, null,
                new PlaylistDownloadDialog.Host() {
                    @Override
                    public Context getContext() {
                        return activity;
                    }

                    @Override
                    public void runOnUiThread(Runnable runnable) {
                        activity.runOnUiThread(runnable);
                    }

                    @Override
                    public void onDismissRequested() {
                        dismissals.add("dismiss");
                    }
                }).show();
        MaterialDialog dialog = null;
        // Scans every shown dialog for the one holding playlist_title, so other dialogs are
        // skipped. If none matches, dialog stays null and the next line fails.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.findViewById(R.id.playlist_title) != null) dialog = (MaterialDialog) shown;
        }
        final TextView title = (TextView) dialog.findViewById(R.id.playlist_title);
        // The title is filled only after the list has loaded, so the test polls until it is no
        // longer empty.
        LoopbackSite.await(() -> title.getText().length() > 0);
        assertEquals("All clips", title.getText().toString());
        Spinner count = (Spinner) dialog.findViewById(R.id.num_of_videos_spinner);
        // The three count choices match the site's three items; selecting position 1 leads to two
        // queued tasks, the list's first two items.
        assertEquals(3, count.getCount());
        count.setSelection(1);
        ((Spinner) dialog.findViewById(R.id.resolution_spinner)).setSelection(1);
        // Runs the selection callbacks the spinners posted, so the dialog holds both choices
        // before the confirm click.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        List<VideoderTask> queued = LoopbackSite.queue();
        site.stop();
        assertEquals(1, dismissals.size());
        assertEquals(2, queued.size());
        // Every queued task must be a preferred download with mp3 as its preferred type.
        for (VideoderTask task : queued) assertEquals(DownloadFormat.mp3, task.getPreferredDownload().getPreferredType());
        // Joining the two webIds into one string checks both the items and their order at once.
        assertEquals("[sunrise01, ferry02]", "[" + queued.get(0).getPreferredDownload().getMedia().getWebId() + ", "
                + queued.get(1).getPreferredDownload().getMedia().getWebId() + "]");
    }

    @Test
    public void aListShorterThanItsCountIsNotFilledUpWithItsFirstPageAgain() throws Exception {
        LoopbackSite site = new LoopbackSite();
        final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // the list says 4 items, the site has 3 and no further page
        MediaList list = new MediaList(new JSONObject().put("webId", "all-clips").put("title", "All clips").put("mediaCount", 4).put("averageRating", 0)
                .put("webPageUrl", site.base + "/site/playlist?list=all-clips"));
        new PlaylistDownloadDialog(list, null, null, null, new PlaylistDownloadDialog.Host() {
            public Context getContext() {
                return activity;
            }

            public void runOnUiThread(Runnable runnable) {
                activity.runOnUiThread(runnable);
            }

            // Dismissals are not checked in this test, so the request is ignored.
            public void onDismissRequested() {
            }
        }).show();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Waits for whichever sign of completion the dialog gives, either a toast or a started
        // service.
        LoopbackSite.await(() -> ShadowToast.getLatestToast() != null || shadowOf(activity.getApplication()).peekNextStartedService() != null);
        site.stop();
        // LoopbackSite.nextTaskManagerStart() must return null; a non-null value fails with the
        // message given.
        assertNull("the first page was queued again", LoopbackSite.nextTaskManagerStart());
    }
}
