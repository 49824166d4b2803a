package com.welrabex.videoderbeta.main;

/**
 * The download settings, read from {@link AppPreferences} under the same keys.
 */
public class DownloadPreferences {

    public static String getDefaultDownloadLocation() {
        return AppPreferences.getDefaultDownloadLocation();
    }

    public static int getDefaultChunksCount() {
        return AppPreferences.getDefaultChunksCount();
    }

    public static boolean isFallbackLogicForPreferredDownloadsEnabled() {
        return AppPreferences.isFallbackLogicForPreferredDownloadsEnabled();
    }
}
