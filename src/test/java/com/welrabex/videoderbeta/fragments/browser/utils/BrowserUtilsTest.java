/*
 * Exercises the browser's AdBlocker and its search-engine setting. The ad test starts a
 * LoopbackSite, turns blocking on, and polls isAd until the hosts file is fetched and loaded. The
 * search test switches the BrowserSettings singleton between engines and reads back the URLs each
 * one builds, then sets Google again so later tests start from it.
 */
package com.welrabex.videoderbeta.fragments.browser.utils;

import android.app.Application;
import android.os.Looper;

import com.welrabex.videoderbeta.appinit.config.remote.HostsFileConfig;
import com.welrabex.videoderbeta.extractor.LoopbackSite;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The browser's ad blocker (hosts file from the config) and its search-engine setting. */
@RunWith(RobolectricTestRunner.class)
public class BrowserUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LoopbackSite site;

    @After
    public void stopServer() throws Exception {
        if (site != null) site.stop();
    }

    @Test
    public void adBlockerDownloadsHostsFileAndMatchesHosts() throws Exception {
        site = new LoopbackSite();
        BrowserSettings.getInstance().setAdBlockerEnabled(true);

        AdBlocker blocker = new AdBlocker(app);
        // Polls at most 100 times, 100 ms apart (about ten seconds), draining the main looper each
        // round so posted work can load the hosts file; the loop ends as soon as the ad host
        // matches.
        for (int i = 0; i < 100 && !blocker.isAd("https://www.ads.loopback.invalid/x.js"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(HostsFileConfig.getHostsFile(app).exists());
        assertTrue(blocker.isAd("https://www.ads.loopback.invalid/x.js"));
        assertTrue(blocker.isAd("http://tracker.loopback.invalid"));
        // A listed host that appears only in the path must not match, and a URL with a space in
        // its host is not an ad either.
        assertFalse(blocker.isAd("https://news.loopback.invalid/ads.loopback.invalid"));
        assertFalse(blocker.isAd("http://bad host/"));

        // With the setting off, even a listed host gives false, so the setting is read on every
        // call.
        BrowserSettings.getInstance().setAdBlockerEnabled(false);
        assertFalse(blocker.isAd("https://ads.loopback.invalid/"));
    }

    @Test
    public void searchEngineBuildsItsQueryUrl() {
        BrowserSettings settings = BrowserSettings.getInstance();
        settings.setSearchEngineType(BrowserSettings.SearchEngineModal.SEARCH_ENGINE_GOOGLE);
        // queryParameter decodes, so the space and ampersand come back intact only if the query
        // was encoded when built.
        assertEquals("a b&c", settings.getSearchEngine().buildSearchUrl(app, "a b&c").queryParameter("q"));

        settings.setSearchEngineType(BrowserSettings.SearchEngineModal.SEARCH_ENGINE_YAHOO);
        String yahoo = settings.getSearchEngine().buildSearchUrl(app, "ferry").toString();
        assertTrue(yahoo, yahoo.startsWith("https://search.yahoo.com/search?p=ferry&vl=lang_"));
        settings.setSearchEngineType(BrowserSettings.SearchEngineModal.SEARCH_ENGINE_BAIDU);
        assertEquals("http://www.baidu.com/s?wd=ferry", settings.getSearchEngine().buildSearchUrl(app, "ferry").toString());
        assertNull(new BrowserSettings.SearchEngineModal(9).buildSearchUrl(app, "ferry"));
        settings.setSearchEngineType(BrowserSettings.SearchEngineModal.SEARCH_ENGINE_GOOGLE);
    }
}
