package com.welrabex.videoderbeta.fragments.browser.sites.store;

import android.app.Application;

import com.welrabex.videoderbeta.appinit.config.ConfigLoader;
import com.welrabex.videoderbeta.main.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.LoopbackServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Supported sites come from the remote config's list; hiding one sticks across reloads. */
@RunWith(RobolectricTestRunner.class)
public class SavedSitesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final LoopbackServer server = new LoopbackServer();

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void sitesFromConfigCanBeHiddenAndRestored() throws Exception {
        AppPreferences.setApiBaseUrl(server.start());
        new ConfigLoader(app, false).executeSync();
        SavedSites sites = SavedSites.getInstance();
        sites.reload();

        assertEquals(1, sites.getSavedCount());
        assertEquals("Loopback Tube", sites.getSavedSites().get(0).getDisplayName());
        assertEquals("127\\.0\\.0\\.1", sites.toJson().getJSONObject(0).getString("hostPattern"));

        sites.removeSite("LoopbackTube");
        sites.reload();
        assertFalse(sites.containsSite("LoopbackTube"));
        assertEquals("LoopbackTube", sites.findSite("LoopbackTube").getId());
        assertNull(sites.findSite("nope"));

        sites.clearSaved();
        assertTrue(sites.containsSite("LoopbackTube"));
    }
}
