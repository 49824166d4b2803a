/*
 * Lists the failure causes of a muxing task and maps each to a string resource; the set mirrors
 * ConversionError, with muxing-specific process and unknown errors and no missing-input-file case.
 */
package com.welrabex.videoderbeta.taskmanager.model.error;

import android.support.annotation.StringRes;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.utils.VideoderUtils;

public enum MuxingError {

    NO_INTERNET,
    INSUFFICIENT_STORAGE,
    ERROR_EXECUTING_CHMOD_ON_BINARY,
    MUXING_PROCESS_ERROR,
    INVALID_INPUT_PARAMS,
    FFMPEG_BINARY_NOT_INSTALLED,
    LINK_REFRESH_ERROR,
    DOWNLOAD_PAUSED,
    UNKNOWN_DOWNLOAD_ERROR,
    UNKNOWN_MUXING_ERROR,
    PERMISSION_DENIED,
    LOGIN_REQUIRED;


    /**
     * All twelve constants have cases; default returns the generic unknown-error text only for a
     * constant added without one.
     */
    @StringRes
    public int getErrorCauseStringDefault() {
        switch (this) {
            case NO_INTERNET:
                // The wifi-unavailable text is shown when VideoderUtils.isWifiOnlyDownloadEnabled() is true,
                // and the no-connection text otherwise.
                return VideoderUtils.isWifiOnlyDownloadEnabled() ? R.string.error_wifi_unavailable : R.string.no_internet_connection;
            case LINK_REFRESH_ERROR:
                return R.string.download_links_generation_failed;
            case INSUFFICIENT_STORAGE:
                return R.string.insuff_storage;
            // Chmod failure, a failed muxing process and bad input parameters all map to the
            // plugin internal-error text.
            case ERROR_EXECUTING_CHMOD_ON_BINARY:
            case MUXING_PROCESS_ERROR:
            case INVALID_INPUT_PARAMS:
                return R.string.audio_plugin_internal_error;
            case FFMPEG_BINARY_NOT_INSTALLED:
                return R.string.audio_plugin_no_installed;
            case DOWNLOAD_PAUSED:
                return R.string.download_paused;
            case UNKNOWN_DOWNLOAD_ERROR:
                return R.string.unknown_download_error;
            // An unknown muxing failure reuses the unknown-conversion text; MuxingError has no
            // resource of its own for it.
            case UNKNOWN_MUXING_ERROR:
                return R.string.unknown_conversion_error;
            case PERMISSION_DENIED:
                return R.string.download_permission_denied;
            case LOGIN_REQUIRED:
                return R.string.login_required_short;
            default:
                return R.string.unknown_error;
        }
    }
}
