/*
 * Holds share-prompt settings as four parallel arrays read from JSON. The fields are protected
 * rather than private so RemoteConfig, in the same package, can fill them directly when it builds
 * defaults. The getters return the arrays themselves, not copies.
 */
package com.welrabex.videoderbeta.appinit.config.remote;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SocialSharePromptConfig {
    @SerializedName(value = "order") @Expose protected int[] order;
    @SerializedName(value = "showAfter") @Expose protected int[] showAfter;
    @SerializedName(value = "forceTillPositive") @Expose protected boolean[] forceTillPositive;
    @SerializedName(value = "maxForcePosTries") @Expose protected int[] maxForcePosTries;

    public int[] getOrder() {
        return order;
    }

    public boolean[] getForceTillPositive() {
        return forceTillPositive;
    }

    public int[] getShowAfter() {
        return showAfter;
    }

    public int[] getMaxForcePosTries() {
        return maxForcePosTries;
    }
}
