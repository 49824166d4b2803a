package com.welrabex.videoderbeta.download;

import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.extractor.LoopbackSite;
import com.welrabex.videoderbeta.extractor.MediaExtractor;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.MediaDownloadTaskFactory;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;

import minelio.norderia.com.internal.model.ExtractionResponse;
import minelio.norderia.com.internal.model.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/** J16: a format chosen on the detail screen is queued from the format dialog under the name typed in. */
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
}
