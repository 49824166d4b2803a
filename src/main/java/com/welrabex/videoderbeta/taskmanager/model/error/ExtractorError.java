/*
 * Lists the reasons link extraction can fail, mapping each to a string resource and telling
 * through isAutoResumable whether a task stopped by it may be resumed automatically.
 */
package com.welrabex.videoderbeta.taskmanager.model.error;

import android.support.annotation.StringRes;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.utils.VideoderUtils;

public enum ExtractorError {

    NEAREST_MATCH_NOT_FOUND,
    COUNTRY_BAN,
    RENTAL_VIDEO,
    UNSUPPORTED_STREAM,
    AGE_APPROVAL_REQUIRED,
    INFO_EXTRACTION_FAILED,
    NO_INTERNET,
    DOWNLOAD_PAUSED,
    UNKNOWN_ERROR,
    LOGIN_REQUIRED;


    /**
     * All ten constants have cases; a constant added without one falls to the
     * links-generation-failed text rather than the generic unknown-error text used by the other
     * error enums.
     */
    @StringRes
    public int getErrorCauseStringDefault() {
        switch (this) {
            case NEAREST_MATCH_NOT_FOUND:
                return R.string.format_not_available;
            case COUNTRY_BAN:
                return R.string.country_block;
            case RENTAL_VIDEO:
                return R.string.rental_video;
            case UNSUPPORTED_STREAM:
                return R.string.stream_no_supported;
            // Age approval shares the short login-required text with LOGIN_REQUIRED.
            case AGE_APPROVAL_REQUIRED:
                return R.string.login_required_short;
            case INFO_EXTRACTION_FAILED:
                return R.string.download_links_generation_failed;
            case NO_INTERNET:
                // Reads the wifi-only download setting on each call: the wifi-unavailable text
                // when it is on, no-connection otherwise.
                return VideoderUtils.isWifiOnlyDownloadEnabled() ? R.string.error_wifi_unavailable : R.string.no_internet_connection;
            case DOWNLOAD_PAUSED:
                return R.string.download_paused;
            case UNKNOWN_ERROR:
                return R.string.unknown_error;
            case LOGIN_REQUIRED:
                return R.string.login_required_short;
            default:
                return R.string.download_links_generation_failed;
        }
    }

    /**
     * @return True if for the given error auto-resume can be done, else False
     */
    public boolean isAutoResumable() {
        // The six listed cases return false; INFO_EXTRACTION_FAILED, NO_INTERNET, DOWNLOAD_PAUSED,
        // UNKNOWN_ERROR and any constant added later return true.
        switch (this) {
            case NEAREST_MATCH_NOT_FOUND:
            case COUNTRY_BAN:
            case RENTAL_VIDEO:
            case UNSUPPORTED_STREAM:
            case AGE_APPROVAL_REQUIRED:
            case LOGIN_REQUIRED:
                return false;
            default:
                return true;
        }
    }

}
