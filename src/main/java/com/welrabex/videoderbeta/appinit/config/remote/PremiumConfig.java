/*
 * Holds premium settings read from JSON: a target string, a message, a drawer flag and a second
 * name string. RemoteConfig uses target as the premium package name and intentActionOld as the
 * validator service name. Each replaces its built-in default only when it is not blank or invalid.
 */
package com.welrabex.videoderbeta.appinit.config.remote;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PremiumConfig {
    @SerializedName(value = "target") @Expose private String target;
    @SerializedName(value = "message") @Expose private String message;
    @SerializedName(value = "showInDrawer") @Expose private boolean showInDrawer;
    @SerializedName(value = "intentActionOld") @Expose private String intentActionOld;

    public boolean isShowInDrawer() {
        return showInDrawer;
    }

    public String getTarget() {
        return target;
    }

    public String getMessage() {
        return message;
    }

    public String getIntentActionOld() {
        return intentActionOld;
    }
}
