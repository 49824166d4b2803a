package com.welrabex.videoderbeta.fragments.browser.sites;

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
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sites grid from the home sites widget's View all: a tile dragged past its neighbour stays in
 * its new place when the grid opens again (issue 28).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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

    private static void touch(RecyclerView grid, long down, int action, View over, float dx) {
        int[] at = new int[2];
        grid.getLocationInWindow(at);
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                at[0] + over.getLeft() + over.getWidth() / 2f + dx, at[1] + over.getTop() + over.getHeight() / 2f, 0);
        grid.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void draggedTileStaysInItsNewPlace() throws Exception {
        screen = new MainScreen();
        RecyclerView grid = openGrid();
        // a second site from Manage sites, which the grid's Add sites tile opens
        tile(grid, screen.main.getString(R.string.add_sites)).performClick();
        MainScreen.idle(500);
        MainScreen.tapRow(screen.main.getWindow().getDecorView(), "Tone Lab");
        screen.main.onBackPressed();
        MainScreen.idle(500);
        View first = tile(grid, "Loopback Tube");
        View second = tile(grid, "Tone Lab");
        assertTrue(first.getLeft() < second.getLeft());
        MainScreen.png(screen.main, "i28_sites_grid");

        // long press on the first tile, move past the second, release
        long down = SystemClock.uptimeMillis();
        touch(grid, down, MotionEvent.ACTION_DOWN, first, 0);
        MainScreen.idle(1000);
        float step = (second.getLeft() - first.getLeft()) / 4f;
        for (int i = 1; i <= 6; i++) {
            touch(grid, down, MotionEvent.ACTION_MOVE, first, i * step);
            MainScreen.idle(100);
        }
        MainScreen.png(screen.main, "i28_sites_drag");
        touch(grid, down, MotionEvent.ACTION_UP, first, 6 * step);
        MainScreen.idle(1000);

        while (MainScreen.findText(screen.main.getWindow().getDecorView(), "Latest uploads") == null) {
            screen.main.onBackPressed();
            MainScreen.idle(300);
        }
        grid = openGrid();
        assertTrue(tile(grid, "Tone Lab").getLeft() < tile(grid, "Loopback Tube").getLeft());
    }
}
