/*
 * Checks, against a LoopbackSite server, that SavedSites loads the one site the config lists, that
 * removing it survives a reload while findSite still finds it, and that clearSaved brings it back.
 * SavedSites is a singleton, so its state carries from call to call within the test.
 */
package com.welrabex.videoderbeta.fragments.browser.sites.store;

import com.welrabex.videoderbeta.extractor.LoopbackSite;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Supported sites come from the remote config's list; hiding one sticks across reloads. */
@RunWith(RobolectricTestRunner.class)
public class SavedSitesTest {

    private LoopbackSite site;

    @After
    public void stopServer() throws Exception {
        if (site != null) site.stop();
    }

    @Test
    public void sitesFromConfigCanBeHiddenAndRestored() throws Exception {
        site = new LoopbackSite();
        SavedSites sites = SavedSites.getInstance();
        sites.reload();

        assertEquals(1, sites.getSavedCount());
        assertEquals("Loopback Tube", sites.getSavedSites().get(0).getDisplayName());
        assertEquals("127\\.0\\.0\\.1", sites.toJson().getJSONObject(0).getString("hostPattern"));

        // Removing only hides the site from the saved list: after a reload containsSite is false,
        // yet findSite still returns it from the config.
        sites.removeSite("LoopbackTube");
        sites.reload();
        assertFalse(sites.containsSite("LoopbackTube"));
        assertEquals("LoopbackTube", sites.findSite("LoopbackTube").getId());
        assertNull(sites.findSite("nope"));

        sites.clearSaved();
        assertTrue(sites.containsSite("LoopbackTube"));
    }
}
