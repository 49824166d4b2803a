package com.welrabex.videoderbeta.utils;

import com.welrabex.videoderbeta.main.AppPreferences;

/**
 * The device id the start-up stores through {@link AppPreferences#setDeviceUuid}; null until then.
 */
public class DeviceIdProvider {

    public static String getDeviceId() {
        return AppPreferences.getContext() == null ? null : AppPreferences.getDeviceUuid();
    }

    public static String getUuid() {
        return getDeviceId();
    }
}
