/*
 * Holds, from JSON, three on/off flags for separate analytics services and two integer arrays
 * listing ad placements and ad providers to disable. Nothing here checks the ids. A missing key
 * gives false or a null array.
 */
package com.welrabex.videoderbeta.appinit.config.remote;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AnalyticsConfig {
    @SerializedName(value = "answersEnabled") @Expose private boolean answersEnabled;
    @SerializedName(value = "flurryEnabled") @Expose private boolean flurryEnabled;
    @SerializedName(value = "firebaseEnabled") @Expose private boolean firebaseEnabled;
    /**
     * Null, not an empty array, when the key is absent, so callers must check before iterating.
     */
    @SerializedName(value = "disabledAdPlacements") @Expose private int[] disabledAdPlacements;
    @SerializedName(value = "disabledAdProviders") @Expose private int[] disabledAdProviders;

    public boolean isAnswersEnabled() {
        return answersEnabled;
    }

    public boolean isFlurryEnabled() {
        return flurryEnabled;
    }

    public boolean isFirebaseEnabled() {
        return firebaseEnabled;
    }

    public int[] getDisabledAdPlacements() {
        return disabledAdPlacements;
    }

    public int[] getDisabledAdProviders() {
        return disabledAdProviders;
    }
}
