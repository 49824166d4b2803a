package com.welrabex.videoderbeta.script;

import com.welrabex.videoderbeta.main.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.LoopbackServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Browser scripts come from the API by name, with their version and "essential" flag. */
@RunWith(RobolectricTestRunner.class)
public class RemoteScriptTest {

    @Test
    public void fetchesAScriptByNameAndNothingForAnUnknownName() throws Exception {
        LoopbackServer server = new LoopbackServer();
        AppPreferences.setApiBaseUrl(server.start());
        try {
            RemoteScript script = RemoteScript.fetchByName("mediadetector");
            assertEquals("mediadetector", script.getName());
            assertEquals(1, script.getVersion());
            assertTrue(script.getEssential());
            assertTrue(script.getScript().contains("querySelectorAll"));
            assertNull(RemoteScript.fetchByName("no such script"));
        } finally {
            server.stop();
        }
    }
}
