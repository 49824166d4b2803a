/*
 * Shows FolderPicker over a bare AppCompatActivity, rooted at external storage, and drives it by
 * clicking RecyclerView rows that clickRow finds. One test opens Music, uses the new-folder row
 * and its MaterialDialog to make Podcasts, presses choose, and checks that the callback got
 * exactly that path once. The other checks that a duplicate name keeps the dialog open and shows
 * the already-exists error. Each test creates its own Music folder and idles the main looper after
 * each UI step, so fragment and dialog work has run before the next lookup.
 */
package com.welrabex.videoderbeta.folderpicker;

import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welrabex.videoderbeta.R;

import android_file.io.LocalFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20: the picker opens a folder row, makes a new folder inside it and hands back the chosen path. */
@RunWith(RobolectricTestRunner.class)
public class FolderPickerTest {

    @Test
    public void opensFolderCreatesSubfolderAndReturnsIt() {
        File root = Environment.getExternalStorageDirectory();
        // mkdirs returns false when the folder is already there, so this assertion also requires a
        // fresh storage root for each test.
        assertTrue(new File(root, "Music").mkdirs());
        final List<LocalFile> chosen = new ArrayList<>();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Folder creation is enabled here; both tests rely on the new-folder row that
        // clickRow(null) clicks.
        FolderPicker picker = FolderPicker.newInstance(new FolderPickerConfig.FolderPickerConfigBuilder()
                .setInitialPath(root.getPath(), null).setAllowCreateFolder(true).build());
        picker.setCallback(new FolderPicker.FolderPickerCallback() {
            @Override
            public void onFolderSelected(LocalFile folder) {
                chosen.add(folder);
            }
        });
        picker.show(activity);
        // show commits the fragment asynchronously; idling runs it so getView is non-null before
        // clickRow looks for rows.
        shadowOf(Looper.getMainLooper()).idle();

        clickRow(picker, "Music");
        // A null name clicks the new-folder row inside Music; the name dialog it opens is then
        // fetched through ShadowDialog.getLatestDialog.
        clickRow(picker, null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.folder_name)).setText("Podcasts");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Idling after the positive button lets the folder be created and the list refresh before
        // choose is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        picker.getView().findViewById(R.id.choose).performClick();

        File expected = new File(new File(root, "Music"), "Podcasts");
        assertTrue(expected.isDirectory());
        assertEquals(1, chosen.size());
        // The expected path is root/Music/Podcasts, so this proves the new folder went inside the
        // opened row, not the root.
        assertEquals(expected.getPath(), chosen.get(0).getPath());
    }

    /** A name already in the folder is refused in the dialog: the dialog stays and shows the error. */
    @Test
    public void existingFolderNameIsRefused() {
        File root = Environment.getExternalStorageDirectory();
        assertTrue(new File(root, "Music").mkdirs());
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FolderPicker picker = FolderPicker.newInstance(new FolderPickerConfig.FolderPickerConfigBuilder()
                .setInitialPath(root.getPath(), null).setAllowCreateFolder(true).build());
        picker.show(activity);
        shadowOf(Looper.getMainLooper()).idle();

        clickRow(picker, null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.folder_name)).setText("Music");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        // The positive button on a name that already exists must not close the dialog.
        assertTrue(dialog.isShowing());
        // String.valueOf turns a null error into "null", so a missing error fails this equality
        // instead of throwing.
        assertEquals(activity.getString(R.string.error_directory_already_exists),
                String.valueOf(((TextInputLayout) dialog.findViewById(R.id.folder_name_text_input_layout)).getError()));
    }

    /** Clicks the row whose name is shown, or the "new folder" row when name is null. */
    private static void clickRow(FolderPicker picker, String name) {
        RecyclerView list = (RecyclerView) picker.getView().findViewById(R.id.recycler_view);
        // The RecyclerView gets no real layout pass here; measuring and then laying it out at 1000
        // by 5000 binds its rows so getChildAt can see them.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The id chosen tells the two row kinds apart: add_text for the new-folder row,
            // file_name for folder rows; a row without that id returns null and is skipped.
            View label = row.findViewById(name == null ? R.id.add_text : R.id.file_name);
            if (label != null && (name == null || name.equals(((android.widget.TextView) label).getText().toString()))) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // No laid-out row matched, so the test fails with the name it was looking for.
        throw new AssertionError("no row " + name);
    }
}
