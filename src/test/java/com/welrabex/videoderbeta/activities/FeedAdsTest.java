package com.welrabex.videoderbeta.activities;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.norderia.ads.fetch.NextAdHolder;
import com.norderia.ads.other.AdsPreferences;
import com.norderia.ads.other.DependencyProvider;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.search.SearchFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.welrabex.videoderbeta.activities.MainScreen.await;
import static com.welrabex.videoderbeta.activities.MainScreen.idle;
import static com.welrabex.videoderbeta.activities.MainScreen.png;
import static com.welrabex.videoderbeta.activities.MainScreen.text;
import static org.junit.Assert.assertFalse;

/**
 * The home tab places an ad between its rows (placement 1). A channel tab of the home screen, once
 * selected, asks for placement 3, whose ad unit has no fill in the stand-in config, and places none;
 * the search results then place the ad of their own placement (5).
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
    public void homeFeedShowsAnAdANoFillChannelTabAsksAndShowsNoneAndSearchShowsItsAd() throws Exception {
        screen = new MainScreen();
        ViewPager pager = screen.view(R.id.view_pager);
        text(page(pager), "AdMob test ad");
        png(screen.main, "home_feed_ad");

        // A shown ad fetches the next one, which then serves whichever placement asks first; with it
        // dropped, the channel tab's request reaches its provider.
        NextAdHolder nextAd = DependencyProvider.getInstance().fetchHelper;
        await("no next ad fetched", () -> nextAd.peekNextAd() != null);
        nextAd.clearNextAd();
        AdsPreferences placements = new AdsPreferences(screen.main);
        TabLayout tabs = screen.view(R.id.tab_layout);
        tabs.getTabAt(1).select();
        // the pager's scroll settles (and the selected tab is refreshed) as frames are drawn
        for (int frame = 0; frame < 4; frame++) {
            png(screen.main, "home_channel_tab_no_ad");
            idle(300);
        }
        text(page(pager), "Latest uploads");
        await("the channel tab never asked for placement 3", () -> placements.isPlacementSleeping(3));
        idle(500);
        png(screen.main, "home_channel_tab_no_ad");
        assertFalse("an ad shows on the no-fill placement", shows(page(pager).findViewById(R.id.ad_container)));

        screen.view(R.id.search_house).performClick();
        EditText input = screen.view(R.id.search_view);
        input.setText("harbour");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await("no search results", () -> top() instanceof SearchFragment && top().getView() != null);
        text(top().getView(), "AdMob test ad");
        png(screen.main, "search_results_ad");
    }

    private Fragment top() {
        return screen.main.getSupportFragmentManager().findFragmentById(R.id.stacked_fragment_container);
    }

    /** The page of the pager's current item (its fragment's view). */
    private static View page(ViewPager pager) {
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private static boolean shows(View view) {
        return view != null && view.isShown() && view.getHeight() > 0;
    }
}
