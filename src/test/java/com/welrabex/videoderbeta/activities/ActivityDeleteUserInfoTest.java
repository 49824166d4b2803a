/*
 * Checks that a pulse sent by PulseTask is stored on a LoopbackServer, and that confirming the
 * data-deletion screen removes that record and clears the local pulse flag. Before each test the
 * server starts and becomes the app's API base, and an empty remote config is saved; after each
 * test the server stops. The test runs the pulse on its own thread and reads back the record kept
 * for the local client. It then clicks the activity's confirm dialog and pumps the main looper
 * until the activity finishes.
 */
package com.welrabex.videoderbeta.activities;

import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.welrabex.videoderbeta.appinit.config.remote.RemoteConfig;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.pulse.PulseTask;

import minelio.norderia.com.internal.api.yt_api.account.YtAccountInfo;
import minelio.norderia.com.internal.api.yt_api.account.YtAccountStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import standin.server.LoopbackServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pulse reaches the server, and the data-deletion screen makes the server forget it and wipes prefs. */
@RunWith(RobolectricTestRunner.class)
public class ActivityDeleteUserInfoTest {

    /**
     * Recreated for every test by startServer, so no device record carries over between tests.
     */
    private LoopbackServer server;

    @Before
    public void startServer() throws Exception {
        server = new LoopbackServer();
        // start() answers the base the server listens on; storing it as the API base sends both
        // the pulse and the deletion request to this server.
        AppPreferences.setApiBaseUrl(server.start());
        // A config parsed from an empty JSON object, so its fields hold only the values the class
        // gives them itself.
        RemoteConfig.save(new Gson().fromJson("{}", RemoteConfig.class));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void pulseIsStoredThenDeletionForgetsItAndWipesPreferences() throws Exception {
        AppPreferences.setFirebaseToken("token-1");
        // The saved account supplies the ytName and ytEmail values that the pulse must carry.
        YtAccountStore.saveAccountInfo(new YtAccountInfo(new JSONObject("{\"user\":{\"name\":\"Ann\","
                + "\"email\":\"ann@mail.example\",\"artImageLink\":\"http://127.0.0.1:9/art.jpg\"}}")), RuntimeEnvironment.getApplication());
        // executeSync runs the pulse on the test thread, so the record is already on the server
        // when it is read just below.
        new PulseTask(RuntimeEnvironment.getApplication()).executeSync();
        // Every pulse field arrives as a string, keyed by the name the pulse sends it under.
        Map<String, String> pulse = server.getDeviceRecord("127.0.0.1");
        assertEquals("0", pulse.get("isPremium"));
        assertEquals("token-1", pulse.get("firebaseToken"));
        assertEquals("Ann", pulse.get("ytName"));
        assertEquals("ann@mail.example", pulse.get("ytEmail"));
        // The pulse sets this flag once it is sent; the deletion must clear it again.
        assertTrue(AppPreferences.isTaskDone("pulse_has_been_sent"));

        // setup() runs create, start and resume; the screen shows its confirm dialog by then, and
        // it is read back as the latest dialog.
        ActivityDeleteUserInfo activity = Robolectric.buildActivity(ActivityDeleteUserInfo.class).setup().get();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        // The deletion completes asynchronously, so the loop sleeps and drains the main looper up
        // to 100 times, about ten seconds, until the activity finishes.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        // A null record means the server dropped what the pulse stored.
        assertNull(server.getDeviceRecord("127.0.0.1"));
        assertFalse(AppPreferences.isTaskDone("pulse_has_been_sent"));
    }
}
