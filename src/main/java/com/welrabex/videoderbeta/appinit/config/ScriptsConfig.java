/*
 * Groups the extractor parts of the remote config: the plugin entry, the sites supported for
 * downloading and two remote scripts.
 */
package com.welrabex.videoderbeta.appinit.config;

import com.welrabex.videoderbeta.script.RemoteScript;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ScriptsConfig {

    @Expose
    @SerializedName("mineLio")
    private MineLioConfig mineLio;

    @Expose
    @SerializedName("supportedSitesForDownloading")
    private ArrayList<SiteConfig> supportedSitesForDownloading;

    @Expose
    @SerializedName("webViewScript")
    private RemoteScript webViewScript;

    @Expose
    @SerializedName("mediaDetectorScript")
    private RemoteScript mediaDetectorScript;

    public MineLioConfig getMineLio() {
        return mineLio;
    }

    /**
     * Returns the list object itself, null when the JSON lacks it.
     */
    public ArrayList<SiteConfig> getSupportedSites() {
        return supportedSitesForDownloading;
    }

    /**
     * The primary and secondary getters return the webViewScript and mediaDetectorScript entries,
     * whose JSON keys differ from the getter names.
     */
    public RemoteScript getPrimaryScript() {
        return webViewScript;
    }

    public RemoteScript getSecondaryScript() {
        return mediaDetectorScript;
    }
}
