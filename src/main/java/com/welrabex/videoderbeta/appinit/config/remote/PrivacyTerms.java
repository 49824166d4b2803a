package com.welrabex.videoderbeta.appinit.config.remote;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The privacy terms of the remote config: the page to show, its version (an agreement is kept per
 * version) and whether the user must agree before using the app.
 */
public class PrivacyTerms {
    @SerializedName(value = "title") @Expose private String title;
    @SerializedName(value = "url") @Expose private String url;
    @SerializedName(value = "version") @Expose private int version;
    @SerializedName(value = "agreementRequired") @Expose private boolean agreementRequired;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getVersion() {
        return version;
    }

    public boolean isAgreementRequired() {
        return agreementRequired;
    }
}
