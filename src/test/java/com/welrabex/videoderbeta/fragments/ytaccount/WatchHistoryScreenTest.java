package com.welrabex.videoderbeta.fragments.ytaccount;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.activities.MainScreen;
import com.welrabex.videoderbeta.activities.deeplink.DeepLinkManager;
import com.welrabex.videoderbeta.fragments.browser.BrowserScreenTest;

import minelio.norderia.com.internal.api.yt_api.account.YtAccountInfo;
import minelio.norderia.com.internal.api.yt_api.account.YtAccountStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The signed-in account page's "Watch history" row opens the watch history with the site's history
 * (the row asks ActivityMain.showWatchHistory to open it); the page's header shows the account.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchHistoryScreenTest {
    private MainScreen screen;

    @After
    public void stop() throws Exception {
        screen.stop();
    }

    @Test
    public void watchHistoryRowOpensTheHistory() throws Exception {
        screen = new MainScreen();
        // An account signed in earlier (as the sign-in test leaves it).
        JSONObject user = new JSONObject().put("name", "Rita").put("email", "rita@loopback.invalid");
        YtAccountStore.saveAccountInfo(new YtAccountInfo(new JSONObject().put("user", user).put("isLoggedIn", true)), screen.main);
        BrowserScreenTest.openLink(screen, DeepLinkManager.URI_YT_SIGN_OUT);
        View settings = screen.page("FragmentAccountSettings");
        RecyclerView rows = settings.findViewById(R.id.recycler_view);
        View row = (View) MainScreen.text(rows, screen.main.getString(R.string.watch_history)).getParent().getParent();
        row.performClick();
        View history = screen.page("FragmentWatchHistory");
        MainScreen.text(history, "Evening ferry");
        MainScreen.png(screen.main, "watch_history");
    }

    /** The account header's second line is the signed-in address, not the banner image link. */
    @Test
    public void accountHeaderShowsTheEmail() throws Exception {
        screen = new MainScreen();
        JSONObject user = new JSONObject().put("name", "Rita").put("email", "rita@loopback.invalid").put("artImageLink", "http://127.0.0.1/banner.jpg");
        YtAccountStore.saveAccountInfo(new YtAccountInfo(new JSONObject().put("user", user).put("isLoggedIn", true)), screen.main);
        BrowserScreenTest.openLink(screen, DeepLinkManager.URI_YT_SIGN_OUT);
        MainScreen.text(screen.page("FragmentAccountSettings"), "rita@loopback.invalid");
    }
}
