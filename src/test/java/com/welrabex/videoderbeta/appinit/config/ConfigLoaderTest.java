package com.welrabex.videoderbeta.appinit.config;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.welrabex.videoderbeta.appinit.InitResult;
import com.welrabex.videoderbeta.appinit.MineLioFetcher.PluginFetchTask;
import com.welrabex.videoderbeta.appinit.config.remote.RemoteConfig;
import com.welrabex.videoderbeta.main.AppPreferences;

import minelio.norderia.com.internal.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.LoopbackServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash's config step and the plug-in fetch it depends on, against the loopback server. */
@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {

    private LoopbackServer server;
    private String base;
    private Application app;

    @Before
    public void startServer() throws Exception {
        server = new LoopbackServer();
        base = server.start();
        app = RuntimeEnvironment.getApplication();
        AppPreferences.setApiBaseUrl(base);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void loadsConfigThenNeedsThePluginFetchedWithAMatchingMd5() {
        // Offline with an unreachable API: "no network" (1), so the splash offers Retry.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        AppPreferences.setApiBaseUrl("http://127.0.0.1:1");
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(1, ((InitResult) new ConfigLoader(app, false).executeSync()).getError().getCode());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        AppPreferences.setApiBaseUrl(base);

        // Without a fetched plug-in the config step fails with "no extractor" (3), yet keeps the config.
        InitResult first = (InitResult) new ConfigLoader(app, false).executeSync();
        assertEquals(3, first.getError().getCode());
        RemoteConfig config = RemoteConfig.getInstance();
        assertEquals(base, config.getGeneralConfig().getApiEndPoint());
        MineLioConfig plugin = MineLioConfig.getCurrent();
        assertEquals(base + "/plugin/lib.apk", plugin.getDownloadUrl());

        // A checksum that does not match leaves no library behind.
        MineLioConfig wrong = new Gson().fromJson("{\"downloadUrl\":\"" + plugin.getDownloadUrl()
                + "\",\"checksum\":\"00000000000000000000000000000000\"}", MineLioConfig.class);
        assertFalse((Boolean) new PluginFetchTask(app, wrong).executeSync());
        assertFalse(MineLioConfig.getLibFile(app).exists());

        // The splash's full run fetches the crucial plug-in itself and then succeeds.
        assertTrue(((InitResult) new ConfigLoader(app, true).executeSync()).isSuccess());
        assertTrue(AppUtils.FileUtils.getFileMd5(MineLioConfig.getLibFile(app).getPath())
                .equalsIgnoreCase(plugin.getChecksum()));
        assertFalse(new PluginFetchTask(app, plugin).shouldDownload());

        // A config without a plug-in withdraws it: the library and its cached record are removed.
        assertFalse(new PluginFetchTask(app, null).shouldDownload());
        assertFalse(MineLioConfig.getLibFile(app).exists());
        assertNull(MineLioConfig.loadCached());
    }
}
