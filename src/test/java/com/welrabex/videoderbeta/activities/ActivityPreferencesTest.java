/*
 * Opens the settings screen from the main screen's drawer and checks section navigation, search,
 * and that changed settings reach the objects that use them. A MainScreen is created before each
 * test and stopped after it. The helpers click list rows the way a user does: row climbs from a
 * text view to its holder in a RecyclerView, and settingDialog opens a section, clicks a setting
 * and answers the latest dialog. Results are read from the running code itself: the task queue's
 * limit by reflection, the theme store, the ad config and preferences, and the task database.
 */
package com.welrabex.videoderbeta.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.norderia.ads.other.DependencyProvider;
import com.norderia.ads.other.InternalUtils;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.appinit.config.remote.RemoteConfig;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.taskmanager.TaskDbExecutor;
import com.welrabex.videoderbeta.taskmanager.TaskManager;
import com.welrabex.videoderbeta.taskmanager.database.TaskLoader;
import com.welrabex.videoderbeta.taskmanager.model.DownloadState;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.download.HackedDownload;
import com.welrabex.videoderbeta.ui.customviews.discrete_seek_bar.DiscreteSeekBar;

import minelio.norderia.com.internal.model.FormatInfo;
import minelio.norderia.com.internal.model.Media;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import static com.welrabex.videoderbeta.activities.MainScreen.await;
import static com.welrabex.videoderbeta.activities.MainScreen.idle;
import static com.welrabex.videoderbeta.activities.MainScreen.png;
import static com.welrabex.videoderbeta.activities.MainScreen.started;
import static com.welrabex.videoderbeta.activities.MainScreen.tapRow;
import static com.welrabex.videoderbeta.activities.MainScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Settings opened from the drawer of the main screen: sections, a changed setting, search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityPreferencesTest {

    /**
     * Fresh for each test, so every test starts from a newly created main activity.
     */
    private MainScreen screen;

    @Before
    public void openMain() throws Exception {
        screen = new MainScreen();
    }

    @After
    public void stop() throws Exception {
        screen.stop();
    }

    /** The drawer's settings row, clicked as a user does; answers the settings screen it opens. */
    private ActivityPreferences openSettings() throws Exception {
        DrawerLayout drawer = screen.view(R.id.drawer_layout);
        // Opened without animation; the 300 ms idle lets its rows settle before they are searched.
        drawer.openDrawer(GravityCompat.START, false);
        idle(300);
        View row = row(text(screen.view(R.id.nav_drawer), screen.main.getString(R.string.settings)));
        row.performClick();
        // Answers the ActivityPreferences that the main screen launched from the click.
        ActivityPreferences settings = started(screen.main, ActivityPreferences.class);
        // Finding the downloads section title confirms the section list is showing.
        text(settings.getWindow().getDecorView(), settings.getString(R.string.pref_title_downloads));
        return settings;
    }

    /** The list row (holder view) that holds the view. */
    private static View row(View view) {
        // Climbs parents until the next one is a RecyclerView; a view outside any RecyclerView
        // runs off the top and ends in an exception.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View root(ActivityPreferences settings) {
        // The decor view, so lookups cover every view the settings window shows.
        return settings.getWindow().getDecorView();
    }

    /** Opens a section, taps one of its settings and returns the dialog that it shows. */
    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T settingDialog(ActivityPreferences settings, String section, String setting) throws Exception {
        row(text(root(settings), section)).performClick();
        idle(300);
        row(text(root(settings), setting)).performClick();
        idle(300);
        // Unchecked cast: the caller's declared type picks the dialog class, and a mismatch throws
        // ClassCastException at the caller's assignment.
        return (T) ShadowDialog.getLatestDialog();
    }

    @Test
    public void settingsOpenAndASectionOpens() throws Exception {
        ActivityPreferences settings = openSettings();
        png(settings, "settings");

        row(text(root(settings), settings.getString(R.string.pref_title_downloads))).performClick();
        idle(300);
        TextView maxTasks = text(root(settings), settings.getString(R.string.max_download_tasks));
        // An opened section puts its name in the title view.
        assertEquals(settings.getString(R.string.pref_title_downloads),
                ((TextView) root(settings).findViewById(R.id.title)).getText().toString());
        png(settings, "settings_downloads");

        // Back returns to the section list, where the setting's text is gone and the section row
        // is shown again.
        settings.findViewById(R.id.back_button).performClick();
        idle(300);
        assertTrue(MainScreen.findText(root(settings), settings.getString(R.string.max_download_tasks)) == null);
        text(root(settings), settings.getString(R.string.pref_title_downloads));
        // maxTasks was found while the section was open, before Back.
        assertNotNull(maxTasks);
    }

    @Test
    public void changedMaxTasksIsReadByTheTaskQueue() throws Exception {
        ActivityPreferences settings = openSettings();
        MaterialDialog dialog = settingDialog(settings, settings.getString(R.string.pref_title_downloads), settings.getString(R.string.max_download_tasks));
        assertTrue(dialog.isShowing());
        ((DiscreteSeekBar) dialog.findViewById(R.id.seekbar)).setProgress(4);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle(300);

        // The task queue itself must hold the new limit, not only the stored preference.
        assertEquals(4, runningLimit());
        // The setting's summary shows the plural task text for 4.
        text(root(settings), settings.getString(R.string.task_plural, 4));
    }

    /** The download limit the task queue starts downloads by. */
    private static int runningLimit() throws Exception {
        // Reads TaskManager's private state object and its maxRunningDownloads field by
        // reflection; renaming either field breaks this helper.
        Field state = TaskManager.class.getDeclaredField("state");
        state.setAccessible(true);
        Object queue = state.get(TaskManager.getInstance());
        Field limit = queue.getClass().getDeclaredField("maxRunningDownloads");
        limit.setAccessible(true);
        return limit.getInt(queue);
    }

    @Test
    public void searchFindsAndOpensASetting() throws Exception {
        ActivityPreferences settings = openSettings();
        settings.findViewById(R.id.search_button).performClick();
        idle(300);

        EditText query = (EditText) root(settings).findViewById(R.id.search_view);
        assertNotNull("no settings search", query);
        // Typing a part of the title filters the list, so the max tasks row shows in the results.
        query.setText("tasks");
        idle(300);
        View found = row(text(root(settings).findViewById(R.id.recycler_view), settings.getString(R.string.max_download_tasks)));
        png(settings, "settings_search");

        found.performClick();
        idle(300);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog opened from the search result is the same setting's dialog, judged by its
        // title.
        assertEquals(settings.getString(R.string.max_download_tasks), dialog.getTitleView().getText().toString());
    }

    @Test
    public void forcedAdProvidersReloadTheConfigAndFetchTheNextAd() throws Exception {
        ActivityPreferences settings = openSettings();
        // The debug section and its setting have no string resources here, so they are found by
        // their literal titles.
        MaterialDialog dialog = settingDialog(settings, "Debug Settings", "Force Ad Networks");
        // The sixth network of the list (provider 48) serves the placement fetched next.
        dialog.setSelectedIndices(new Integer[]{5});
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Drops any ad already cached, so the await below passes only once the reload fetched a
        // new one.
        DependencyProvider.getInstance().fetchHelper.clearNextAd();
        await("no ad fetched after the reload", () -> DependencyProvider.getInstance().fetchHelper.peekNextAd() != null);
        // The chosen provider is stored first in the forced list.
        assertEquals(48, AppPreferences.getForcedAdNetworks()[0]);
        assertNotNull(RemoteConfig.getInstance().getAdsConfig());
        // The settings screen shows the chosen network by its name.
        text(root(settings), InternalUtils.AdUtils.getNetworkName(48));
    }

    /** Themes > Primary color: the colour picked and confirmed with Done becomes the theme's. */
    @Test
    public void pickedPrimaryColorBecomesTheThemes() throws Exception {
        ActivityPreferences settings = openSettings();
        AlertDialog chooser = settingDialog(settings, settings.getString(R.string.pref_title_themes), settings.getString(R.string.primary_color_title));
        // Colour swatches are tagged with their colour value, so the black one is found by its
        // tag.
        chooser.getWindow().getDecorView().findViewWithTag(Color.BLACK).performClick();
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
        // The theme store now reports black as the primary colour.
        assertEquals(Color.BLACK, ThemeStore.primaryColor(settings));
    }

    /** Reset app with "Downloaded files" ticked: the file of a finished download goes too. */
    @Test
    public void resetWithDownloadedFilesDeletesThem() throws Exception {
        // Writes a 3-byte file into the app's private videos folder.
        File dir = RuntimeEnvironment.getApplication().getDir("videos", 0);
        File clip = new File(dir, "Clip.mp4");
        Files.write(clip.toPath(), new byte[]{1, 2, 3});
        Media media = new Media("clip1", screen.site.base + "/site/watch?v=clip1", "loopback", "Clip");
        FormatInfo format = new FormatInfo(new JSONObject().put("formatInfoId", "18").put("mediaId", "clip1").put("extension", "mp4").put("hasVideoStream", true));
        VideoderTask task = new VideoderTask(new HackedDownload(media, format, null, screen.site.base + "/media/progressive.mp4", null, 3, dir.getPath(), "Clip", 1, null, null));
        // Marked complete and saved at once, so reset finds a finished download that points at the
        // file.
        task.setDetailedState(DownloadState.SIMPLE_HACKED_DOWNLOAD_COMPLETE);
        TaskDbExecutor.getInstance().saveNow(task);

        ActivityPreferences settings = openSettings();
        MaterialDialog dialog = settingDialog(settings, settings.getString(R.string.pref_title_other), settings.getString(R.string.reset_app));
        // Ticks the Downloaded files option in the reset dialog before confirming.
        tapRow(dialog.getWindow().getDecorView(), settings.getString(R.string.downloaded_files));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Reset is awaited until the task database holds no tasks; only then is the file checked.
        await("no reset", () -> new TaskLoader().loadTasks(true).isEmpty());
        assertFalse("the downloaded file is kept", clip.exists());
    }
}
