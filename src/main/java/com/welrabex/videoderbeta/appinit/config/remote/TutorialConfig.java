/*
 * Wraps the list of per-website tutorial configs read from JSON. The getter returns the list
 * itself, or null when the key is missing.
 */
package com.welrabex.videoderbeta.appinit.config.remote;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TutorialConfig {
    @SerializedName(value = "websitePhoneTutConfigs") @Expose private ArrayList<WebsiteTutorialConfig> websitePhoneTutConfigs;

    public ArrayList<WebsiteTutorialConfig> getWebsitePhoneTutConfigs() {
        return websitePhoneTutConfigs;
    }
}
