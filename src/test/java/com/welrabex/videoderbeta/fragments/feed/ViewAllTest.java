package com.welrabex.videoderbeta.fragments.feed;

import android.support.v4.app.Fragment;
import android.view.View;

import com.welrabex.videoderbeta.activities.MainScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A home section's "View all" opens the page its header names, listing the section's clips. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewAllTest {
    private MainScreen screen;

    @After
    public void stop() throws Exception {
        screen.stop();
    }

    @Test
    public void viewAllOpensTheSectionsPage() throws Exception {
        screen = new MainScreen();
        View section = (View) MainScreen.text(screen.main.getWindow().getDecorView(), "Latest uploads").getParent();
        section.findViewById(com.welrabex.videoderbeta.R.id.view_all).performClick();
        MainScreen.idle(500);
        MainScreen.await("no page", () -> top() != null && !"FragmentHome".equals(top().getTag()) && top().getView() != null);
        MainScreen.text(top().getView(), "All clips");
        MainScreen.text(top().getView(), "Sunrise over the bay");
        MainScreen.png(screen.main, "view_all");
    }

    private Fragment top() {
        return screen.main.getSupportFragmentManager().findFragmentById(com.welrabex.videoderbeta.R.id.stacked_fragment_container);
    }
}
