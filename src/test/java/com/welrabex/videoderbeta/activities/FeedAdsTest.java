package com.welrabex.videoderbeta.activities;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welrabex.videoderbeta.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.welrabex.videoderbeta.activities.MainScreen.idle;
import static com.welrabex.videoderbeta.activities.MainScreen.png;
import static com.welrabex.videoderbeta.activities.MainScreen.text;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/**
 * The home tab places an ad between its rows (placement 1); the channel tabs of the home screen ask for
 * placement 3, whose ad unit has no fill in the stand-in config, and place none.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedAdsTest {

    private MainScreen screen;

    @After
    public void stop() throws Exception {
        screen.stop();
    }

    @Test
    public void homeFeedShowsAnAdAndANoFillPlacementShowsNone() throws Exception {
        screen = new MainScreen();
        ViewPager pager = screen.view(R.id.view_pager);
        text(page(pager), "AdMob test ad");
        png(screen.main, "home_feed_ad");

        TabLayout tabs = screen.view(R.id.tab_layout);
        tabs.getTabAt(1).select();
        idle(300);
        assertNotNull(text(page(pager), "Latest uploads"));
        idle(3000);
        png(screen.main, "home_channel_tab_no_ad");
        assertFalse("an ad shows on the no-fill placement", shows(page(pager).findViewById(R.id.ad_container)));
    }

    /** The page of the pager's current item (its fragment's view). */
    private static View page(ViewPager pager) {
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private static boolean shows(View view) {
        return view != null && view.isShown() && view.getHeight() > 0;
    }
}
