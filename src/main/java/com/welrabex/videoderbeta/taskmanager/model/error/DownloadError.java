/*
 * Lists the failure causes of a plain download and maps each to a string resource; GeneralDownload
 * stores one of these as its last error and parcels it by ordinal, so the constants' order is part
 * of that format.
 */
package com.welrabex.videoderbeta.taskmanager.model.error;

import android.support.annotation.StringRes;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.utils.VideoderUtils;

public enum DownloadError {

    NO_INTERNET,
    INSUFFICIENT_STORAGE,
    DOWNLOAD_PAUSED,
    UNKNOWN_DOWNLOAD_ERROR,
    PERMISSION_DENIED;


    /**
     * All five constants have cases; default answers only for a constant added without one.
     */
    @StringRes
    public int getErrorCauseStringDefault() {
            switch (this) {
                case NO_INTERNET:
                    // The wifi-unavailable text is shown when VideoderUtils.isWifiOnlyDownloadEnabled() is
                    // true.
                    return VideoderUtils.isWifiOnlyDownloadEnabled() ? R.string.error_wifi_unavailable : R.string.no_internet_connection;
                case INSUFFICIENT_STORAGE:
                    return R.string.insuff_storage;
                case DOWNLOAD_PAUSED:
                    return R.string.download_paused;
                case UNKNOWN_DOWNLOAD_ERROR:
                    return R.string.unknown_download_error;
                case PERMISSION_DENIED:
                    return R.string.download_permission_denied;
                default:
                    return R.string.unknown_error;
            }
    }
}
