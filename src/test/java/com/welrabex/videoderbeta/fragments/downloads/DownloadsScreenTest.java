package com.welrabex.videoderbeta.fragments.downloads;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sun.net.httpserver.HttpServer;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.activities.ActivityGeneralDownload;
import com.welrabex.videoderbeta.activities.ActivityMain;
import com.welrabex.videoderbeta.activities.MainScreen;
import com.welrabex.videoderbeta.activities.deeplink.ActivityDeepLink;
import com.welrabex.videoderbeta.download.VideoDownloadDialog;
import com.welrabex.videoderbeta.fragments.SignInDialogFragment;
import com.welrabex.videoderbeta.extractor.LoopbackSite;
import com.welrabex.videoderbeta.extractor.MediaExtractor;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.MediaDownloadTaskFactory;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.plugindownloader.PluginDownloadService;
import com.welrabex.videoderbeta.plugindownloader.plugin_downloader.PluginPacket;
import com.welrabex.videoderbeta.services.TaskManagerService;
import com.welrabex.videoderbeta.services.VideoderService;
import com.welrabex.videoderbeta.services.VideoderServiceAlarmReceiver;
import com.welrabex.videoderbeta.taskmanager.TaskEventDispatcher;
import com.welrabex.videoderbeta.taskmanager.TaskManagerTask;
import com.welrabex.videoderbeta.taskmanager.TaskManagerTest;
import com.welrabex.videoderbeta.taskmanager.database.TaskLoader;
import com.welrabex.videoderbeta.taskmanager.completion.DownloadNotifier;
import com.welrabex.videoderbeta.taskmanager.ffmpeg.FfmpegHelper;
import com.welrabex.videoderbeta.taskmanager.model.DownloadState;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.download.GeneralDownload;
import com.welrabex.videoderbeta.taskmanager.model.download.HackedDownload;
import com.welrabex.videoderbeta.taskmanager.model.error.DownloadError;
import com.welrabex.videoderbeta.taskmanager.model.error.ExtractorError;

import com.synovel.task.FfmpegTaskTest;
import com.synovel.task.metadata.MetadataReadTask;
import com.welrabex.videoderbeta.metadataeditor.MetaDataEditorDialog;

import android_file.io.LocalFile;

import androidx.test.platform.app.InstrumentationRegistry;

import minelio.norderia.com.internal.model.ExtractionResponse;
import minelio.norderia.com.internal.model.Media;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;

import static com.welrabex.videoderbeta.activities.MainScreen.await;
import static com.welrabex.videoderbeta.activities.MainScreen.findText;
import static com.welrabex.videoderbeta.activities.MainScreen.idle;
import static com.welrabex.videoderbeta.activities.MainScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J21-J24, J28: the downloads page as a user reaches it, through the link the app's download
 * notification carries (videoder://downloads?page=..&task_id=..), which ActivityDeepLink hands to
 * ActivityMain.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadsScreenTest {
    /**
     * Started in setUp and stopped in tearDown for every test.
     */
    private LoopbackSite site;
    /**
     * Set only by tests that call slowFile; it stays null otherwise, which tearDown checks.
     */
    private HttpServer slow;

    /**
     * Robolectric keeps static singletons from test to test: the event dispatcher would still call
     * the last test's pages and the notifier would take the last test's foreground notification as
     * its own. Each test starts with fresh ones, as a new process does.
     */
    @Before
    public void setUp() throws Exception {
        for (Class<?> singleton : new Class<?>[]{TaskEventDispatcher.class, DownloadNotifier.class, TaskListenerHub.class,
                DownloadSelectionManager.class, DownloadItemActions.class}) {
            // Each listed class must have a static field named instance; a missing one makes setUp
            // throw NoSuchFieldException, so renaming it in any listed class fails every test
            // here.
            java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        site = new LoopbackSite();
    }

    @After
    public void tearDown() throws Exception {
        // stop(0) closes the slow server at once, which also ends any response still streaming;
        // the handler's catch takes that.
        if (slow != null) slow.stop(0);
        // A plug-in download started by the test must end before the site goes away, so it does
        // not run on into the next test.
        await("plug-in download never ended", () -> !FfmpegHelper.isFfmpegPluginDownloading());
        site.stop();
    }

    /** A loopback file server that sends 1.5 MB in 16 KB steps, one every stepMs, so a download stays running for seconds. */
    private String slowFile(long stepMs) throws Exception {
        // Port 0 lets the system pick a free port, read back below for the URL; a backlog of 0
        // takes the system default.
        slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/files/big.bin", ex -> {
            // 96 steps of 16384 bytes give 1572864 bytes, the 1.5 MB; at 200 ms a step the body
            // takes about 19 seconds, at 40 ms about 4.
            int length = 96 * 16384;
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            // HEAD gets the length in a header and no body: a response length of -1 tells
            // HttpServer that no body follows.
            if ("HEAD".equals(ex.getRequestMethod())) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
                ex.sendResponseHeaders(200, -1);
                return;
            }
            // The full length is declared up front, so the client knows the size while the bytes
            // still trickle in.
            ex.sendResponseHeaders(200, length);
            try (OutputStream out = ex.getResponseBody()) {
                for (int sent = 0; sent < length; sent += 16384) {
                    out.write(new byte[16384]);
                    out.flush();
                    Thread.sleep(stepMs);
                }
            } catch (Exception e) {
                // the download was stopped
            }
        });
        slow.start();
        return "http://127.0.0.1:" + slow.getAddress().getPort() + "/files/big.bin";
    }

    /** Shares a file link as a user does, confirms the general download dialog under the name, and hands it to the service. */
    private static VideoderTask download(String link, String name) throws Exception {
        // setup takes the activity through create, start and resume, which shows the general
        // download dialog for the link.
        Robolectric.buildActivity(ActivityGeneralDownload.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.file_name_input)).setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The first task the queue returns is taken to be the one just confirmed.
        List<VideoderTask> queued = LoopbackSite.queue();
        return queued.get(0);
    }

    /** The content link of the newest notification the app posted for the task. */
    private static Intent notificationLink(String taskId) throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        final Intent[] link = new Intent[1];
        await("no notification for the task", () -> {
            // Every posted notification is scanned; ones without a content intent or intent data
            // are skipped, and a match needs the task's id in the task_id parameter.
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                PendingIntent content = n.contentIntent;
                Intent saved = content == null ? null : shadowOf(content).getSavedIntent();
                if (saved != null && saved.getData() != null && taskId.equals(saved.getData().getQueryParameter("task_id"))) link[0] = saved;
            }
            return link[0] != null;
        });
        return link[0];
    }

    /** Taps the notification: the link goes through ActivityDeepLink to ActivityMain, which opens the downloads page. */
    private static ActivityMain open(Intent link) throws Exception {
        ActivityDeepLink deepLink = Robolectric.buildActivity(ActivityDeepLink.class, link).create().get();
        ActivityMain main = MainScreen.started(deepLink, ActivityMain.class);
        // The idle gives the page time to load its lists before callers look for rows.
        idle(1000);
        return main;
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The shown row of the task's file name in the downloads page's current list. */
    private static View row(Activity activity, String name) throws Exception {
        TextView title = text(root(activity), name);
        // Climbs from the title through its parents to the direct child of a RecyclerView, the row
        // that takes clicks; text outside any list makes the climb fail once the parents run out.
        View row = title;
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row;
    }

    /**
     * Queues the media from the format dialog the detail screen shows (J16), with the formats the
     * app's extractor reads from the site, under the name typed in.
     */
    private VideoderTask mediaDownload(String webId, String name) throws Exception {
        Media media = new Media(webId, site.base + "/site/watch?v=" + webId);
        // MediaExtractor reads the formats from the loopback site synchronously, as the app's
        // extractor would for the detail screen.
        ExtractionResponse extraction = (ExtractionResponse) new MediaExtractor(RuntimeEnvironment.getApplication(), media).executeSync();
        // The first task of the first secondary group is the format taken; the last argument is
        // passed as it stands.
        VideoderTask chosen = new MediaDownloadTaskFactory().createTasks(extraction.getResult(), extraction.getResult().getMedia(),
                AppPreferences.getDefaultDownloadLocation(), 2).getSecondaryTasks().get(0).getTasks().get(0);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new VideoDownloadDialog().show(chosen, null, activity, null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.file_name_input)).setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return LoopbackSite.queue().get(0);
    }

    /** Starts a preferred download with the app's download link (videoder://download), confirmed in its dialog. */
    private VideoderTask linkDownload(String webId, String title) throws Exception {
        // Title and watch URL are encoded so spaces and the URL's own ? and = stay inside single
        // query values.
        String link = "videoder://download?extract=1&preferred=m4a&title=" + Uri.encode(title)
                + "&url=" + Uri.encode(site.base + "/site/watch?v=" + webId);
        ActivityDeepLink deepLink = Robolectric.buildActivity(ActivityDeepLink.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create().get();
        MainScreen.started(deepLink, ActivityMain.class);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog the link opens is confirmed as shown, without typing a name.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return LoopbackSite.queue().get(0);
    }

    /** Taps a row of the page and then the option with the text in the options dialog it opens. */
    private static void option(Activity activity, String name, int option) throws Exception {
        row(activity, name).performClick();
        idle(300);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The option is looked up only inside options_house, so matching text elsewhere in the
        // dialog is never tapped; the idles let the dialog open and the option's action run.
        text(dialog.getWindow().getDecorView().findViewById(R.id.options_house), activity.getString(option)).performClick();
        idle(300);
    }

    @Test
    public void notificationOpensThePageWithTabsAndLiveProgress() throws Exception {
        // 200 ms steps keep the download running for about 19 seconds, long enough for the
        // progress text to change while it is watched.
        VideoderTask task = download(slowFile(200), "Big file");
        ActivityMain main = open(notificationLink(task.getVideoderTaskId()));

        // The pager must fill more than half the window, so a collapsed or zero-height page fails.
        assertTrue(root(main).findViewById(R.id.pager).getHeight() > root(main).getHeight() / 2);
        // Index 1 is the Running tab, the tab order being the one looked up below.
        assertEquals("the link's page (running)", 1, ((ViewPager) root(main).findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Downloads", ((TextView) root(main).findViewById(R.id.toolbar).findViewById(R.id.title_text_view)).getText().toString());
        for (String tab : new String[]{"All", "Running", "Completed", "Interrupted"}) text(root(main).findViewById(R.id.tabs), tab);
        View row = row(main, "Big file");
        TextView status = row.findViewById(R.id.status_text_view);
        TextView progress = row.findViewById(R.id.progress_text_view);
        // The row's views are held and read again, so the waits see live updates to the same row;
        // progress must change while the status still says downloading, which a jump straight to
        // complete would not satisfy.
        await("shows downloading", () -> status.getText().toString().contains(main.getString(R.string.downloading)));
        final String first = progress.getText().toString();
        await("progress moves", () -> !progress.getText().toString().equals(first)
                && status.getText().toString().contains(main.getString(R.string.downloading)));
        MainScreen.png(main, "downloads_page");
    }

    /** With more than one task listed, the page places its ad (placement 15) between the rows. */
    @Test
    public void pageShowsItsAdBetweenTheRows() throws Exception {
        String link = slowFile(200);
        download(link, "Big file");
        // Both downloads use the slow server; the ?2 query makes the second link differ from the
        // first.
        VideoderTask other = download(link + "?2", "Other file");
        ActivityMain main = open(notificationLink(other.getVideoderTaskId()));
        // The ad is found by its shown text inside the pager, once the page lists two rows.
        text(root(main).findViewById(R.id.pager), "test ad");
        MainScreen.png(main, "downloads_page_ad");
    }

    /** The stored row of the task once it reached one of the states. */
    private static VideoderTask stored(String taskId, DownloadState... states) throws Exception {
        final VideoderTask[] found = new VideoderTask[1];
        // The timeout message names the awaited states and the task id; a row that is still
        // missing keeps the wait going.
        await("task never reached " + java.util.Arrays.toString(states) + " " + taskId, () -> {
            found[0] = TaskManagerTest.stored(taskId);
            return found[0] != null && java.util.Arrays.asList(states).contains(found[0].getDetailedState());
        });
        return found[0];
    }

    @Test
    public void rowOptionsShowLocationOpenAndDelete() throws Exception {
        VideoderTask task = download(site.base + "/media/progressive.mp4", "Harbour clip.mp4");
        GeneralDownload done = stored(task.getVideoderTaskId(), DownloadState.GENERAL_DOWNLOAD_COMPLETE).getGeneralDownload();
        // The file name typed in the dialog already has its extension, and the file is expected
        // under exactly that name.
        File file = new File(done.getDownloadLocation(), "Harbour clip.mp4");
        assertTrue(file.isFile());
        ActivityMain main = open(notificationLink(task.getVideoderTaskId()));

        option(main, "Harbour clip", R.string.show_download_location);
        // The location dialog must show the file's full path; it is dismissed so the next option's
        // dialog becomes the latest one.
        text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), file.getPath());
        ShadowDialog.getLatestDialog().dismiss();

        option(main, "Harbour clip", R.string.open_file);
        // Open starts a VIEW activity right away, read back from the shadow without waiting.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString(), opened.getDataString().endsWith(".mp4"));

        // Delete asks for confirmation; after its positive button both the file and the row must
        // go.
        option(main, "Harbour clip", R.string.delete_file);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        await("file deleted", () -> !file.exists());
        await("row gone", () -> findText(root(main), "Harbour clip") == null);

        // edit tags: the single-file tag editor writes the typed title into the file
        LocalFile ffmpeg = FfmpegTaskTest.installFfmpeg(RuntimeEnvironment.getApplication());
        // ffmpeg is installed first because without it the editor waits for the audio plug-in, and
        // the same LocalFile is reused below to read the tags back.
        VideoderTask audio = download(site.base + "/media/audio.m4a", "Tuning tone.m4a");
        GeneralDownload tone = stored(audio.getVideoderTaskId(), DownloadState.GENERAL_DOWNLOAD_COMPLETE).getGeneralDownload();
        option(main, "Tuning tone", R.string.edit_audio_tags);
        MetaDataEditorDialog editor = (MetaDataEditorDialog) main.getSupportFragmentManager().findFragmentByTag("META_DATA_EDITOR_DIALOG");
        View reading = editor.getView().findViewById(R.id.overlay_house);
        // The overlay must first appear and then go, so the wait sees the read both start and end;
        // checking only for hidden could pass before the read began.
        await("tags not being read", reading::isShown);
        await("tags never read", () -> !reading.isShown());
        ((EditText) editor.getView().findViewById(R.id.title_input)).setText("Harbour tone");
        png(main, editor.getDialog(), "edit_tags");
        editor.getView().findViewById(R.id.apply).performClick();
        // Apply closes the editor once the write is done; only then is the file read back.
        await("editor still open", () -> !editor.isAdded());
        // A separate MetadataReadTask run on the file itself shows the title reached the file and
        // was not just kept in the editor.
        MetadataReadTask read = new MetadataReadTask(main, ffmpeg, new LocalFile(tone.getDownloadLocation(), "Tuning tone.m4a"), null, null);
        read.run();
        assertEquals("Harbour tone", read.getMetadata().getTitle());
    }

    /** The tag editor of a downloaded tone, opened from its row on the page the notification opens. */
    private MetaDataEditorDialog tagEditor() throws Exception {
        VideoderTask audio = download(site.base + "/media/audio.m4a", "Tuning tone.m4a");
        // The download must be complete before the page opens, so its row is a finished file with
        // the tag option.
        stored(audio.getVideoderTaskId(), DownloadState.GENERAL_DOWNLOAD_COMPLETE);
        ActivityMain main = open(notificationLink(audio.getVideoderTaskId()));
        option(main, "Tuning tone", R.string.edit_audio_tags);
        return (MetaDataEditorDialog) main.getSupportFragmentManager().findFragmentByTag("META_DATA_EDITOR_DIALOG");
    }

    /** Turning the phone while the tag editor reads the file's tags makes the screen anew and keeps the app running. */
    @Test
    public void turningWhileTheTagsAreReadKeepsTheAppRunning() throws Exception {
        FfmpegTaskTest.installFfmpeg(RuntimeEnvironment.getApplication());
        MetaDataEditorDialog editor = tagEditor();
        Activity main = editor.getActivity();
        View reading = editor.getView().findViewById(R.id.overlay_house);
        await("tags not being read", reading::isShown);
        // the read ends meanwhile: its answer waits on the main thread ahead of the turn
        Thread.sleep(3000);
        // recreate tears down and rebuilds the activity while the read's answer is still queued;
        // the test passes if nothing throws and the old editor is no longer added.
        main.recreate();
        idle(1000);
        assertTrue(!editor.isAdded());
    }

    /** Without ffmpeg the tag editor waits for the audio plug-in; a pause during its slow download does not start the editing early. */
    @Test
    public void tagEditorWaitsForTheAudioPluginAcrossAPause() throws Exception {
        // No ffmpeg is installed here, so the editor shows the plug-in download title.
        MetaDataEditorDialog editor = tagEditor();
        Activity main = editor.getActivity();
        TextView process = editor.getView().findViewById(R.id.process_title);
        await("plug-in not fetched", () -> main.getString(R.string.downloading_audio_plugin).equals(process.getText().toString()));
        Intent fetch;
        // Earlier starts of other services are skipped until the PluginDownloadService start turns
        // up.
        do {
            fetch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!PluginDownloadService.class.getName().equals(fetch.getComponent().getClassName()));
        // The packet is edited and put back on the same intent, and the service is started with
        // that intent.
        PluginPacket packet = fetch.getParcelableExtra("videoder.extra.data.plugin.packet");
        // a slow network: the plug-in keeps downloading for seconds
        packet.url = slowFile(200);
        // The slow server sends plain zeros, not gzip data, so unpacking is turned off.
        packet.isGzipped = false;
        Robolectric.buildService(PluginDownloadService.class, fetch.putExtra("videoder.extra.data.plugin.packet", packet)).create().startCommand(0, 1);
        // Pause then resume as a user leaving and coming back; afterwards the plug-in must still
        // be downloading and the title unchanged, so editing did not begin on resume.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        idle(2000);
        assertTrue(FfmpegHelper.isFfmpegPluginDownloading());
        assertEquals(main.getString(R.string.downloading_audio_plugin), process.getText().toString());
    }

    /** The selection bar counts the downloads long-pressed on the page. */
    @Test
    public void selectionBarCountsTheSelectedDownloads() throws Exception {
        String[] names = {"Gull", "Tide", "Pier"};
        VideoderTask last = null;
        for (String name : names) {
            // Each download is awaited to completion before the next starts, so all three rows are
            // finished files when the page opens.
            last = stored(download(site.base + "/media/progressive.mp4", name).getVideoderTaskId(), DownloadState.GENERAL_DOWNLOAD_COMPLETE);
        }
        ActivityMain main = open(notificationLink(last.getVideoderTaskId()));
        for (String name : names) {
            // Each long-press adds a row to the selection; the idle lets the selection bar update.
            row(main, name).performLongClick();
            idle(200);
        }
        TextView count = root(main).findViewById(R.id.multiselect_count);
        assertTrue(count.isShown());
        assertEquals("3 items selected", count.getText().toString());
        MainScreen.png(main, "downloads_selected");
    }

    /** The page's search button opens downloads search (MainView.openDownloadsSearch(null), ActivityMain's part). */
    @Test
    public void searchFindsADownloadByName() throws Exception {
        VideoderTask first = download(site.base + "/media/progressive.mp4", "Harbour clip");
        stored(first.getVideoderTaskId(), DownloadState.GENERAL_DOWNLOAD_COMPLETE);
        VideoderTask second = download(site.base + "/media/audio.m4a", "Tuning tone");
        stored(second.getVideoderTaskId(), DownloadState.GENERAL_DOWNLOAD_COMPLETE);
        ActivityMain main = open(notificationLink(second.getVideoderTaskId()));
        // Harbour clip must be listed before searching, so its absence afterwards shows the search
        // filtered it out.
        text(root(main), "Harbour clip");

        root(main).findViewById(R.id.menu_item_search).performClick();
        idle(500);
        EditText query = root(main).findViewById(R.id.search_view);
        assertNotNull("no downloads search", query);
        // The lower-case query must still find Tuning tone, so matching ignores case.
        query.setText("tuning");
        idle(1000);
        text(root(main).findViewById(R.id.recycler_view), "Tuning tone");
        assertEquals(null, findText(root(main).findViewById(R.id.recycler_view), "Harbour clip"));
        MainScreen.png(main, "downloads_search");
    }

    /**
     * Option 20 (MainView.showSignInDialog) opens the sign-in dialog on the site's page; once the user signs in
     * (the WebView's part, posting the form and keeping the cookie, is played here) the dialog restarts
     * the download, whose link generation the plug-in now lets through.
     */
    @Test
    public void signInOnlyDownloadOffersLoginAndRestartsAfterIt() throws Exception {
        VideoderTask task = linkDownload("members04", "Members only");
        // The download must stop in link generation with LOGIN_REQUIRED before the page is opened.
        VideoderTask blocked = stored(task.getVideoderTaskId(), DownloadState.PREFERRED_DOWNLOAD_LINK_GENERATION_INTERRUPTED);
        assertEquals(ExtractorError.LOGIN_REQUIRED, blocked.getPreferredDownload().getLastPreferredError());
        ActivityMain main = open(notificationLink(task.getVideoderTaskId()));

        // The row is found by the error cause text it shows.
        option(main, main.getString(ExtractorError.LOGIN_REQUIRED.getErrorCauseStringDefault()), R.string.login);
        SignInDialogFragment dialog = (SignInDialogFragment) main.getSupportFragmentManager().findFragmentByTag("SignInDialogFragment");
        WebView web = dialog.getView().findViewById(R.id.web_view);
        String login = shadowOf(web).getLastLoadedUrl();
        assertEquals(site.base + "/site/login", login);
        png(main, dialog.getDialog(), "downloads_sign_in");

        // The login form is posted by hand with redirects off, so the 302 and its Set-Cookie and
        // Location headers can be read.
        HttpURLConnection post = (HttpURLConnection) new URL(login).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write("user=Rita&password=secret".getBytes("UTF-8"));
        }
        assertEquals(302, post.getResponseCode());
        // The session cookie goes into CookieManager under the login URL, where the WebView would
        // have stored it.
        CookieManager.getInstance().setCookie(login, post.getHeaderField("Set-Cookie"));
        web.loadUrl(post.getHeaderField("Location"));
        // onPageStarted is called directly with the redirect target, and the dialog is expected to
        // close on it.
        shadowOf(web).getWebViewClient().onPageStarted(web, post.getHeaderField("Location"), null);
        idle(300);
        assertTrue("dialog still open", !dialog.isAdded());

        // The restart goes out as a TaskManagerService start intent whose packed TaskManagerTask
        // must hold the same task id; the service is then started with it.
        Intent restart = LoopbackSite.nextTaskManagerStart();
        TaskManagerTask restarted = restart.getParcelableExtra("com.videoder.extrataskmanagertask");
        assertEquals(task.getVideoderTaskId(), restarted.getTasks().get(0).getVideoderTaskId());
        Robolectric.buildService(TaskManagerService.class, restart).create().startCommand(0, 1);
        // The plug-in now reads the page with the session: link generation ends past the sign-in.
        await("the restarted download still needs sign-in", () -> {
            VideoderTask t = TaskManagerTest.stored(task.getVideoderTaskId());
            // generating holds while the state is any PREFERRED_DOWNLOAD_ state except the sign-in
            // interruption; the wait ends once the task has left generation and its last error is
            // no longer LOGIN_REQUIRED.
            boolean generating = t.getDetailedState().name().startsWith("PREFERRED_DOWNLOAD_")
                    && t.getDetailedState() != DownloadState.PREFERRED_DOWNLOAD_LINK_GENERATION_INTERRUPTED;
            return !generating && t.getPreferredDownload().getLastPreferredError() != ExtractorError.LOGIN_REQUIRED;
        });
    }

    /** The activity's window with the dialog's window drawn over it, at 1080x1920 in target/screens/name.png. */
    private static void png(Activity activity, android.app.Dialog dialog, String name) throws Exception {
        // The activity's window is drawn at full size, then the dialog's window is centred over a
        // dark wash.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        for (View window : new View[]{root(activity), dialog.getWindow().getDecorView()}) {
            android.view.ViewGroup.LayoutParams size = window == root(activity) ? null : dialog.getWindow().getAttributes();
            // A dialog whose layout width or height is -1 (MATCH_PARENT) is measured exactly at
            // the screen size, any other size gets AT_MOST and keeps its own; for the activity
            // size is null, so both axes are exact.
            int across = size == null || size.width == -1 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST;
            int down = size == null || size.height == -1 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST;
            window.measure(View.MeasureSpec.makeMeasureSpec(1080, across), View.MeasureSpec.makeMeasureSpec(1920, down));
            // Centres the window: a 900-pixel-wide dialog gets left = (1080 - 900) / 2 = 90.
            int left = (1080 - window.getMeasuredWidth()) / 2;
            int top = (1920 - window.getMeasuredHeight()) / 2;
            window.layout(left, top, left + window.getMeasuredWidth(), top + window.getMeasuredHeight());
            // 0x99000000 is black at alpha 0x99 (about 60 percent), dimming the activity under the
            // dialog.
            if (window != root(activity)) canvas.drawColor(0x99000000);
            // translate moves the origin to the window's corner for draw, and restore undoes it
            // before the next window.
            canvas.save();
            canvas.translate(left, top);
            window.draw(canvas);
            canvas.restore();
        }
        // The path is relative to the working directory the tests run in.
        new File("target/screens").mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File("target/screens", name + ".png"))) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void interruptedDownloadResumesWhenTheNetworkReturnsIfTheSettingAllows() throws Exception {
        // The service is created before the network goes away, so it exists when the connectivity
        // broadcasts below are sent.
        Robolectric.buildService(VideoderService.class).create();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network reads as offline; the original info is kept to bring the network
        // back later.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        VideoderTask task = download(site.base + "/media/progressive.mp4", "Offline clip");
        // a row read back while it still runs also reads as interrupted, so wait for the error as well
        await("interrupted for no internet", () -> {
            VideoderTask offline = TaskManagerTest.stored(task.getVideoderTaskId());
            return offline != null && offline.getDetailedState() == DownloadState.GENERAL_DOWNLOAD_INTERRUPTED
                    && offline.getGeneralDownload().getLastGeneralDownloadError() == DownloadError.NO_INTERNET;
        });

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // With auto-resume at 0 the broadcast must start nothing; the idle lets any posted resume
        // happen before the null check.
        AppPreferences.setAutoResumeDownloads(0);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(1000);
        assertEquals("resumed with auto-resume off", null, LoopbackSite.nextTaskManagerStart());

        // With the setting at 1 the same broadcast must send a resume, which is then run in a
        // fresh service so the task can finish.
        AppPreferences.setAutoResumeDownloads(1);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        final Intent[] resume = new Intent[1];
        await("resume sent to the service", () -> (resume[0] = LoopbackSite.nextTaskManagerStart()) != null);
        Robolectric.buildService(TaskManagerService.class, resume[0]).create().startCommand(0, 1);
        stored(task.getVideoderTaskId(), DownloadState.GENERAL_DOWNLOAD_COMPLETE);
    }

    @Test
    public void serviceStopsWhenTheQueuesFinish() throws Exception {
        // 40 ms steps make this download last about four seconds.
        Robolectric.buildActivity(ActivityGeneralDownload.class, new Intent(Intent.ACTION_VIEW, Uri.parse(slowFile(40)))).setup();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TaskManagerService service = Robolectric.buildService(TaskManagerService.class, LoopbackSite.nextTaskManagerStart()).create().startCommand(0, 1).get();
        idle(1000);
        // Soon after start the download is still running, so the service must not have stopped
        // itself yet; the wait then expects it to stop once the queue is done.
        assertTrue("stopped while downloading", !shadowOf(service).isStoppedBySelf());
        await("service stopped", () -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void serviceAlarmRunsTheCleanup() throws Exception {
        // A subtitle file in the sub dir with no task using it, for the cleanup to remove.
        File orphan = new File(RuntimeEnvironment.getApplication().getDir("sub", Context.MODE_PRIVATE), "gone.vtt");
        assertTrue(orphan.createNewFile());
        VideoderService.scheduleAlarm(RuntimeEnvironment.getApplication());
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarm = null;
        // The alarm is picked out by the receiver its intent names; if none matches, alarm stays
        // null and send throws.
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(alarms).getScheduledAlarms()) {
            Intent fired = shadowOf(scheduled.operation).getSavedIntent();
            if (VideoderServiceAlarmReceiver.class.getName().equals(fired.getComponent().getClassName())) alarm = scheduled.operation;
        }
        // Sending the PendingIntent delivers what the alarm would deliver when it fires.
        alarm.send();
        await("orphan subtitle deleted", () -> !orphan.exists());
    }

    @Test
    public void renameToATakenNameKeepsBothFiles() throws Exception {
        FfmpegTaskTest.installFfmpeg(RuntimeEnvironment.getApplication());
        mediaDownload("ferry02", "Evening ferry");
        final VideoderTask[] finished = new VideoderTask[1];
        // Any complete hacked download counts; this test queues only one.
        await("no finished media file", () -> {
            for (VideoderTask t : new TaskLoader().loadTasks(true)) {
                if (t.getDetailedState() == DownloadState.SIMPLE_HACKED_DOWNLOAD_COMPLETE) finished[0] = t;
            }
            return finished[0] != null;
        });
        VideoderTask task = finished[0];
        HackedDownload done = task.getSimpleHackedDownload();
        // The extension comes from the format chosen, so the taken name is exactly what the rename
        // would produce.
        String ext = "." + done.getFormatInfo().getExtension();
        File taken = new File(done.getDownloadLocation(), "Taken" + ext);
        // Creating Taken first makes the rename pick a free name, Taken(1), and leave the existing
        // file untouched.
        assertTrue(taken.createNewFile());
        ActivityMain main = open(notificationLink(task.getVideoderTaskId()));

        option(main, "Evening ferry", R.string.rename_file);
        MaterialDialog rename = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.file_name)).setText("Taken");
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        File renamed = new File(done.getDownloadLocation(), "Taken(1)" + ext);
        await("renamed beside the taken name", renamed::isFile);
        assertTrue(taken.isFile() && !new File(done.getDownloadLocation(), "Evening ferry" + ext).exists());
        text(root(main), "Taken(1)");

        // other format: the media's detail opens with its formats to download again
        option(main, "Taken(1)", R.string.download_in_other_res);
        // The detail view is the last MinimizableHouseFragment among the fragments; its title, its
        // link heading and a 144p format must all appear.
        View detail = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.welrabex.videoderbeta.fragments.MinimizableHouseFragment) detail = f.getView();
        }
        text(detail, "Evening ferry");
        text(detail, main.getString(R.string.video_download_links));
        text(detail, "144p");
        MainScreen.png(main, "other_format");
    }
}
