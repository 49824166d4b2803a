/*
 * Runs one account's lifecycle against a local HTTP server: a stored signed-in account is reported
 * by the sync task, a settings change goes through the preference syncer and stays in the account
 * store, and sign-out clears the store and removes the server's record for the device. The steps
 * must run in this order because each reads what the previous one left. The server address and
 * device id are set before the config load and the report, and sign-out needs the stored account.
 */
package com.welrabex.videoderbeta.fragments.ytaccount;

import android.app.Activity;
import android.os.Looper;

import com.welrabex.videoderbeta.appinit.config.ConfigLoader;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.Interactor.factory.PreferenceSyncer;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.pulse.AccountSyncTask;

import minelio.norderia.com.internal.api.yt_api.account.YtAccountInfo;
import minelio.norderia.com.internal.api.yt_api.account.YtAccountStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.server.LoopbackServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in reported to /accounts/youtube/add, settings sync (mode 1), sign-out (mode 3) and its report. */
@RunWith(RobolectricTestRunner.class)
public class AccountSyncTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own server, and stopServer
     * ends it whether the test passed or failed.
     */
    private final LoopbackServer server = new LoopbackServer();

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void signInSyncsSettingsAndSignOutReachTheServer() throws Exception {
        // Points the app's API base at the address start() returns, so the report and sign-out
        // requests below reach this server.
        AppPreferences.setApiBaseUrl(server.start());
        AppPreferences.setDeviceUuid("device-7");
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The config load runs synchronously, so it has finished before the account steps begin.
        new ConfigLoader(activity.getApplicationContext(), true).executeSync();

        // What the login page leaves in the account store once the plug-in has read the user.
        JSONObject user = new JSONObject().put("name", "Rita").put("imageLink", "http://127.0.0.1/a.jpg").put("email", "rita@example.invalid");
        YtAccountStore.saveAccountInfo(new YtAccountInfo(new JSONObject().put("user", user).put("isLoggedIn", true)), activity);
        new AccountSyncTask(activity).executeSync();
        // The server files accounts by device id, so the id set above is what finds the report;
        // the stored "imageLink" comes back under the key "thumb".
        Map<String, String> account = server.getAccount("device-7");
        assertEquals("Rita", account.get("name"));
        assertEquals("http://127.0.0.1/a.jpg", account.get("thumb"));

        YtAccountInfo info = YtAccountStore.loadAccountInfo(activity, true);
        info.setRestrictedModeEnabled(true);
        // Passes 3 as the mode and expects null back, then checks that a freshly loaded account
        // has the restricted-mode flag set.
        assertNull(new PreferenceSyncer().syncPreferences(activity, info, 3));
        assertTrue(YtAccountStore.loadAccountInfo(activity, true).isRestrictedModeOn());

        // An array lets the anonymous host set the value; it stays null until setSignedIn is
        // called, so the loop below can tell "not yet" apart from false.
        final Boolean[] signedIn = new Boolean[1];
        new SignOutHelper().signOut(activity, false, new SignOutHelper.SignOutHost() {
            @Override
            public void setSignedIn(boolean val) {
                signedIn[0] = val;
            }

            @Override
            public void post(Runnable run) {
                // Work the helper posts here runs on the main thread, which the loop below drains
                // by idling the main looper.
                activity.runOnUiThread(run);
            }
        });
        // Polls up to 100 rounds of 100 ms, about ten seconds, until the host has been told the
        // state and the server no longer holds the device's account; each idle runs whatever was
        // posted to the main looper.
        for (int i = 0; i < 100 && (signedIn[0] == null || server.getAccount("device-7") != null); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(signedIn[0]);
        assertFalse(YtAccountStore.loadAccountInfo(activity, true).hasUser());
        assertNull(server.getAccount("device-7"));
    }
}
