/*
 * Checks how UpdateManager reports update status and starts an update download, using a local
 * LoopbackSite as the update host. The first test moves one update config through several states
 * and checks the integer code each time: the default remote config, a config with the dialog-shown
 * preference set, the same call repeated, and then with the APK file present. The second test
 * checks that starting the download launches PluginDownloadService and passes it the update packet
 * as an extra.
 */
package com.welrabex.videoderbeta.update;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.welrabex.videoderbeta.appinit.config.UpdateConfig;
import com.welrabex.videoderbeta.appinit.config.remote.RemoteConfig;
import com.welrabex.videoderbeta.extractor.LoopbackSite;
import com.welrabex.videoderbeta.plugindownloader.PluginDownloadService;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The self-update check against the config's update packet. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    /**
     * Robolectric's application; it supplies preferences, paths and the started-service record for
     * both tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private LoopbackSite site;

    /**
     * Each test assigns the site itself, so the null check covers a test that fails before
     * starting it.
     */
    @After
    public void stopServer() throws Exception {
        if (site != null) site.stop();
    }

    @Test
    public void updateStatusFollowsConfigPromptAndDownloadedFile() throws Exception {
        // The update config below points its link at this site, so it must be running before any
        // status check.
        site = new LoopbackSite();
        assertEquals(4, UpdateManager.checkUpdateStatus(app, RemoteConfig.getInstance().getUpdateConfig()));

        UpdateConfig update = new Gson().fromJson("{\"updateAvailable\":true,\"versionInt\":7,\"versionName\":\"7.0\","
                + "\"updateLink\":\"" + site.base + "/files/hosts.txt\",\"checksum\":\"abc\"}", UpdateConfig.class);
        // Nothing in the app records the shown version yet (ActivityMain.showUpdatePrompt does not).
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("key_update_dialog_shown_for_version", 7).commit();
        // The same arguments give 2 here and 3 on the next call, so this first call changes stored
        // state that the second call reads.
        assertEquals(2, UpdateManager.checkUpdateStatus(app, update));
        assertEquals(3, UpdateManager.checkUpdateStatus(app, update));

        // The file name comes from versionInt: 7 gives "update_7.apk" in the plugin temp folder.
        File apk = new File(VideoderUtils.getExternalPluginTempPath(app), "update_7.apk");
        apk.getParentFile().mkdirs();
        // createNewFile returns false if the file already exists, so this also proves the file is
        // new; an empty file is enough to get code 0.
        assertTrue(apk.createNewFile());
        assertEquals(0, UpdateManager.checkUpdateStatus(app, update));
    }

    @Test
    public void startingTheDownloadHandsTheUpdatePacketToTheService() throws Exception {
        site = new LoopbackSite();
        // Clearing first means getNextStartedService returns the intent from this call and not one
        // left from earlier.
        shadowOf(app).clearStartedServices();
        assertTrue(UpdateManager.startUpdateDownload(app, true));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PluginDownloadService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.hasExtra("videoder.extra.data.plugin.packet"));
    }
}
