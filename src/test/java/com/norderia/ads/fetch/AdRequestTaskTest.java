package com.norderia.ads.fetch;

import android.os.Looper;

import com.norderia.ads.AdShowHelper;
import com.norderia.ads.fetch.core.model.AdInfo;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.BaseAd;
import com.norderia.ads.fetch.core.model.view.banner.BannerViewConfig;
import com.norderia.ads.other.AdsPreferences;
import com.norderia.ads.other.DependencyProvider;
import com.norderia.ads.other.InternalUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J54: a placement whose providers all fail sleeps for its cache time; a failed provider rests for loadDelay. */
@RunWith(RobolectricTestRunner.class)
public class AdRequestTaskTest implements AdPlacementListener {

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
    public void failedPlacementSleepsAndFailedProviderIsSkipped() throws Exception {
        // Provider id 99 has no fetcher, so its fetch fails.
        AdInfo provider = new AdInfo(1, 99, "p", 0, 0, "", 0, 0L, 0L, 0L, 0, 0, 0);
        AdResponse placement = new AdResponse(71, 60000L, new int[]{1}, 0, 0, true, 1, 0, false, true, 0, 0,
                false, 60000L, null, 0f, 0L, false, 0L, "", "", new BannerViewConfig(0, 0, 0, 0, 0), null,
                false, 0L, 0, 0L, false, null, Collections.singletonList(provider));
        AdsPreferences prefs = DependencyProvider.getInstance().preferences;
        assertFalse(InternalUtils.AdUtils.shouldSkip(placement, provider));

        AdShowHelper.fetch(placement, 1, this, this);
        for (long end = System.currentTimeMillis() + 10000; !failed && loaded == null
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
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
}
