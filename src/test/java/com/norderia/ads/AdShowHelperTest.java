package com.norderia.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norderia.ads.feed.holder.FeedViewHolder;
import com.norderia.ads.fetch.AdPlacementListener;
import com.norderia.ads.fetch.core.model.AdInfo;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.impl._native.AppnextNativeFetch;
import com.norderia.ads.fetch.core.impl._native.MintegralNativeFetch;
import com.norderia.ads.fetch.core.model.ad.BaseAd;
import com.norderia.ads.fetch.core.model.ad.banner.BannerAd;
import com.norderia.ads.fetch.core.model.nativead.AdMobNativeModel;
import com.norderia.ads.fetch.core.model.view.banner.BannerViewConfig;
import com.norderia.ads.fetch.core.model.view.banner.bannerviewwrapperimpl.BannerViewWrapperHolder;
import com.norderia.ads.other.AdsPreferences;
import com.norderia.ads.other.DependencyProvider;
import com.norderia.ads.other.InternalUtils;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.extractor.LoopbackSite;
import com.welrabex.videoderbeta.utils.AppUtils;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.mintegral.msdk.out.Campaign;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J54: a configured placement fetches the SDK stand-in's native ad and a feed row renders it; a
 * placement whose providers all fail sleeps for its cache time, and a failed provider rests for
 * loadDelay.
 */
@RunWith(RobolectricTestRunner.class)
public class AdShowHelperTest implements AdPlacementListener {

    // The request holds its listener weakly, so the listener is this test, as the app's are its screens.
    private BaseAd loaded;
    private boolean failed;
    private BaseAd replaced;
    private LoopbackSite site;

    @Override
    public void onAdReady(BaseAd ad) {
        loaded = ad;
    }

    @Override
    public void onAdError(AdResponse placement) {
        failed = true;
    }

    @After
    public void stopServer() throws Exception {
        if (site != null) site.stop();
    }

    /** Fetches the placement as the screens do and waits for its answer. */
    private void fetch(AdResponse placement) throws Exception {
        AdShowHelper.fetch(placement, 1, this, this);
        for (long end = System.currentTimeMillis() + 10000; loaded == null && !failed
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void homeFeedPlacementRendersTheStandInNativeAd() throws Exception {
        site = new LoopbackSite();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();

        // Placement 1 is served by AdMob native (provider 48, SDK 15) in the loopback config.
        fetch(VideoderUtils.getAdModel(1));
        assertNotNull("no ad (error: " + failed + ")", loaded);

        // Bound as the feed adapters bind their ad rows.
        FeedViewHolder holder = AppUtils.createFeedViewHolder(new FrameLayout(app), new FeedViewHolder.FeedViewHolderHost() {
            public int getContainerId() { return R.id.ad_container; }
            public int getViewType() { return 1; }
            public int getAdPositionAt(int position) { return 2; }
            public void setTextAt(int position, String text) { }
            public void setAdAt(int position, BaseAd ad) { replaced = ad; }
            public void onAdRemoved(int position) { }
        });
        holder.bind(loaded);
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        holder.itemView.findViewsWithText(found, "AdMob test ad", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        assertEquals("AdMob test ad", ((TextView) found.get(0)).getText().toString());

        // The SDK's impression of the shown ad is reported as an impression, not as a click on it.
        ShadowLog.reset();
        ((AdMobNativeModel) loaded).reportShowEvent();
        String events = ShadowLog.getLogsForTag("NorderiaAds").toString();
        assertTrue(events, events.contains("Ad Impression Made"));
        assertNull(replaced);
    }

    @Test
    public void failedPlacementSleepsAndFailedProviderIsSkipped() throws Exception {
        // Provider id 99 has no fetcher, so its fetch fails.
        AdInfo provider = new AdInfo(1, 99, "p", 0, 0, "", 0, 0L, 0L, 0L, 0, 0, 0);
        AdResponse placement = new AdResponse(71, 60000L, new int[]{1}, 0, 0, true, 1, 0, false, true, 0, 0,
                false, 60000L, null, 0f, 0L, false, 0L, "", "", new BannerViewConfig(0, 0, 0, 0, 0), null,
                false, 0L, 0, 0L, false, null, Collections.singletonList(provider));
        AdsPreferences prefs = DependencyProvider.getInstance().preferences;
        assertFalse(InternalUtils.AdUtils.shouldSkip(placement, provider));

        fetch(placement);
        assertTrue(failed);
        assertNull(loaded);
        assertTrue(prefs.isPlacementSleeping(71));
        assertFalse(prefs.isPlacementSleeping(72));
        assertTrue(prefs.getLastNotWorkedTime(placement, provider) > 0);

        // Once the sleep runs out the provider still rests for loadDelay after its failure.
        prefs.setPlacementSleep(0L, 71);
        assertFalse(prefs.isPlacementSleeping(71));
        assertTrue(InternalUtils.AdUtils.shouldSkip(placement, provider));
        prefs.setLastNotWorkedTime(placement, provider, System.currentTimeMillis() - 60001L);
        assertFalse(InternalUtils.AdUtils.shouldSkip(placement, provider));
    }

    @Test
    public void startAppBannerShowsOnceLoadedAndHidesWhenReleased() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout host = new FrameLayout(activity);
        DependencyProvider.getInstance().setCurrentActivity(activity);
        DependencyProvider.getInstance().registerViewGroup(activity, host);
        // Provider 39 is the StartApp banner (SDK 3), with a 10 s fetch timeout.
        AdInfo provider = new AdInfo(3, 39, "banner", 3, 0, "banner", 0, 0L, 10000L, 0L, 1, 0, 0);
        AdResponse placement = new AdResponse(73, 60000L, new int[]{1}, 0, 0, true, 1, 0, false, true, 0, 0,
                false, 60000L, null, 0f, 0L, false, 0L, "", "", new BannerViewConfig(0, 0, 0, 0, 0), null,
                false, 0L, 0, 0L, false, null, Collections.singletonList(provider));

        fetch(placement);
        assertTrue("no banner (error: " + failed + ")", loaded instanceof BannerAd);
        Field wrapper = BannerAd.class.getDeclaredField("bannerWrapper");
        wrapper.setAccessible(true);
        View banner = ((BannerViewWrapperHolder<?>) wrapper.get(loaded)).getWrapper().getBanner();
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Released from its slot, the banner is paused.
        loaded.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void fetchOnTheMainThreadDoesNotWaitOutItsTimeout() {
        // Run on the main thread (as the caching fetch that a shown ad starts is), where the
        // stand-in SDK posts its answer, a fetch with a 5 s timeout does not sleep it out.
        AdInfo provider = new AdInfo(1, 1, "a", 1, 0, "a", 0, 0L, 5000L, 0L, 0, 0, 0);
        AdResponse placement = new AdResponse(74, 60000L, new int[]{1}, 0, 0, true, 1, 0, false, true, 0, 0,
                false, 60000L, null, 0f, 0L, false, 0L, "", "", new BannerViewConfig(0, 0, 0, 0, 0), null,
                false, 0L, 0, 0L, false, null, Collections.singletonList(provider));
        AppnextNativeFetch fetch = new AppnextNativeFetch(placement, provider);
        long start = System.currentTimeMillis();
        fetch.execute();
        assertTrue(System.currentTimeMillis() - start < 2000);
    }

    @Test
    public void cachingMintegralLoadWithNoCampaignsEndsTheCachingLoad() {
        MintegralNativeFetch fetch = new MintegralNativeFetch(null, new AdInfo(2, 16, "m", 0, 0, "", 0, 0L, 0L, 0L, 0, 0, 0), true);
        MintegralNativeFetch.pending.setLoading(true);
        fetch.onAdLoaded(new ArrayList<Campaign>(), 0);
        assertFalse(MintegralNativeFetch.pending.isLoading());
    }
}
