package com.welrabex.videoderbeta.fragments.media_detail;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.activities.MainScreen;
import com.welrabex.videoderbeta.extractor.LoopbackSite;
import com.welrabex.videoderbeta.taskmanager.database.TaskLoader;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.welrabex.videoderbeta.activities.MainScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The media detail jobs from the main screen: large detail, player, mini sheet, item menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MediaDetailJobsTest {
    private MainScreen screen;

    @After
    public void stop() throws Exception {
        screen.stop();
    }

    private View root() {
        return screen.main.getWindow().getDecorView();
    }

    /** Taps the list row holding the text, through its holder. */
    private void tapRow(String shown) throws Exception {
        View row = text(root(), shown);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        ((RecyclerView) row.getParent()).getChildViewHolder(row).itemView.performClick();
        MainScreen.idle(300);
    }

    /** The screen as drawn: a device draws frames, which settles the panels' slides. */
    private void draw(String name) throws Exception {
        for (int i = 0; i < 3; i++) {
            MainScreen.png(screen.main, name);
            MainScreen.idle(300);
        }
    }

    /** The dialog on top when it is the format dialog (file name field), else null. */
    private static MaterialDialog formatDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog && dialog.isShowing() && ((MaterialDialog) dialog).getCustomView() != null
                && ((MaterialDialog) dialog).getCustomView().findViewById(R.id.file_name_input) != null ? (MaterialDialog) dialog : null;
    }

    @Test
    public void tappedFeedItemOpensTheLargeDetailAndItsFormatDownloads() throws Exception {
        screen = new MainScreen();
        tapRow("Sunrise over the bay");
        draw("media_detail_large");
        text(root(), "52.3 KB");
        text(root(), "English");
        text(root(), "Evening ferry");

        tapRow("144p");
        MainScreen.await("format dialog", () -> formatDialog() != null);
        formatDialog().getActionButton(DialogAction.POSITIVE).performClick();
        VideoderTask queued = LoopbackSite.queue().get(0);
        final File file = new File(queued.getGeneralDownload().getDownloadLocation(),
                queued.getGeneralDownload().getFileName() + "." + queued.getGeneralDownload().getFileExtension());
        final long served;
        try (java.io.InputStream in = new java.net.URL(queued.getGeneralDownload().getDownloadLink()).openStream()) {
            served = in.readAllBytes().length;
        }
        MainScreen.await("downloaded " + file, () -> served > 0 && file.length() == served);
    }
}
