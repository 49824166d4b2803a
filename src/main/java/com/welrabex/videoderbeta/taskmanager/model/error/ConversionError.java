/*
 * Lists the failure causes of a conversion task and maps each to a user-facing string resource
 * through getErrorCauseStringDefault. Several causes share one message, and the no-internet
 * message is picked from the wifi-only download setting at the moment of the call.
 */
package com.welrabex.videoderbeta.taskmanager.model.error;

import android.support.annotation.StringRes;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.utils.VideoderUtils;

public enum ConversionError {

    NO_INTERNET,
    INSUFFICIENT_STORAGE,
    ERROR_EXECUTING_CHMOD_ON_BINARY,
    CONVERSION_PROCESS_ERROR,
    INVALID_INPUT_PARAMS,
    FFMPEG_BINARY_NOT_INSTALLED,
    INPUT_FILE_NOT_FOUND_FOR_DIRECT_CONVERSION,
    LINK_REFRESH_ERROR,
    DOWNLOAD_PAUSED,
    UNKNOWN_DOWNLOAD_ERROR,
    UNKNOWN_CONVERSION_ERROR,
    PERMISSION_DENIED,
    LOGIN_REQUIRED;


    /**
     * Every one of the thirteen constants has its own case, so the default branch returns the
     * generic unknown-error text only for a constant added later without a case.
     */
    @StringRes
    public int getErrorCauseStringDefault() {
            switch (this) {
                case NO_INTERNET:
                    // The message depends on VideoderUtils.isWifiOnlyDownloadEnabled(): the wifi-unavailable
                    // text when it is set, the generic no-connection text otherwise.
                    return VideoderUtils.isWifiOnlyDownloadEnabled() ? R.string.error_wifi_unavailable : R.string.no_internet_connection;
                case LINK_REFRESH_ERROR:
                    return R.string.download_links_generation_failed;
                case INSUFFICIENT_STORAGE:
                    return R.string.insuff_storage;
                // A failed chmod on the binary, a failed conversion process and bad input
                // parameters all show the same plugin internal-error text.
                case ERROR_EXECUTING_CHMOD_ON_BINARY:
                case CONVERSION_PROCESS_ERROR:
                case INVALID_INPUT_PARAMS:
                    return R.string.audio_plugin_internal_error;
                case FFMPEG_BINARY_NOT_INSTALLED:
                    return R.string.audio_plugin_no_installed;
                case INPUT_FILE_NOT_FOUND_FOR_DIRECT_CONVERSION:
                    return R.string.file_to_convert_no_found;
                case DOWNLOAD_PAUSED:
                    return R.string.download_paused;
                // Unknown failures are split by stage: download and conversion each map to their
                // own text.
                case UNKNOWN_DOWNLOAD_ERROR:
                    return R.string.unknown_download_error;
                case UNKNOWN_CONVERSION_ERROR:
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
