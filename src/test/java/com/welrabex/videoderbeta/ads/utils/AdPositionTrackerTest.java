/*
 * Tests where WatchHistoryAdapter, used as a feed with ads, inserts a banner ad. It goes at the
 * placement's first position, at the list's end when that position lies past it, before a trailing
 * loading row, and back at the same index after the list is cleared and refilled. feed builds a
 * placement response with the given first position, attaches the screen's recycler adapter and
 * inserts empty history rows. ad wraps that same placement field in a banner, so feed must run
 * before ad.
 */
package com.welrabex.videoderbeta.ads.utils;

import android.app.Application;
import android.support.v7.widget.LinearLayoutManager;

import com.norderia.ads.fetch.core.model.AdInfo;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.banner.BannerAd;
import com.norderia.ads.fetch.core.model.view.banner.BannerViewConfig;
import com.welrabex.videoderbeta.ads.utils.adapter.AdItem;
import com.welrabex.videoderbeta.fragments.ytaccount.history.presenter.adapter.WatchHistoryAdapter;
import com.welrabex.videoderbeta.fragments.ytaccount.history.presenter.adapter.WatchHistoryAdapterItem;
import com.welrabex.videoderbeta.fragments.ytaccount.history.view.adapter.WatchHistorySpacer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** J54: a feed places its ad at the placement's configured first position and keeps it across a reload. */
@RunWith(RobolectricTestRunner.class)
public class AdPositionTrackerTest {

    private AdResponse placement;

    private WatchHistoryAdapter feed(int firstPosition, int rows) {
        // firstPosition is the seventh argument; every other value stays the same in each feed.
        placement = new AdResponse(5, 0L, new int[]{1}, 0, 0, true, firstPosition, 0, false, true, 0, 0,
                false, 0L, null, 0f, 0L, false, 0L, "", "", new BannerViewConfig(0, 0, 0, 0, 0), null,
                false, 0L, 0, 0L, false, null, Collections.<AdInfo>emptyList());
        WatchHistoryAdapter adapter = new WatchHistoryAdapter(placement, null);
        Application app = RuntimeEnvironment.getApplication();
        // The screen's recycler adapter, as WatchHistoryPageView builds it.
        adapter.setFeedAdapter(new com.welrabex.videoderbeta.fragments.ytaccount.history.view.adapter.WatchHistoryAdapter(
                adapter, new LinearLayoutManager(app), new WatchHistorySpacer(app, 1, adapter), null, null, null) { });
        for (int i = 0; i < rows; i++) {
            adapter.insertItem(i, new WatchHistoryAdapterItem(new ArrayList<>()));
        }
        return adapter;
    }

    private BannerAd ad() {
        return new BannerAd(placement, new AdInfo(2, 45, "b", 0, 0, "", 0, 0L, 0L, 0L, 0, 0, 0), null);
    }

    @Test
    public void adGoesToTheConfiguredFirstPositionClampedToTheList() {
        WatchHistoryAdapter adapter = feed(2, 6);
        BannerAd ad = ad();
        // With 6 rows and first position 2, the ad goes in at index 2, rows 2 to 5 move down one,
        // and the count becomes 7.
        assertEquals(2, adapter.selectPosition(ad, 1));
        assertEquals(2, adapter.getPosition());
        assertEquals(7, adapter.getItemCount());
        assertSame(ad, adapter.getItem(2).getAd());

        // A first position past the end appends the ad after the last row.
        adapter = feed(10, 3);
        // First position 10 with only 3 rows clamps to 3, the index just after the last row.
        assertEquals(3, adapter.selectPosition(ad(), 1));
        assertEquals(AdItem.TYPE_AD, adapter.getItem(3).getType());

        // A loading row at the end takes the ad in its place.
        adapter = feed(10, 3);
        // The loading row is appended at index 3; the ad still takes index 3, and the loading row,
        // pushed to 4, reads as TYPE_FILLER.
        adapter.addLoadingItem();
        assertEquals(3, adapter.selectPosition(ad(), 1));
        assertEquals(AdItem.TYPE_FILLER, adapter.getItem(4).getType());
    }

    @Test
    public void reloadKeepsTheAdAtItsIndex() {
        WatchHistoryAdapter adapter = feed(1, 3);
        BannerAd ad = ad();
        adapter.selectPosition(ad, 1);

        // clearItems(true) empties the list, ad included, yet the adapter keeps the ad for
        // insertAds.
        adapter.clearItems(true);
        assertEquals(0, adapter.getItemCount());
        for (int i = 0; i < 4; i++) {
            adapter.insertItem(i, new WatchHistoryAdapterItem(new ArrayList<>()));
        }
        // insertAds puts the kept ad back at its earlier index 1 among the 4 new rows, which gives
        // 5 items.
        adapter.insertAds();
        assertEquals(5, adapter.getItemCount());
        assertSame(ad, adapter.getItem(1).getAd());
        assertEquals(1, adapter.getPosition());
    }
}
