/*
 * Starts a LoopbackServer, points the app's API base URL at it and loads the config synchronously.
 * It then checks WindowPresenterImpl's media detection: a watch page has media, the site root does
 * not, and sources reported through the JS bridge become the tab's media. A market: link is
 * handled by the tab, which starts an activity for it. The server is stopped after the test.
 */
package com.welrabex.videoderbeta.fragments.browser.presenter2;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.welrabex.videoderbeta.appinit.config.ConfigLoader;
import com.welrabex.videoderbeta.main.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.LoopbackServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The browser tab detects a supported media page and media the page script reports; it hands store links on. */
@RunWith(RobolectricTestRunner.class)
public class WindowPresenterImplTest {

    private final LoopbackServer server = new LoopbackServer();

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void tabDetectsMediaPagesAndReportedSources() throws Exception {
        String base = server.start();
        AppPreferences.setApiBaseUrl(base);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The config loads synchronously before the tab is built, so it is in place when the tab
        // first checks its URL.
        new ConfigLoader(activity.getApplicationContext(), false).executeSync();

        WindowPresenterImpl tab = new WindowPresenterImpl(activity, base + "/site/watch?v=ferry02", false);
        assertTrue(tab.hasMedia());

        tab.openUrl(base + "/site/");
        assertFalse(tab.hasMedia());

        // The bridge receives two reported URLs; the asserts below show the first one becomes the
        // media source.
        tab.getJsBridge().execute("{\"action\":\"MultipleVideoSourceDetected\",\"data\":{\"videoSourceUrls\":[\""
                + base + "/media/clip\",\"" + base + "/media/other.mp4\"]}}");
        // The bridge's result is applied on the main looper, so idle before reading the media
        // source.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(base + "/media/clip", tab.getMediaSource().getUrl());
        assertEquals("mp4", tab.getMediaSource().getExtension());
        assertTrue(tab.hasMedia());

        // True means the tab handles the link itself, starting an activity with the market URL
        // instead of loading it.
        assertTrue(tab.shouldOverrideUrl("market://details?id=com.example.app"));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.app", store.getDataString());
    }
}
