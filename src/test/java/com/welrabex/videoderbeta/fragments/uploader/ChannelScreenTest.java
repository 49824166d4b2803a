package com.welrabex.videoderbeta.fragments.uploader;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;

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
        MainScreen.await("no channel page", () -> screen.main.getSupportFragmentManager().findFragmentByTag("FragmentUploader") != null
                && screen.main.getSupportFragmentManager().findFragmentByTag("FragmentUploader").getView() != null);
        return screen.main.getSupportFragmentManager().findFragmentByTag("FragmentUploader").getView();
    }

    @Test
    public void channelLinkShowsUploads() throws Exception {
        screen = new MainScreen();
        BrowserScreenTest.openLink(screen, "videoder://uploader?url=" + Uri.encode(screen.site.base + "/site/channel/harbour"));
        View page = channelPage();
        MainScreen.text(page, "Harbour Films");
        MainScreen.text(page, "Sunrise over the bay");
        MainScreen.png(screen.main, "channel");
        RecyclerView uploads = page.findViewById(R.id.recycler_view);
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
            Robolectric.buildActivity(ActivityGeneralDownload.class, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://127.0.0.1:" + silent.getLocalPort() + "/files/big.bin"))).setup();
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            LoopbackSite.queue();
            MainScreen.await("the badge never counted the download", () -> badge.isShown() && "1".equals(badge.getText().toString()));
        }
        MainScreen.await("the failed download still counted", () -> !badge.isShown());
    }
}
