/*
 * Drives the main screen as a user would. One test clicks a home section's View all and checks the
 * page that replaces the home fragment. The other stores an account, switches to the Subscriptions
 * tab, opens the channels feed page and works a clip row's menu and tap. Both find the page on top
 * through top() and wait with MainScreen.await before asserting.
 */
package com.welrabex.videoderbeta.fragments.feed;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.welrabex.videoderbeta.activities.MainScreen;

import minelio.norderia.com.internal.api.yt_api.account.YtAccountInfo;
import minelio.norderia.com.internal.api.yt_api.account.YtAccountStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A home section's "View all" opens the page its header names, listing the section's clips; on the
 * subscribed channels' feed page, a clip row's buttons do what they do on other pages.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewAllTest {
    /**
     * Set by each test and stopped after it.
     */
    private MainScreen screen;

    @After
    public void stop() throws Exception {
        screen.stop();
    }

    @Test
    public void viewAllOpensTheSectionsPage() throws Exception {
        screen = new MainScreen();
        // The parent of the Latest uploads text is taken as the section, so its own view_all
        // button is clicked rather than another section's.
        View section = (View) MainScreen.text(screen.main.getWindow().getDecorView(), "Latest uploads").getParent();
        section.findViewById(com.welrabex.videoderbeta.R.id.view_all).performClick();
        MainScreen.idle(500);
        // The page counts as open once the top fragment exists, is not tagged FragmentHome and has
        // its view.
        MainScreen.await("no page", () -> top() != null && !"FragmentHome".equals(top().getTag()) && top().getView() != null);
        MainScreen.text(top().getView(), "All clips");
        MainScreen.text(top().getView(), "Sunrise over the bay");
        MainScreen.png(screen.main, "view_all");
    }

    /** The subscribed channels' page, as the subscriptions strip's "view all" opens it: more options opens the menu, a row tap the clip. */
    @Test
    public void feedPageRowOpensTheClipAndItsMenu() throws Exception {
        // The account is stored before the screen is built, and the test then waits for a second
        // tab titled Subscriptions before selecting it.
        YtAccountStore.saveAccountInfo(new YtAccountInfo(new JSONObject().put("user", new JSONObject().put("name", "Rita"))), RuntimeEnvironment.getApplication());
        screen = new MainScreen();
        TabLayout tabs = screen.view(com.welrabex.videoderbeta.R.id.tab_layout);
        MainScreen.await("no Subscriptions tab", () -> tabs.getTabCount() > 1 && "Subscriptions".equals(String.valueOf(tabs.getTabAt(1).getText())));
        tabs.getTabAt(1).select();
        screen.view(com.welrabex.videoderbeta.R.id.view_all_channels).performClick();
        MainScreen.await("no feed page", () -> top() instanceof FeedFragment && top().getView() != null);
        View row = MainScreen.text(top().getView(), "Sunrise over the bay");
        MainScreen.png(screen.main, "feed_page");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.findViewById(com.welrabex.videoderbeta.R.id.more_options).performClick();
        MainScreen.idle(300);
        // Robolectric's application shadow reports the most recently shown popup, and the menu is
        // dismissed before the row tap.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("more options opened no menu", menu != null && menu.isShowing());
        menu.dismiss();
        MainScreen.tapRow(top().getView(), "Sunrise over the bay");
        screen.draw("feed_page_detail");
        // The detail container must show the clip's view count after the tap.
        MainScreen.text(screen.view(com.welrabex.videoderbeta.R.id.media_detail_container), "5,321 views");
    }

    /**
     * Returns the fragment in the stacked container, or null when it holds none.
     */
    private Fragment top() {
        return screen.main.getSupportFragmentManager().findFragmentById(com.welrabex.videoderbeta.R.id.stacked_fragment_container);
    }
}
