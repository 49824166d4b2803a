package com.welrabex.videoderbeta.main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Settings that callers reach under two names read back what was written under the other. */
@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @Test
    public void settingsReadBackUnderTheirOtherNames() {
        AppPreferences.setNetworkSettings(0, " http://127.0.0.1:8123 ");
        assertEquals("http://127.0.0.1:8123", AppPreferences.getApiEndPoint());
        assertEquals("http://127.0.0.1:8123", AppPreferences.getApiBaseUrl());
        AppPreferences.setNetworkSettings(0, "");
        assertEquals("http://127.0.0.1:8123", AppPreferences.getApiEndPoint());

        AppPreferences.setDefaultDownloadLocation("/sdcard/Films");
        assertEquals("/sdcard/Films", AppPreferences.getDownloadLocation());
        AppPreferences.setDefaultChunksCount(40);
        assertEquals(16, AppPreferences.getThreadsPerDownload());
        AppPreferences.setMaxSimultaneousDownloads(4);
        assertEquals(4, AppPreferences.getMaxDownloadTasks());
        AppPreferences.setAutoResumeDownloads(2);
        assertEquals(2, AppPreferences.getAutoResumeMode());
    }

    /** A reset clears the settings yet keeps the device id and the API address. */
    @Test
    public void resetKeepsDeviceIdAndApiAddress() {
        AppPreferences.setApiBaseUrl("http://127.0.0.1:8123");
        AppPreferences.setDeviceUuid("device-1");
        AppPreferences.setDefaultDownloadLocation("/sdcard/Films");
        AppPreferences.resetPreferences();
        assertEquals("http://127.0.0.1:8123", AppPreferences.getApiEndPoint());
        assertEquals("device-1", AppPreferences.getDeviceUuid());
        assertEquals(AppPreferences.defaultDownloadDirectory, AppPreferences.getDownloadLocation());
    }
}
