/*
 * Drives the media detail screens under Robolectric with native graphics on a 360x640 dp xxhdpi
 * screen, which at three pixels per dp is 1080x1920 px. End-to-end tests start a MainScreen over
 * the loopback site: they tap rows, confirm the format dialog, then poll the download queue, the
 * files on disk or the site's catalogue. Other tests build an adapter or presenter directly with
 * null collaborators. Each test sets the screen field when it needs UI, and the @After method
 * stops it. root() reads the shown field, so a test that opens another activity sets shown before
 * it looks up views.
 */
package com.welrabex.videoderbeta.fragments.media_detail;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.synovel.task.FfmpegTaskTest;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.activities.ActivityMediaDetailHost;
import com.welrabex.videoderbeta.activities.ActivityVideoPlayer;
import com.welrabex.videoderbeta.activities.MainScreen;
import com.welrabex.videoderbeta.extractor.LoopbackSite;
import com.welrabex.videoderbeta.extractor.MediaExtractor;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.MediaDownloadTaskFactory;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.downloadlinks.adapter.DownloadLinkAdapterModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.downloadlinks.adapter.DownloadLinkAdapterView;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.DownloadLinksSectionViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.DownloadLinksSectionViewModel2;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.LinkItemViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.MediaItemViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.playlist.presenter.MediaDetailPlaylistPresenter;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.presenter.adapter.info.MediaDetailLargeAdapter;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.helpers.PreviewViewHelper;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaLanguage;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.taskmanager.database.TaskLoader;
import com.welrabex.videoderbeta.taskmanager.model.DownloadState;
import com.welrabex.videoderbeta.taskmanager.model.DownloadTaskUtils;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import minelio.norderia.com.internal.api.yt_api.account.YtAccountInfo;
import minelio.norderia.com.internal.api.yt_api.account.YtAccountStore;
import minelio.norderia.com.internal.model.ExtractionResponse;
import minelio.norderia.com.internal.model.FormatInfo;
import minelio.norderia.com.internal.model.IEExtraction;
import minelio.norderia.com.internal.model.IEResult;
import minelio.norderia.com.internal.model.Media;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.welrabex.videoderbeta.activities.MainScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The media detail jobs from the main screen: large detail, player, mini sheet, item menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MediaDetailJobsTest {
    /**
     * Null in the tests that never build a screen, which is why stop() checks it.
     */
    private MainScreen screen;

    @After
    public void stop() throws Exception {
        if (screen != null) screen.stop();
    }

    /** The screen on top: the main screen, or the one a test opened over it. */
    private android.app.Activity shown;

    private View root() {
        // Uses the activity a test opened when shown is set, and otherwise the main activity.
        // JUnit 4 makes a fresh instance per test, so shown starts out null each time.
        return (shown != null ? shown : screen.main).getWindow().getDecorView();
    }

    /** Draws a dialog's window at its own size into target/screens/name.png. */
    private static void dialogPng(Dialog dialog, String name) throws Exception {
        // Measures at exactly 1000 px wide and at most 1900 px tall, then lays out at the measured
        // size, so the PNG matches the dialog's natural height.
        View root = dialog.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1900, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(root.getMeasuredWidth(), root.getMeasuredHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // FileOutputStream throws if target/screens does not exist, so that folder must already be
        // there.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File("target/screens", name + ".png"))) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The dialog on top when it is the format dialog (file name field), else null. */
    private static MaterialDialog formatDialog() {
        // Robolectric's most recently created dialog. It is accepted only when it is a
        // MaterialDialog that is showing and whose custom view holds the file name field, so await
        // can poll until the format dialog is up.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog && dialog.isShowing() && ((MaterialDialog) dialog).getCustomView() != null
                && ((MaterialDialog) dialog).getCustomView().findViewById(R.id.file_name_input) != null ? (MaterialDialog) dialog : null;
    }

    @Test
    public void tappedFeedItemOpensTheLargeDetailAndItsFormatDownloads() throws Exception {
        screen = new MainScreen();
        // Runs the ffmpeg install helper against the main activity before any download is started.
        FfmpegTaskTest.installFfmpeg(screen.main);
        // getDir makes a private folder, creating it if needed. Because it is set as the default
        // download location, the finished video can later be picked out by its parent folder.
        final File folder = screen.main.getDir("chosen", android.content.Context.MODE_PRIVATE);
        AppPreferences.setDefaultDownloadLocation(folder.getPath());
        MainScreen.tapRow(root(), "Sunrise over the bay");
        screen.draw("media_detail_large");
        // The row shows the size of the file the server's ffmpeg made, in the app's own format.
        try (java.io.InputStream in = new java.net.URL(screen.site.base + "/media/progressive.mp4").openStream()) {
            // Fetches the same file from the site and formats its length with the app's own
            // formatter; text then requires a view showing exactly that string.
            text(root(), VideoderUtils.formatByteSize(in.readAllBytes().length, ""));
        }
        text(root(), "English");
        text(root(), "Evening ferry");
        text(root(), "2 comments");
        text(root(), "Lovely colours.");
        // The tab layout inside the detail container. Tab 1 holds the comments, and the test
        // switches back to tab 0 and idles 300 ms so the format rows are showing before the tap.
        TabLayout pages = screen.main.findViewById(R.id.media_detail_container).findViewById(R.id.tab_layout);
        pages.getTabAt(1).select();
        screen.draw("media_detail_comments");
        pages.getTabAt(0).select();
        MainScreen.idle(300);

        MainScreen.tapRow(root(), "144p");
        MainScreen.await("format dialog", () -> formatDialog() != null);
        // Confirming the dialog is what queues the downloads checked below.
        formatDialog().getActionButton(DialogAction.POSITIVE).performClick();
        // The chosen subtitle goes out as a download of its own, and lands; then the row's video task.
        VideoderTask subtitle = LoopbackSite.queue().get(0);
        // The first queued task must be the subtitle, so its file is the download location plus
        // the file name plus ".vtt".
        assertEquals("vtt", subtitle.getGeneralDownload().getFileExtension());
        final File file = new File(subtitle.getGeneralDownload().getDownloadLocation(), subtitle.getGeneralDownload().getFileName() + ".vtt");
        MainScreen.await("subtitle downloaded " + file, () -> file.length() > 0);
        // Reads the queue head again once the subtitle file has data, and expects the video task
        // there now.
        VideoderTask video = LoopbackSite.queue().get(0);
        assertEquals("sunrise01", DownloadTaskUtils.getMedia(video).getWebId());
        // The row is labelled 144p, but the queued format is expected to report a video height of
        // 120.
        assertEquals(120, DownloadTaskUtils.getFormatInfo(video).getVideoHeight());
        // Passes once a completed simple download writes a non-empty file inside the chosen
        // folder. The first completed task in that folder decides the result, and the failure
        // message lists the folder's files.
        MainScreen.await("video file in " + java.util.Arrays.toString(folder.list()), () -> {
            for (VideoderTask task : new TaskLoader().loadTasks(true)) {
                if (task.getDetailedState() == DownloadState.SIMPLE_HACKED_DOWNLOAD_COMPLETE
                        && task.getSimpleHackedDownload().getOutputFile().getFile().getParentFile().equals(folder)) {
                    return task.getSimpleHackedDownload().getOutputFile().getFile().length() > 0;
                }
            }
            return false;
        });
    }

    /** A size loaded later reaches the row of its own section (2: video links). */
    @Test
    public void loadedSizeReachesTheRowOfItsSection() {
        // Both constructor arguments are null, so only the adapter's own list handling is
        // exercised.
        MediaDetailLargeAdapter adapter = new MediaDetailLargeAdapter(null, null);
        adapter.setMediaItem(new MediaItemViewModel());
        DownloadLinkAdapterModel links = new DownloadLinkAdapterModel(Collections.singletonList(
                new DownloadLinksSectionViewModel2("MP4", "144p", "")), new MediaLanguage("en", "English"));
        // Section id 2 holds one links model whose single 144p option starts with an empty size.
        adapter.setDownloadLinks(Collections.singletonList(new DownloadLinksSectionViewModel(2, "Video",
                R.drawable.ic_video_library_black_24px, Collections.<DownloadLinkAdapterView>singletonList(links))));
        // Puts a version of the option that carries a size at section 2, indexes 0 and 0. The
        // assertion then reads it back through the links model held by that section.
        adapter.setOptionOf(2, 0, 0, new DownloadLinksSectionViewModel2("MP4", "144p", "1.2 MB"));
        assertEquals("1.2 MB", links.getItem(0).getViewModel().getSize());
    }

    /** A subtitle-type extraction (media type 5) of the item becomes an extra task, the detail screen's third link section. */
    @Test
    public void extraTypeExtractionIsAnExtraTask() throws Exception {
        LoopbackSite site = new LoopbackSite();
        // executeSync blocks until extraction of the ferry item from the loopback site finishes,
        // so the site can be stopped right after.
        IEResult result = ((ExtractionResponse) new MediaExtractor(RuntimeEnvironment.getApplication(),
                new Media("ferry02", site.base + "/site/watch?v=ferry02")).executeSync()).getResult();
        site.stop();
        FormatInfo subtitle = new FormatInfo(new JSONObject().put("tag", "sub-en").put("mediaId", "ferry02").put("extension", "vtt").put("hasSubtitleStream", true));
        // Appends by hand an extraction whose format has a subtitle stream and a vtt extension,
        // next to the ones the site produced.
        result.getExtractions().add(new IEExtraction(subtitle, site.base + "/media/subs_en.vtt", null, 100));
        List<VideoderTask> extra = new MediaDownloadTaskFactory().createTasks(result, result.getMedia(),
                AppPreferences.getDefaultDownloadLocation(), 1).getExtraTasks().get(0).getTasks();
        assertEquals("sub-en", DownloadTaskUtils.getFormatInfo(extra.get(0)).getTag());
    }

    /** The playlist's loading row gives way to a section row; a section row already shown stays. */
    @Test
    public void playlistSectionRowReplacesOnlyTheLoadingRow() {
        // Null collaborators; only the presenter's item list is checked.
        MediaDetailPlaylistPresenter playlist = new MediaDetailPlaylistPresenter(null, null, null);
        LinkItemViewModel first = new LinkItemViewModel("No results found", false, 0);
        LinkItemViewModel second = new LinkItemViewModel("Unknown error", true, 0);
        playlist.addSection(first);
        playlist.addLoadingItem();
        playlist.addSection(second);
        // Had the loading row stayed, the count would be 3. Two means the second section took the
        // loading row's place, and the order check shows the first section was kept.
        assertEquals(2, playlist.getItemCount());
        assertEquals(first, playlist.getItem(0).getOptionItem());
        assertEquals(second, playlist.getItem(1).getOptionItem());
    }

    /** A downloaded file opened in the full-screen player, as the downloads page sends it. */
    @Test
    public void fullScreenPlayerPlaysADownloadedFileWithItsControls() throws Exception {
        screen = new MainScreen();
        File file = new File(AppPreferences.getDefaultDownloadLocation(), "Sunrise.mp4");
        file.getParentFile().mkdirs();
        try (java.io.InputStream in = new java.net.URL(screen.site.base + "/media/progressive.mp4").openStream()) {
            // REPLACE_EXISTING lets a run overwrite a file an earlier run left behind.
            java.nio.file.Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        // A 160x120 mp4 format with both video and audio streams, describing the copied file.
        FormatInfo format = new FormatInfo(new JSONObject().put("formatInfoId", "18").put("tag", "18").put("mediaId", "sunrise01")
                .put("extension", "mp4").put("hasVideoStream", true).put("hasAudioStream", true).put("videoWidth", 160).put("videoHeight", 120));
        List<PreviewViewHelper.PreviewInfo.PreviewPacket> packets = new ArrayList<>();
        packets.add(new PreviewViewHelper.PreviewInfo.PreviewPacket(file.getPath(), format, null, false));
        List<PreviewViewHelper.PreviewInfo.LocaledPackets> translations = new ArrayList<>();
        translations.add(new PreviewViewHelper.PreviewInfo.LocaledPackets(new MediaLanguage("en", "English"), packets));
        Intent intent = new Intent(screen.main, ActivityVideoPlayer.class);
        // One English locale holding one packet, the local file path with its format, sent under
        // the key the player reads.
        intent.putExtra("extra_preview_info", new PreviewViewHelper.PreviewInfo(file.getName(), translations, 0, null));
        screen.main.startActivity(intent);
        ActivityVideoPlayer player = MainScreen.started(screen.main, ActivityVideoPlayer.class);

        final View video = player.findViewById(R.id.video_view);
        final View controls = player.findViewById(R.id.video_to_hide_house);
        // A tap on the video shows the controls once the file is ready (and hides them again).
        MainScreen.await("controls", () -> {
            // Taps only while the controls are hidden, since a tap while they show would hide them
            // and the poll would flip state back and forth.
            if (!controls.isShown()) video.performClick();
            return controls.isShown();
        });
        MainScreen.png(player, "video_player");
        for (int id : new int[]{R.id.video_play_button, R.id.video_seek_bar, R.id.playback_speed_selector}) {
            // Each of the three controls must be on screen; the failure message names the resource
            // entry of the one that is not.
            assertTrue(player.getResources().getResourceEntryName(id), player.findViewById(id).isShown());
        }
        // 1080 px is the full 360 dp width at xxhdpi, so the video fills the width, and the
        // current-time label has to show some text.
        assertTrue(video.getWidth() == 1080 && ((TextView) player.findViewById(R.id.video_duration_current)).getText().length() > 0);
    }

    /**
     * A watch link shared to the app: the launcher hands it to the media detail host, whose mini
     * sheet shows the format rows on screen; a tap on a row queues it.
     */
    @Test
    public void sharedWatchLinkShowsTheMiniSheetAndATapQueuesADownload() throws Exception {
        screen = new MainScreen();
        android.app.Activity splash = org.robolectric.Robolectric.buildActivity(com.welrabex.videoderbeta.appinit.ActivityInitLoader.class,
                new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, screen.site.base + "/site/watch?v=ferry02")).setup().get();
        MainScreen.await("splash done", () -> shadowOf(splash).peekNextStartedActivity() != null);
        // Setting shown makes root() look inside the detail host from here on.
        shown = MainScreen.started(splash, ActivityMediaDetailHost.class);
        View format = text(root(), "144p");
        MainScreen.png(shown, "media_detail_mini");
        int[] at = new int[2];
        format.getLocationOnScreen(at);
        // The row's top must be below 0 and its bottom above 1920 px, the 640 dp screen height at
        // xxhdpi, so the whole row is on screen.
        assertTrue("format row at " + at[1], at[1] > 0 && at[1] + format.getHeight() < 1920);

        MainScreen.tapRow(root(), "144p");
        MainScreen.await("format dialog", () -> formatDialog() != null);
        dialogPng(formatDialog(), "format_dialog");
        formatDialog().getActionButton(DialogAction.POSITIVE).performClick();
        VideoderTask queued = LoopbackSite.queue().get(0);
        // The file name of the queued task starts with the item's title.
        assertTrue(queued.getGeneralDownload().getFileName().startsWith("Evening ferry"));
    }

    /** A feed item's menu offers watch later; choosing it puts the item on the site's watch-later list. */
    @Test
    public void itemMenuAddsToWatchLater() throws Exception {
        screen = new MainScreen();
        // Stores an account record under a user name before the row menu is opened.
        YtAccountStore.saveAccountInfo(new YtAccountInfo(new JSONObject().put("user", new JSONObject().put("name", "Rita"))), screen.main);
        View row = text(root(), "Sunrise over the bay");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.findViewById(R.id.more_options).performClick();
        MainScreen.idle(300);
        // The popup the more-options click opened, taken from the shadow application.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = (ListView) popup.getContentView().findViewById(android.R.id.list);
        // Falls back to a tree search when the popup content has no view with the platform list
        // id.
        if (menu == null) menu = findList(popup.getContentView());
        View choice = text(menu, "Add to Watch later");
        // Clicks the entry by the view and its adapter position, as a user tap on the list would.
        menu.performItemClick(choice, menu.getPositionForView(choice), 0);
        MainScreen.await("on the watch-later list", () -> {
            try (java.io.InputStream in = new java.net.URL(screen.site.base + "/site/catalogue.json").openStream()) {
                JSONObject catalogue = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
                for (int i = 0; i < catalogue.getJSONArray("playlists").length(); i++) {
                    JSONObject list = catalogue.getJSONArray("playlists").getJSONObject(i);
                    // Reads the site's catalogue on each poll. The first playlist with webId WL
                    // decides the result by whether its items mention the item's id, and the
                    // result stays false until such a list exists.
                    if (list.getString("webId").equals("WL")) return list.getJSONArray("items").toString().contains("sunrise01");
                }
            }
            return false;
        });
    }

    /**
     * Depth-first search that returns the first ListView in pre-order, or null if the tree holds
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
