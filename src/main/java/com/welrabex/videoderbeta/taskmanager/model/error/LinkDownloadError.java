/*
 * Lists failure causes that combine download errors with link refresh, plugin and login failures,
 * mapping each to a string resource.
 */
package com.welrabex.videoderbeta.taskmanager.model.error;

import android.support.annotation.StringRes;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.utils.VideoderUtils;

public enum LinkDownloadError {

    NO_INTERNET,
    INSUFFICIENT_STORAGE,
    LINK_REFRESH_ERROR,
    DOWNLOAD_PAUSED,
    UNKNOWN_DOWNLOAD_ERROR,
    PERMISSION_DENIED,
    FFMPEG_BINARY_NOT_INSTALLED,
    LOGIN_REQUIRED;


    /**
     * All eight constants have cases, so default answers only for a constant added without one.
     */
    @StringRes
    public int getErrorCauseStringDefault() {
            switch (this) {
                case NO_INTERNET:
                    // The message depends on VideoderUtils.isWifiOnlyDownloadEnabled(): the wifi-unavailable
                    // text when it is set, no-connection otherwise.
                    return VideoderUtils.isWifiOnlyDownloadEnabled() ? R.string.error_wifi_unavailable : R.string.no_internet_connection;
                // A failed link refresh uses the links-generation-failed text, the same resource
                // ExtractorError gives INFO_EXTRACTION_FAILED.
                case LINK_REFRESH_ERROR:
                    return R.string.download_links_generation_failed;
                case INSUFFICIENT_STORAGE:
                    return R.string.insuff_storage;
                case DOWNLOAD_PAUSED:
                    return R.string.download_paused;
                case UNKNOWN_DOWNLOAD_ERROR:
                    return R.string.unknown_download_error;
                // A missing FFmpeg binary shows the plugin-not-installed text.
                case FFMPEG_BINARY_NOT_INSTALLED:
                    return R.string.audio_plugin_no_installed;
                case PERMISSION_DENIED:
                    return R.string.download_permission_denied;
                case LOGIN_REQUIRED:
                    return R.string.login_required_short;
                default:
                    return R.string.unknown_error;
            }
    }
}
