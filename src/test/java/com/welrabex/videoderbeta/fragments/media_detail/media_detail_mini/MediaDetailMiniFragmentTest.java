/*
 * Drives the mini media-detail sheet under Robolectric against a local site served by
 * LoopbackSite. Each test adds the sheet to a bare AppCompatActivity and lets the main looper run
 * while the item is extracted. It then reads the sheet's private presenter by reflection and calls
 * the method a user tap would reach. One test waits for the format dialog, confirms it and
 * inspects the first task that LoopbackSite.queue() returns. The other waits for the error text
 * and checks the mail intent that the report starts.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_mini;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.activities.MainScreen;
import com.welrabex.videoderbeta.extractor.LoopbackSite;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_mini.presenter.MediaDetailMiniPresenter;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailResult;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;

import minelio.norderia.com.internal.model.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12: the mini detail sheet extracts the item, and a format chosen on it is queued through the format dialog. */
@RunWith(RobolectricTestRunner.class)
public class MediaDetailMiniFragmentTest {

    @Test
    public void chosenFormatOnTheSheetIsQueued() throws Exception {
        // The site is built first because its base URL goes into the media URL the sheet extracts.
        LoopbackSite site = new LoopbackSite();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final MediaDetailMiniPresenter presenter = presenter(showSheet(activity, site, "ferry02"));
        // Advances the main looper's clock by 700 ms and runs the work scheduled in that span, so
        // the sheet's first posted steps have run before polling starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));

        // What a tap on the first secondary format row does (DownloadLinksSectionListener.onOptionChosen).
        LoopbackSite.await(() -> {
            // The dialog check is repeated inside the polled condition. startDownload(2, 0, 0) is
            // called again only while no format dialog is showing, so a call that opened nothing
            // is retried on the next poll, and no further calls follow once the dialog is up.
            if (formatDialog() == null) presenter.startDownload(2, 0, 0);
            return formatDialog() != null;
        });
        // Confirming the dialog is what queues the task; the queue is read only after this click.
        formatDialog().getActionButton(DialogAction.POSITIVE).performClick();

        // Only the first queued task is checked; the site is stopped before the assertions, which
        // use only values already held in the task.
        VideoderTask queued = LoopbackSite.queue().get(0);
        site.stop();
        assertEquals(VideoderTask.TaskType.GENERAL_DOWNLOAD, queued.getType());
        // The file name must begin with the item's title, and the link must point back into the
        // same local site's /media/ path.
        assertTrue(queued.getGeneralDownload().getFileName().startsWith("Evening ferry"));
        assertTrue(queued.getGeneralDownload().getDownloadLink().startsWith(site.base + "/media/"));
    }

    /** A page whose item is gone fails to extract; reporting the error mails it to support. */
    @Test
    public void errorReportIsMailedToSupport() throws Exception {
        LoopbackSite site = new LoopbackSite();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The id "gone01" names an item the site cannot supply, so extraction ends in the error
        // row instead of formats.
        MediaDetailMiniFragment sheet = showSheet(activity, site, "gone01");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // Polls until the unknown_error string appears anywhere in the activity's view tree, which
        // shows that the sheet has reached its error state.
        LoopbackSite.await(() -> MainScreen.findText(activity.getWindow().getDecorView(), activity.getString(R.string.unknown_error)) != null);
        // The site is stopped before the report; after this point the test checks only the intent
        // the report starts.
        site.stop();
        // What a tap on the error row's report link does (linkListener.onReportClick).
        presenter(sheet).sendErrorReport();
        // The report's intent is read from the application's shadow, which records each activity
        // start.
        Intent mail = shadowOf(activity.getApplication()).getNextStartedActivity();
        // Arrays.toString turns the EXTRA_EMAIL array into text. A one-element array {"x"} gives
        // "[x]", so the check passes only with exactly one recipient equal to the support_email
        // string.
        assertEquals("[" + activity.getString(R.string.support_email) + "]", Arrays.toString(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
    }

    /** The mini sheet of the site's item, shown in the activity. */
    private static MediaDetailMiniFragment showSheet(AppCompatActivity activity, LoopbackSite site, String id) {
        // Wraps a Media whose page URL is built from the id. For example, "ferry02" gives base +
        // "/site/watch?v=ferry02".
        MediaDetailMiniFragment sheet = MediaDetailMiniFragment.newInstance(
                new MediaDetailResult(new Media(id, site.base + "/site/watch?v=" + id), "test"));
        // commitNow adds the fragment synchronously, so its view and presenter exist when this
        // method returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sheet).commitNow();
        return sheet;
    }

    private static MediaDetailMiniPresenter presenter(MediaDetailMiniFragment sheet) throws Exception {
        // Reads the private field by name; getDeclaredField throws NoSuchFieldException if no
        // field named presenter is declared on MediaDetailMiniFragment.
        Field field = MediaDetailMiniFragment.class.getDeclaredField("presenter");
        field.setAccessible(true);
        return (MediaDetailMiniPresenter) field.get(sheet);
    }

    /**
     * Returns the latest dialog only when it is a MaterialDialog whose custom view holds
     * file_name_input, and null otherwise. This is how the polling in the first test tells the
     * format dialog apart from any other dialog.
     */
    private static MaterialDialog formatDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog && ((MaterialDialog) dialog).getCustomView() != null
                && ((MaterialDialog) dialog).getCustomView().findViewById(R.id.file_name_input) != null ? (MaterialDialog) dialog : null;
    }
}
