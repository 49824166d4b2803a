/*
 * Launches the splash activity against LoopbackServer and waits until it starts ActivityMain. It
 * then stops the server and looks the scripts up by name. Because the server is stopped before any
 * lookup, every script read here comes from what the splash stored.
 */
package com.welrabex.videoderbeta.script;

import android.app.Activity;
import android.content.Intent;

import com.welrabex.videoderbeta.activities.ActivityMain;
import com.welrabex.videoderbeta.activities.MainScreen;
import com.welrabex.videoderbeta.appinit.ActivityInitLoader;
import com.welrabex.videoderbeta.main.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.LoopbackServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash caches the browser scripts the config names; the browser then reads them without the network. */
@RunWith(RobolectricTestRunner.class)
public class RemoteScriptTest {

    @Test
    public void splashCachesTheConfiguredScripts() throws Exception {
        LoopbackServer server = new LoopbackServer();
        AppPreferences.setApiBaseUrl(server.start());
        // Marks the force_config_fetch_on_init task as done before the splash starts.
        AppPreferences.setTaskDone("force_config_fetch_on_init", true);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(ActivityInitLoader.class, launch).setup().get();
        // A one-element array lets the polling lambda store the started intent, since lambdas can
        // only capture effectively final locals.
        final Intent[] next = new Intent[1];
        MainScreen.await("splash never started ActivityMain", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(ActivityMain.class.getName(), next[0].getComponent().getClassName());
        server.stop();

        RemoteScript script = RemoteScript.fetchByName("mediadetector");
        assertEquals(1, script.getVersion());
        assertTrue(script.getEssential());
        assertTrue(script.getScript().contains("querySelectorAll"));
        assertEquals("webview", RemoteScript.fetchByName("webview").getName());
        // An unknown name gives null rather than an exception.
        assertNull(RemoteScript.fetchByName("no such script"));
    }
}
