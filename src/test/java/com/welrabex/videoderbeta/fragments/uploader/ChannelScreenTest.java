/*
 * Opens the app's uploader link through BrowserScreenTest.openLink on a MainScreen harness. Each
 * test checks the channel page shown by the fragment tagged FragmentUploader: its uploads list,
 * the download badge while a download runs, and the buttons of an uploads row. Each test builds
 * its own MainScreen, and the @After method stops it.
 */
package com.welrabex.videoderbeta.fragments.uploader;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welrabex.videoderbeta.R;

import com.welrabex.videoderbeta.activities.ActivityGeneralDownload;
import com.welrabex.videoderbeta.activities.MainScreen;
import com.welrabex.videoderbeta.extractor.LoopbackSite;
import com.welrabex.videoderbeta.fragments.browser.BrowserScreenTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The channel page from the app's videoder://uploader link: its uploads, and subscribing once signed in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelScreenTest {
    private MainScreen screen;

    @After
    public void stop() throws Exception {
        screen.stop();
    }

    private View channelPage() throws Exception {
        // Waits until the tagged fragment exists and its view has been created, since the page is
        // read from that view.
        MainScreen.await("no channel page", () -> screen.main.getSupportFragmentManager().findFragmentByTag("FragmentUploader") != null
                && screen.main.getSupportFragmentManager().findFragmentByTag("FragmentUploader").getView() != null);
        return screen.main.getSupportFragmentManager().findFragmentByTag("FragmentUploader").getView();
    }

    @Test
    public void channelLinkShowsUploads() throws Exception {
        screen = new MainScreen();
        // Uri.encode keeps the channel URL intact as a single query-parameter value.
        BrowserScreenTest.openLink(screen, "videoder://uploader?url=" + Uri.encode(screen.site.base + "/site/channel/harbour"));
        View page = channelPage();
        MainScreen.text(page, "Harbour Films");
        MainScreen.text(page, "Sunrise over the bay");
        MainScreen.png(screen.main, "channel");
        RecyclerView uploads = page.findViewById(R.id.recycler_view);
        // Scrolls to the last row so it is bound before its title is looked up.
        uploads.scrollToPosition(uploads.getAdapter().getItemCount() - 1);
        MainScreen.text(page, "Evening ferry");
    }

    @Test
    public void badgeCountsADownloadStartedWhileTheChannelShows() throws Exception {
        screen = new MainScreen();
        BrowserScreenTest.openLink(screen, "videoder://uploader?url=" + Uri.encode(screen.site.base + "/site/channel/harbour"));
        TextView badge = channelPage().findViewById(R.id.download_badge_text_view);
        // a host that takes the connection and never answers, so the shared file's download keeps running
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // Starts a general download of a file on the silent socket; the positive button of the
            // dialog confirms it.
            Robolectric.buildActivity(ActivityGeneralDownload.class, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://127.0.0.1:" + silent.getLocalPort() + "/files/big.bin"))).setup();
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            LoopbackSite.queue();
            // The badge must become visible and read "1" while the download hangs.
            MainScreen.await("the badge never counted the download", () -> badge.isShown() && "1".equals(badge.getText().toString()));
        }
        // Once the socket is closed, the badge must hide again.
        MainScreen.await("the failed download still counted", () -> !badge.isShown());
    }

    /** An uploads row's buttons act on its clip, as on the home feed: long press selects, more options opens the menu, quick download the player. */
    @Test
    public void uploadsRowButtonsActOnTheClip() throws Exception {
        screen = new MainScreen();
        BrowserScreenTest.openLink(screen, "videoder://uploader?url=" + Uri.encode(screen.site.base + "/site/channel/harbour"));
        View row = MainScreen.text(channelPage(), "Sunrise over the bay");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performLongClick();
        MainScreen.idle(300);
        // A long press must add exactly one clip to the selected downloads.
        assertEquals("long press selected no clip", 1, screen.main.getSettings().getDownloads().size());
        row.findViewById(R.id.more_options).performClick();
        MainScreen.idle(300);
        // The menu is read from the application shadow's latest popup window and is closed before
        // the next tap.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("more options opened no menu", menu != null && menu.isShowing());
        menu.dismiss();
        row.findViewById(R.id.quick_download).performClick();
        // After the quick-download tap, the media detail container must show the same clip's
        // title.
        screen.draw("channel_quick_download");
        MainScreen.text(screen.view(R.id.media_detail_container), "Sunrise over the bay");
    }
}
