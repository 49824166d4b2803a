/*
 * Carries update details read from JSON: whether an update exists, its numeric and display
 * version, two download links, a checksum, release notes and a beta flag. It is read-only once
 * Gson fills it. Nothing here compares versions or checks the checksum.
 */
package com.welrabex.videoderbeta.appinit.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateConfig {
    @SerializedName(value = "updateAvailable") @Expose private boolean updateAvailable;
    @SerializedName(value = "versionInt") @Expose private int versionInt;
    @SerializedName(value = "versionName") @Expose private String versionName;
    @SerializedName(value = "updateLink") @Expose private String updateLink;
    @SerializedName(value = "alternateUpdateLink") @Expose private String alternateUpdateLink;
    @SerializedName(value = "checksum") @Expose private String checksum;
    @SerializedName(value = "whatsNew") @Expose private String[] whatsNew;
    /**
     * The JSON key isBetaUpdate maps to the field betaUpdate, so renaming the key in
     * SerializedName breaks the mapping without any compile error.
     */
    @SerializedName(value = "isBetaUpdate") @Expose private boolean betaUpdate;

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public boolean isBetaUpdate() {
        return betaUpdate;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionInt() {
        return versionInt;
    }

    public String getUpdateLink() {
        return updateLink;
    }

    public String getChecksum() {
        return checksum;
    }

    /**
     * Returns the stored array itself, which is null when the JSON has no whatsNew key.
     */
    public String[] getWhatsNew() {
        return whatsNew;
    }

    public String getAlternateUpdateLink() {
        return alternateUpdateLink;
    }
}
