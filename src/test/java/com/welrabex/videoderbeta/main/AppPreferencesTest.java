package com.welrabex.videoderbeta.main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** A reset of the settings. */
@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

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
