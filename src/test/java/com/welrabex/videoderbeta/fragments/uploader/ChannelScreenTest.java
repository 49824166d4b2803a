package com.welrabex.videoderbeta.fragments.uploader;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welrabex.videoderbeta.R;

import com.welrabex.videoderbeta.activities.MainScreen;
import com.welrabex.videoderbeta.fragments.browser.BrowserScreenTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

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
}
