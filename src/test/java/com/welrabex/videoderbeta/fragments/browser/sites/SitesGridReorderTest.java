package com.welrabex.videoderbeta.fragments.browser.sites;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.activities.MainScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sites grid from the home sites widget's View all: a tile dragged past its neighbour stays in
 * its new place at once in the open grid, every tile in edit mode, and when the grid opens again.
 * Back leaves edit mode first, then the browser page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = com.welrabex.videoderbeta.fragments.browser.BrowserScreenTest.LoadedWebView.class)
public class SitesGridReorderTest {
    private MainScreen screen;

    @After
    public void stop() throws Exception {
        if (screen != null) {
            screen.stop();
        }
    }

    private static RecyclerView grid(View view) {
        if (view instanceof RecyclerView && view.getId() == R.id.recycler_view && view.isShown()) return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = grid(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** View all of the home sites widget; the new tab's WebView starts its blank page (played through its client). */
    private RecyclerView openGrid() throws Exception {
        View widget = screen.view(R.id.icon_1);
        while (widget.findViewById(R.id.view_all) == null) widget = (View) widget.getParent();
        widget.findViewById(R.id.view_all).performClick();
        MainScreen.idle(500);
        ViewGroup tab = (ViewGroup) ((ViewGroup) screen.view(R.id.tab_view_container)).getChildAt(0);
        WebView web = (WebView) tab.getChildAt(0);
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        MainScreen.await("no sites grid", () -> grid(tab) != null);
        return grid(tab);
    }

    /** The grid's tile showing the title. */
    private static View tile(RecyclerView grid, String title) throws Exception {
        View tile = MainScreen.text(grid, title);
        while (tile.getParent() != grid) tile = (View) tile.getParent();
        return tile;
    }

    /** A touch at dx right of the tile's centre as it was before the touch (a finger keeps its own path). */
    private static void touch(RecyclerView grid, long down, int action, float[] at, float dx) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + dx, at[1], 0);
        grid.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }

    private void toHome() throws Exception {
        while (MainScreen.findText(screen.main.getWindow().getDecorView(), "Latest uploads") == null) {
            screen.main.onBackPressed();
            MainScreen.idle(300);
        }
    }

    @Test
    public void draggedTileStaysInItsNewPlace() throws Exception {
        screen = new MainScreen();
        RecyclerView grid = openGrid();
        // a second site from Manage sites, which the grid's Add sites tile opens
        tile(grid, screen.main.getString(R.string.add_sites)).performClick();
        MainScreen.idle(500);
        MainScreen.tapRow(screen.main.getWindow().getDecorView(), "Tone Lab");
        // then View all again from home
        toHome();
        grid = openGrid();
        View first = tile(grid, "Loopback Tube");
        View second = tile(grid, "Tone Lab");
        assertTrue(first.getLeft() < second.getLeft());
        MainScreen.png(screen.main, "sites_grid");

        // long press on the first tile, move past the second, release
        int[] in = new int[2];
        grid.getLocationInWindow(in);
        float[] at = {in[0] + first.getLeft() + first.getWidth() / 2f, in[1] + first.getTop() + first.getHeight() / 2f};
        float step = (second.getLeft() - first.getLeft()) / 16f;
        long down = SystemClock.uptimeMillis();
        touch(grid, down, MotionEvent.ACTION_DOWN, at, 0);
        MainScreen.idle(1000);
        // a move every 16 ms, as a finger gives them
        for (int i = 1; i <= 24; i++) {
            touch(grid, down, MotionEvent.ACTION_MOVE, at, i * step);
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
        }
        MainScreen.png(screen.main, "sites_drag");
        touch(grid, down, MotionEvent.ACTION_UP, at, 24 * step);
        MainScreen.idle(2000);
        // the open grid shows the new order at once, every site tile in edit mode with its remove button
        MainScreen.png(screen.main, "sites_dropped");
        assertTrue(tile(grid, "Tone Lab").getLeft() < tile(grid, "Loopback Tube").getLeft());
        assertTrue(tile(grid, "Tone Lab").findViewById(R.id.remove_bookmark).isShown());
        assertTrue(tile(grid, "Loopback Tube").findViewById(R.id.remove_bookmark).isShown());
        // Back leaves edit mode and the grid stays open; the next Back leaves the browser page
        screen.main.onBackPressed();
        MainScreen.idle(500);
        MainScreen.png(screen.main, "sites_back_in_edit_mode");
        assertTrue(grid.isShown());
        assertFalse(tile(grid, "Tone Lab").findViewById(R.id.remove_bookmark).isShown());
        assertFalse(tile(grid, "Loopback Tube").findViewById(R.id.remove_bookmark).isShown());
        screen.main.onBackPressed();
        MainScreen.text(screen.main.getWindow().getDecorView(), "Latest uploads");
        grid = openGrid();
        assertTrue(tile(grid, "Tone Lab").getLeft() < tile(grid, "Loopback Tube").getLeft());
    }
}
