package com.welrabex.videoderbeta.activities;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.browser.BrowserFragment;
import com.welrabex.videoderbeta.fragments.downloads.DownloadsSearchFragment;
import com.welrabex.videoderbeta.fragments.downloads.FragmentDownloads;
import com.welrabex.videoderbeta.fragments.playlist.PlaylistFragment;
import com.welrabex.videoderbeta.fragments.search.SearchFragment;
import com.welrabex.videoderbeta.fragments.uploader.UploaderFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertTrue;

/** The main screen's jobs, from its own buttons, fields and the shared links it receives. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityMainTest {

    private MainScreen screen;

    @After
    public void stop() throws Exception {
        screen.stop();
    }

    private Fragment top() {
        return screen.main.getSupportFragmentManager().findFragmentById(R.id.stacked_fragment_container);
    }

    private void awaitTop(Class<?> type) throws Exception {
        MainScreen.await(type.getSimpleName() + " on top", () -> type.isInstance(top()));
    }

    @Test
    public void typedQueryAndSearchActionShowResults() throws Exception {
        screen = new MainScreen();
        MainScreen.png(screen.main, "i15_home");
        screen.view(R.id.search_house).performClick();
        EditText input = screen.view(R.id.search_view);
        MainScreen.idle(300);
        MainScreen.png(screen.main, "i15_search_input");
        input.setText("harbour");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitTop(SearchFragment.class);
        MainScreen.text(top().getView(), "Sunrise over the bay");
        MainScreen.png(screen.main, "i15_search_results");
    }

    @Test
    public void toolbarButtonsOpenBrowserAndDownloadsAndItsSearch() throws Exception {
        screen = new MainScreen();
        View web = screen.view(R.id.toolbar_web_button);
        System.out.println("I15 web alpha " + web.getAlpha() + " clickable " + web.isClickable());
        web.performClick();
        MainScreen.idle(500);
        System.out.println("I15 top " + top() + " backstack " + screen.main.getSupportFragmentManager().getBackStackEntryCount());
        awaitTop(BrowserFragment.class);
        screen.main.onBackPressed();
        screen.view(R.id.toolbar_download_button).performClick();
        awaitTop(FragmentDownloads.class);
        screen.view(R.id.menu_item_search).performClick();
        awaitTop(DownloadsSearchFragment.class);
    }

    @Test
    public void drawerOpensFromItsButton() throws Exception {
        screen = new MainScreen();
        screen.view(R.id.back_button).performClick();
        DrawerLayout drawer = screen.view(R.id.drawer_layout);
        // the drawer slides as frames are drawn
        for (int i = 0; i < 20 && !drawer.isDrawerOpen(GravityCompat.START); i++) {
            MainScreen.png(screen.main, "i15_drawer");
            MainScreen.idle(50);
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        MainScreen.text(drawer, screen.main.getString(R.string.check_for_update));
        MainScreen.png(screen.main, "i15_drawer");
    }

    @Test
    public void sharedPlaylistAndChannelLinksOpenTheirPages() throws Exception {
        screen = new MainScreen();
        screen.main.onNewIntent(share(screen.site.base + "/site/playlist?list=all-clips"));
        awaitTop(PlaylistFragment.class);
        screen.main.onNewIntent(share(screen.site.base + "/site/channel/tonelab"));
        awaitTop(UploaderFragment.class);
    }

    private static Intent share(String text) {
        return new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, text);
    }
}
