/*
 * Runs the batch audio tag editor end to end. Three one-second MP3s are made with the host's
 * ffmpeg and saved as finished downloads. The downloads page is opened through a deep link, the
 * three rows are selected by long press, and the edit-tags entry is picked from the overflow
 * popup. In the editor the keep-original controls for artist and album are clicked, new values are
 * typed and applied, and the following dialog is confirmed. The test then polls ffmpeg's report
 * for each file until all three carry the new artist and album, and draws the dialogs to PNG files
 * along the way.
 */
package com.welrabex.videoderbeta.metadataeditor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.synovel.task.FfmpegTaskTest;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.activities.ActivityMain;
import com.welrabex.videoderbeta.activities.MainScreen;
import com.welrabex.videoderbeta.activities.deeplink.ActivityDeepLink;
import com.welrabex.videoderbeta.extractor.LoopbackSite;
import com.welrabex.videoderbeta.taskmanager.TaskDbExecutor;
import com.welrabex.videoderbeta.taskmanager.model.DownloadState;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.download.GeneralDownload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J34: several audio downloads selected on the downloads page get the artist and album typed into the batch tag editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class BatchMetaEditorDialogTest {

    private static String probe(File file) throws Exception {
        // Gives ffmpeg an input but no output, so it prints the file's stream and tag report and
        // exits with an error; merging stderr into stdout captures that report, and readAllBytes
        // reads until the process closes its output.
        Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-i", file.getPath()).redirectErrorStream(true).start();
        return new String(p.getInputStream().readAllBytes());
    }

    /** Long-presses the downloads row that shows the text. */
    private static void longPress(View root, String text) throws Exception {
        // Starts at the view showing the text and climbs parents until it reaches the first
        // long-clickable view, which is taken as the row.
        View row = MainScreen.text(root, text);
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.performLongClick();
        MainScreen.idle(200);
    }

    @Test
    public void threeSelectedDownloadsGetTheTypedTags() throws Exception {
        LoopbackSite site = new LoopbackSite();
        Context app = RuntimeEnvironment.getApplication();
        // The app's ffmpeg is installed through FfmpegTaskTest's helper, while the test files
        // themselves are made with the host's ffmpeg.
        FfmpegTaskTest.installFfmpeg(app);
        File dir = app.getDir("music", Context.MODE_PRIVATE);
        String[] names = {"gull", "tide", "pier"};
        for (String name : names) {
            // Makes a one-second sine tone from ffmpeg's lavfi source with a title tag; -y
            // overwrites any file left by an earlier run, and exit code 0 is required.
            Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=duration=1",
                    "-metadata", "title=" + name, dir + "/" + name + ".mp3").inheritIO().start();
            assertEquals(0, p.waitFor());
            GeneralDownload download = new GeneralDownload(site.base + "/media/" + name, name, "mp3", dir.getPath(), 1, null, null);
            // Total size, single chunk size and current chunk length all equal the file length, so
            // the download reads as fully received in one chunk; with the complete state set it is
            // saved at once, so the page can list it.
            long size = new File(dir, name + ".mp3").length();
            download.setSize(size);
            download.setChunksSizes(new long[]{size});
            download.setChunksCurrentLengths(new long[]{size});
            VideoderTask task = new VideoderTask(download);
            task.setDetailedState(DownloadState.GENERAL_DOWNLOAD_COMPLETE);
            TaskDbExecutor.getInstance().saveNow(task);
        }
        ActivityDeepLink link = Robolectric.buildActivity(ActivityDeepLink.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("videoder://downloads"))).create().get();
        ActivityMain main = MainScreen.started(link, ActivityMain.class);
        View root = main.getWindow().getDecorView();

        // Each long press adds its row to the selection; the rows are found by their shown names,
        // each a name plus ".mp3".
        for (String name : names) longPress(root, name + ".mp3");
        root.findViewById(R.id.multiselect_overflow).performClick();
        MainScreen.idle(200);
        // The overflow menu opens as a popup window; its list is found by a depth-first search of
        // the popup's content view.
        ListView menu = findList(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        int position = 0;
        while (!main.getString(R.string.edit_audio_tags).equals(menu.getAdapter().getItem(position))) position++;
        // performItemClick needs an item view, so the adapter builds one for the position found by
        // matching the edit-tags label.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        MainScreen.idle(600);

        MaterialDialog editor = (MaterialDialog) ShadowDialog.getLatestDialog();
        View form = editor.getCustomView();
        // The plural string with the count 3 confirms that all three selected downloads reached
        // the editor.
        MainScreen.text(form, main.getResources().getString(R.string.n_audio_files_selected_plural, 3));
        form.findViewById(R.id.keep_original_artist).performClick();
        form.findViewById(R.id.keep_original_album).performClick();
        ((android.widget.TextView) form.findViewById(R.id.artist_input)).setText("Harbour Films");
        ((android.widget.TextView) form.findViewById(R.id.album_input)).setText("Evening");
        MainScreen.idle(400);
        drawDialog(editor, "batch_editor");
        form.findViewById(R.id.apply).performClick();
        MainScreen.idle(200);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        MainScreen.idle(400);
        // Draws the editor again after confirming, to capture its saving state.
        drawDialog(editor, "batch_editor_saving");

        // The tags are written in the background, so the files are probed repeatedly until all
        // three show both values; the check returns false at the first file still missing one.
        MainScreen.await("tags written", () -> {
            for (String name : names) {
                String info = probe(new File(dir, name + ".mp3"));
                if (!info.contains("Harbour Films") || !info.contains("Evening")) return false;
            }
            return true;
        });
        // The site is stopped before the final checks, which only read the files.
        site.stop();
        for (String name : names) {
            String info = probe(new File(dir, name + ".mp3"));
            // (?s) lets .* cross ffmpeg's line breaks, and the patterns require each value on its
            // own artist or album tag line rather than anywhere in the report.
            assertTrue(info, info.matches("(?s).*artist\\s*: Harbour Films.*") && info.matches("(?s).*album\\s*: Evening.*"));
        }
    }

    /**
     * Depth-first search that returns the first ListView in the tree, or null if there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Draws the dialog's window at 1080x1920 into target/screens/name.png. */
    static void drawDialog(Dialog dialog, String name) throws Exception {
        // jumpDrawablesToCurrentState ends any drawable transitions, so the picture shows their
        // final state; the decor view is then measured and laid out at exactly 1080 by 1920 and
        // drawn into an ARGB bitmap.
        View root = dialog.getWindow().getDecorView();
        root.jumpDrawablesToCurrentState();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File("target/screens", name + ".png"))) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
