package com.norderia.ads;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norderia.ads.feed.holder.FeedViewHolder;
import com.norderia.ads.fetch.AdPlacementListener;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.BaseAd;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.appinit.config.ConfigLoader;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.utils.AppUtils;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import standin.server.LoopbackServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** J54: a configured placement fetches the SDK stand-in's native ad and a feed row renders it. */
@RunWith(RobolectricTestRunner.class)
public class AdShowHelperTest implements AdPlacementListener {

    // The request holds its listener weakly, so the listener is this test, as the app's are its screens.
    private BaseAd loaded;
    private boolean failed;

    @Override
    public void onAdReady(BaseAd ad) {
        loaded = ad;
    }

    @Override
    public void onAdError(AdResponse placement) {
        failed = true;
    }

    @Test
    public void homeFeedPlacementRendersTheStandInNativeAd() throws Exception {
        LoopbackServer server = new LoopbackServer();
        AppPreferences.setApiBaseUrl(server.start());
        try {
            Application app = RuntimeEnvironment.getApplication();
            new ConfigLoader(app, false).executeSync();
            shadowOf(Looper.getMainLooper()).idle();

            // Placement 1 is served by AdMob native (provider 48, SDK 15) in the loopback config.
            AdResponse placement = VideoderUtils.getAdModel(1);
            AdShowHelper.fetch(placement, 1, this, this);
            for (long end = System.currentTimeMillis() + 10000; loaded == null && !failed
                    && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull("no ad (error: " + failed + ")", loaded);

            // Bound as the feed adapters bind their ad rows.
            FeedViewHolder holder = AppUtils.createFeedViewHolder(new FrameLayout(app), new FeedViewHolder.FeedViewHolderHost() {
                public int getContainerId() { return R.id.ad_container; }
                public int getViewType() { return 1; }
                public int getAdPositionAt(int position) { return 2; }
                public void setTextAt(int position, String text) { }
                public void setAdAt(int position, BaseAd ad) { }
                public void onAdRemoved(int position) { }
            });
            holder.bind(loaded);
            shadowOf(Looper.getMainLooper()).idle();
            ArrayList<View> found = new ArrayList<>();
            holder.itemView.findViewsWithText(found, "AdMob test ad", View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, found.size());
            assertEquals("AdMob test ad", ((TextView) found.get(0)).getText().toString());
        } finally {
            server.stop();
        }
    }
}
