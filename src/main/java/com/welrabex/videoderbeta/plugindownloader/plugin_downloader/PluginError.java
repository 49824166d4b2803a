/*
 * Lists the causes a plugin download can fail with, and getStringId() maps each to a string
 * resource for display; error_in_installation and other share the generic unknown-error text.
 */
package com.welrabex.videoderbeta.plugindownloader.plugin_downloader;

import com.welrabex.videoderbeta.R;

public enum PluginError {
    no_internet, insufficient_storage, stopped_manually, checksum_mismatch, error_in_installation, other;
    public int getStringId() {
        switch (this) {
            case no_internet:
                return R.string.no_internet_connection;
            case error_in_installation:
            case other:
            // Switch labels match by value, not position, so the constants listed after default
            // still return their own strings.
            default:
                return R.string.unknown_error;
            case insufficient_storage:
                return R.string.insuff_storage;
            case checksum_mismatch:
                return R.string.wrong_file_from_server;
            case stopped_manually:
                return R.string.download_stopped_successfully;
        }
    }
}
