/*
 * Drives the main activity through a MainScreen helper that each test creates and stop() tears
 * down afterwards. Each test checks what a user action leads to: which fragment is on top of the
 * stacked container, what text views show, which dialogs appear and which intents are started.
 * Fragment changes and loads settle asynchronously, so they are awaited with MainScreen.await and
 * a condition. The media detail tests open an item from the home feed and minimize it with Back.
 * They send raw touch events to the window's decor view and follow the detail until its fragment
 * leaves the house fragment. Other tests feed intents to onNewIntent, or pause and resume the
 * activity so that its resume-time checks run again.
 */
package com.welrabex.videoderbeta.activities;

import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.activities.deeplink.ActivityDeepLink;
import com.welrabex.videoderbeta.extractor.LoopbackSite;
import com.welrabex.videoderbeta.fragments.browser.BrowserFragment;
import com.welrabex.videoderbeta.fragments.downloads.DownloadsSearchFragment;
import com.welrabex.videoderbeta.fragments.downloads.FragmentDownloads;
import com.welrabex.videoderbeta.fragments.home.HomeFragment;
import com.welrabex.videoderbeta.fragments.playlist.PlaylistFragment;
import com.welrabex.videoderbeta.fragments.search.SearchFragment;
import com.welrabex.videoderbeta.fragments.search2.SearchInputFragment;
import com.welrabex.videoderbeta.fragments.uploader.UploaderFragment;
import com.welrabex.videoderbeta.fragments.ytaccount.YTAccountFragment;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.taskmanager.TaskManagerTask;
import com.welrabex.videoderbeta.taskmanager.model.download.DownloadFormat;

import androidx.test.platform.app.InstrumentationRegistry;

import minelio.norderia.com.internal.api.yt_api.account.YtAccountInfo;
import minelio.norderia.com.internal.api.yt_api.account.YtAccountStore;
import minelio.norderia.com.internal.model.MediaList;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's jobs, from its own buttons, fields and the shared links it receives. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityMainTest {

    /**
     * Assigned at the start of each test; stop() after the test dereferences it, so a test must
     * create it before anything that can fail.
     */
    private MainScreen screen;

    @After
    public void stop() throws Exception {
        screen.stop();
    }

    private Fragment top() {
        // The fragment now shown in the stacked container, or null when none is there.
        return screen.main.getSupportFragmentManager().findFragmentById(R.id.stacked_fragment_container);
    }

    private void awaitTop(Class<?> type) throws Exception {
        // Waits until the top fragment is an instance of the type; the type's simple name labels
        // the wait if it times out.
        MainScreen.await(type.getSimpleName() + " on top", () -> type.isInstance(top()));
    }

    /** Whether the large detail has left the house (its fragment removed, not only hidden). */
    private boolean detailRemoved() {
        // Assumes the house fragment exists; if it is missing, the next line throws a
        // NullPointerException instead of answering.
        Fragment house = screen.main.getSupportFragmentManager().findFragmentByTag("MinimizableHouseFragment");
        return house.getChildFragmentManager().findFragmentByTag("FragmentMediaDetailLarge") == null;
    }

    /** Opens "Evening ferry" from the home feed, then Back takes it down to its minimized place; its detail view. */
    private View openAndMinimize(String name) throws Exception {
        // Taps the feed row showing that title; the name parameter only labels the images drawn
        // along the way.
        MainScreen.tapRow(screen.view(R.id.view_pager), "Evening ferry");
        View detail = screen.view(R.id.media_detail_container);
        screen.draw(name + "_detail");
        // The view count is present only while the large detail is showing, so finding it proves
        // the detail opened before Back.
        MainScreen.text(detail, "804 views");
        // The first Back on a full-size detail minimizes it instead of leaving the screen.
        screen.main.onBackPressed();
        screen.draw(name + "_minimized");
        return detail;
    }

    /** Back on a full-size detail takes it down to its minimized place over the home feed. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void backOnAnOpenDetailReturnsToTheHomeFeed() throws Exception {
        screen = new MainScreen();
        View detail = openAndMinimize("back_to_feed");
        // Back minimized the detail and did not close the activity.
        assertFalse(screen.main.isFinishing());
        // The view count leaves the detail view once it is minimized.
        assertEquals(null, MainScreen.findText(detail, "804 views"));
        // The home feed is visible again behind the minimized player.
        MainScreen.text(screen.view(R.id.view_pager), "Evening ferry");
        // the minimized player is drawn in its corner, and a tap on it opens the detail again
        View player = detail.findViewById(R.id.top_view);
        View window = screen.main.getWindow().getDecorView();
        Rect shown = new Rect();
        // getGlobalVisibleRect fills shown with the player's on-screen bounds and answers false
        // when no part of it is visible.
        assertTrue("minimized player shown", player.isShown() && player.getGlobalVisibleRect(shown));
        // The bounds must lie inside the window and be narrower than it, which rules out a
        // full-width player.
        assertTrue("minimized player in the window: " + shown, new Rect(0, 0, window.getWidth(), window.getHeight()).contains(shown)
                && shown.width() > 0 && shown.width() < window.getWidth());
        // A down and an up at the player's centre, sharing one down time, form a single tap.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            window.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, shown.centerX(), shown.centerY(), 0));
        }
        screen.draw("detail_again");
        // The tap restored the full detail, view count included.
        MainScreen.text(detail, "804 views");
        // Back minimizes it again, the next Back stops the preview it plays, and the one after fades
        // it out: it leaves the house
        screen.main.onBackPressed();
        screen.draw("minimized_again");
        screen.main.onBackPressed();
        screen.draw("preview_stopped");
        assertTrue("minimized player shown", player.isShown());
        // the feed is not covered by the detail's backdrop while the player stays minimized
        assertEquals(null, detail.findViewById(R.id.super_root_view).getBackground());
        // Only the third Back removes the detail; the stopped preview is still attached here.
        assertFalse("detail still in the house", detailRemoved());
        screen.main.onBackPressed();
        // Removal is awaited because the fade-out runs over several frames.
        MainScreen.await("detail removed", this::detailRemoved);
        screen.draw("feed_after_detail");
        MainScreen.text(screen.view(R.id.view_pager), "Evening ferry");
        // the search page opens, Back returns to the feed, and Back on the feed leaves the app
        screen.view(R.id.search_house).performClick();
        awaitTop(SearchInputFragment.class);
        screen.main.onBackPressed();
        awaitTop(HomeFragment.class);
        screen.draw("feed_after_search");
        screen.main.onBackPressed();
        // Back on the feed, with nothing above it, finishes the activity.
        assertTrue(screen.main.isFinishing());
    }

    /** A swipe of the minimized player off to a side dismisses the detail: it leaves the house. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void swipingTheMinimizedPlayerAsideRemovesTheDetail() throws Exception {
        screen = new MainScreen();
        View detail = openAndMinimize("swipe");
        Rect shown = new Rect();
        assertTrue("minimized player shown", detail.findViewById(R.id.top_view).getGlobalVisibleRect(shown));
        // a finger goes down on the player and moves left every 16 ms to the screen edge, then lifts
        View window = screen.main.getWindow().getDecorView();
        // The gesture's start time, shared by every event in it.
        long down = SystemClock.uptimeMillis();
        // 17 events: a down at i=0, moves for i=1 to 15 and an up at i=16. x falls by centerX/16
        // per step and reaches 0 at the left edge; with centerX 160, for example, each step moves
        // 10 px.
        for (int i = 0; i <= 16; i++) {
            // The last event is the up, so the player is released already at the edge.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 16 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, shown.centerX() - i * shown.centerX() / 16, shown.centerY(), 0));
            // Advances Robolectric's clock 16 ms after each event, so each event time is later
            // than the last.
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
        }
        MainScreen.await("detail removed", () -> {
            // each frame drawn moves the released player on (the drag helper settles in computeScroll)
            MainScreen.png(screen.main, "feed_after_swipe");
            return detailRemoved();
        });
        // Redrawn once the detail is gone, to record the feed as it finally looks.
        screen.draw("feed_after_swipe");
        MainScreen.text(screen.view(R.id.view_pager), "Evening ferry");
        // With the detail gone, a single Back leaves the app.
        screen.main.onBackPressed();
        assertTrue(screen.main.isFinishing());
    }

    /** The search box lists an earlier query when it opens again. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void searchBoxListsEarlierQueriesWhenItOpensAgain() throws Exception {
        screen = new MainScreen();
        screen.view(R.id.search_house).performClick();
        EditText input = screen.view(R.id.search_view);
        input.setText("harbour ferry");
        // Submits the query as the keyboard's search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitTop(SearchFragment.class);
        // back on the results opens the search box again
        screen.main.onBackPressed();
        // MainScreen.text is used as a check here; its return value is not needed.
        MainScreen.text(screen.view(R.id.search_history_suggestion_list), "harbour ferry");
        screen.draw("search_history");
    }

    /** An item opened from a playlist page shows its info under the playlist section. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void itemOpenedFromAPlaylistPageShowsItsInfo() throws Exception {
        screen = new MainScreen();
        // The playlist address is encoded as the url parameter of the deep link, so its own ? and
        // = stay inside that one value.
        String link = "videoder://medialist?url=" + Uri.encode(screen.site.base + "/site/playlist?list=all-clips");
        // Only create() runs; the deep-link activity starts the next activity, which is taken from
        // its shadow and handed to the main activity as a new intent.
        ActivityDeepLink deepLink = Robolectric.buildActivity(ActivityDeepLink.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create().get();
        screen.main.onNewIntent(shadowOf(deepLink).getNextStartedActivity());
        awaitTop(PlaylistFragment.class);
        // Rows of the playlist page live in the top fragment's view, not in the home pager.
        MainScreen.tapRow(top().getView(), "Sunrise over the bay");
        View detail = screen.view(R.id.media_detail_container);
        screen.draw("playlist_detail");
        // The detail names the playlist it was opened from.
        MainScreen.text(detail, "All clips");
        MainScreen.text(detail, "5,321 views");
        // A format label of the item is also shown, which needs its format list to have loaded.
        MainScreen.text(detail, "144p");
        RecyclerView info = detail.findViewById(R.id.recycler_view);
        int[] list = new int[2];
        int[] header = new int[2];
        info.getLocationInWindow(list);
        detail.findViewById(R.id.selector).getLocationInWindow(header);
        // The list's top in window coordinates must be at or below the header's bottom edge, which
        // is the header's top plus its height.
        assertTrue("info list under the playlist header", list[1] >= header[1] + detail.findViewById(R.id.selector).getHeight());
        // Scrolls to the last item so its row is laid out before its text is looked up.
        info.scrollToPosition(info.getAdapter().getItemCount() - 1);
        MainScreen.text(info, "Evening ferry");
    }

    @Test
    public void typedQueryAndSearchActionShowResults() throws Exception {
        screen = new MainScreen();
        // Images are saved at each step to record how the screen looks.
        MainScreen.png(screen.main, "home");
        screen.view(R.id.search_house).performClick();
        EditText input = screen.view(R.id.search_view);
        MainScreen.png(screen.main, "search_input");
        input.setText("harbour");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitTop(SearchFragment.class);
        // Results come from the loopback site; the item title proves they loaded into the search
        // fragment.
        MainScreen.text(top().getView(), "Sunrise over the bay");
    }

    /** The downloads page opens once its layout holds the views it casts. */
    @Test
    public void downloadsButtonOpensDownloadsAndItsSearchButtonTheSearch() throws Exception {
        screen = new MainScreen();
        screen.view(R.id.toolbar_download_button).performClick();
        // Opening is awaited because the button commits a fragment change.
        awaitTop(FragmentDownloads.class);
        // The search menu item belongs to the downloads page just opened.
        screen.view(R.id.menu_item_search).performClick();
        awaitTop(DownloadsSearchFragment.class);
    }

    /** The browser page opens once its tab layout holds the views it casts. */
    @Test
    public void webButtonOpensTheBrowser() throws Exception {
        screen = new MainScreen();
        // the web button shows once the user leaves the first tab
        ((ViewPager) screen.view(R.id.view_pager)).setCurrentItem(1);
        // Waits until the button's alpha reaches 1, so the click lands on a fully shown button.
        MainScreen.await("web button shown", () -> screen.main.findViewById(R.id.toolbar_web_button).getAlpha() == 1f);
        screen.view(R.id.toolbar_web_button).performClick();
        awaitTop(BrowserFragment.class);
    }

    /** A browser search link without an engine opens the browser with the engine as it is. */
    @Test
    public void browserSearchLinkWithoutAnEngineOpensTheBrowser() throws Exception {
        screen = new MainScreen();
        // A search deep-link intent with content type search_engine and no engine extra.
        screen.main.onNewIntent(new Intent("videoder.deep_link.action.search")
                .putExtra("query", "harbour ferry").putExtra("content_type", "search_engine"));
        awaitTop(BrowserFragment.class);
    }

    /** The account page opens once its layout holds its container. */
    @Test
    public void signInButtonOpensTheAccountPage() throws Exception {
        screen = new MainScreen();
        screen.view(R.id.toolbar_login_button).performClick();
        awaitTop(YTAccountFragment.class);
    }

    /** Back in the app after signing in, the home toolbar's profile button shows the account's picture. */
    @Test
    public void profileButtonShowsTheSignedInAccountsPicture() throws Exception {
        screen = new MainScreen();
        String picture = screen.site.base + "/media/thumb.jpg";
        // An account with an image link served by the loopback site, so the expected address can
        // be matched below.
        JSONObject user = new JSONObject().put("name", "Rita").put("email", "rita@loopback.invalid").put("imageLink", picture);
        // Saved while the activity is running, so the toolbar has not read it yet.
        YtAccountStore.saveAccountInfo(new YtAccountInfo(new JSONObject().put("user", user).put("isLoggedIn", true)), screen.main);
        // Pausing and resuming makes the activity read the saved account again.
        leaveAndReturn();
        assertEquals(View.VISIBLE, screen.view(R.id.toolbar_profile_button).getVisibility());
        SimpleDraweeView image = screen.view(R.id.toolbar_profile_button_image);
        // The image controller's toString is expected to contain the URL it loads; it is printed
        // when the check fails.
        assertTrue(image.getController().toString(), image.getController().toString().contains(picture));
    }

    @Test
    public void drawerOpensFromItsButtonAndItsSwitchAndUpdateButtonWork() throws Exception {
        screen = new MainScreen();
        // In this layout the back button opens the navigation drawer.
        screen.view(R.id.back_button).performClick();
        DrawerLayout drawer = screen.view(R.id.drawer_layout);
        // the drawer slides as frames are drawn
        for (int i = 0; i < 20 && !drawer.isDrawerOpen(GravityCompat.START); i++) {
            MainScreen.png(screen.main, "drawer");
            MainScreen.idle(50);
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        MainScreen.png(screen.main, "drawer");

        TextView update = MainScreen.text(drawer, screen.main.getString(R.string.check_for_update));
        update.performClick();
        MainScreen.idle(300);
        // Either reply of the update check counts: a dialog or a toast.
        assertTrue(ShadowDialog.getLatestDialog() != null || org.robolectric.shadows.ShadowToast.getLatestToast() != null);

        View items = screen.main.findViewById(R.id.nav_drawer).findViewById(R.id.recycler_view);
        View removeAds = MainScreen.text(items, screen.main.getString(R.string.remove_ads));
        while (removeAds.getParent() != items) removeAds = (View) removeAds.getParent();
        removeAds.performClick();
        // Remove ads opens the store page of the premium app.
        Intent store = shadowOf(screen.main).getNextStartedActivity();
        assertEquals("market://details?id=com.norderia.premium", store.getDataString());

        // Whatever the starting theme, one click of the switch must invert it.
        boolean night = ThemeStore.isDark(screen.main);
        screen.view(R.id.day_night_switch).performClick();
        assertEquals(!night, ThemeStore.isDark(screen.main));
    }

    @Test
    public void sharedPlaylistLinkOpensItsPage() throws Exception {
        screen = new MainScreen();
        screen.main.onNewIntent(new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_TEXT, screen.site.base + "/site/playlist?list=all-clips"));
        awaitTop(PlaylistFragment.class);
        assertEquals("all-clips", ((MediaList) top().getArguments().getParcelable("arg_media_list")).getWebId());
    }

    /** The channel page opens once its layout holds its error views. */
    @Test
    public void sharedChannelLinkOpensItsPage() throws Exception {
        screen = new MainScreen();
        screen.main.onNewIntent(new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_TEXT, screen.site.base + "/site/channel/tonelab"));
        awaitTop(UploaderFragment.class);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void selectingAnItemShowsTheBubbleAndItsDownloadSendsIt() throws Exception {
        screen = new MainScreen();
        // Selecting an item shows the floating bubble.
        screen.view(R.id.selected_indic).performClick();
        View bubble = screen.view(R.id.circle_to_scale);
        MainScreen.png(screen.main, "bubble");
        int[] at = new int[2];
        bubble.getLocationInWindow(at);
        // Taps 40 px right of and below the bubble's top-left corner to open it.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            screen.main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 40, at[1] + 40, 0));
        }
        // Picks the m4a option before asking for the download.
        screen.view(R.id.global_options_house).findViewById(R.id.option_m4a).performClick();
        screen.view(R.id.download).performClick();
        MainScreen.png(screen.main, "bubble_open");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The task manager is started with an intent carrying the TaskManagerTask under this extra
        // key.
        TaskManagerTask sent = LoopbackSite.nextTaskManagerStart().getParcelableExtra("com.videoder.extrataskmanagertask");
        assertEquals(DownloadFormat.m4a, sent.getTasks().get(0).getPreferredDownload().getPreferredType());
        // The task sent is for the first item, the one selected above.
        assertEquals("sunrise01", sent.getTasks().get(0).getPreferredDownload().getMedia().getWebId());
    }

    private void leaveAndReturn() {
        // Pausing and resuming through the instrumentation runs the activity's resume-time work
        // without leaving the screen.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(screen.main);
        instrumentation.callActivityOnResume(screen.main);
    }

    @Test
    public void likePromptShowsOnceAfterThreeDownloads() throws Exception {
        screen = new MainScreen();
        AppPreferences.getInitialDownloadCount();
        // Three downloads are counted before the activity returns to the foreground.
        for (int i = 0; i < 3; i++) AppPreferences.incrementTotalDownloads();
        leaveAndReturn();
        // The first resume after three downloads shows exactly one dialog.
        MainScreen.await("prompt", () -> ShadowDialog.getShownDialogs().size() == 1);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.like_button) != null);
        // A second resume with 1.5 s of idling must not add a dialog, so the count stays at one.
        leaveAndReturn();
        MainScreen.idle(1500);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
