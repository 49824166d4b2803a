/*
 * Holds ad settings read from JSON: SDK configs, per-placement configs, durations for fail sleep,
 * click delay, expiry and no-fill reset, video-ad spacing counts, cover sizes and blacklist
 * strings. Fields are package-private, so classes in this package can read and write them directly
 * as well as through the getters. The few setters are marked VisibleForTesting and let tests set
 * timing and spacing values without going through JSON. A key missing from the JSON leaves its
 * field at zero, false or null.
 */
package com.welrabex.videoderbeta.appinit.config.remote;

import android.support.annotation.VisibleForTesting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdsConfig {
    @SerializedName(value = "sdkConfigs")
    @Expose
    List<SdkConfig> sdkConfigs;

    @SerializedName(value = "sleepOnFailDuration")
    @Expose
    long sleepOnFailDuration;

    @SerializedName(value = "videoAdOnNetworks")
    @Expose
    int[] videoAdOnNetworks;

    @SerializedName(value = "providerFailsPerPlacement")
    @Expose
    boolean providerFailsPerPlacement;

    /**
     * A two-dimensional array read as-is from a JSON array of arrays. Nothing here checks how long
     * any inner array is.
     */
    @SerializedName(value = "inlineCoverWidthsAndRatios")
    @Expose
    float[][] inlineCoverWidthsAndRatios;

    @SerializedName(value = "largeCoverRatio")
    @Expose
    float largeCoverRatio;

    @SerializedName(value = "clickInteractionDelay")
    @Expose
    long clickInteractionDelay;

    /**
     * The field name starts with capitals to match the JSON key exactly. Its getter is
     * isGDPRApplicable.
     */
    @SerializedName(value = "GDPRApplicable")
    @Expose
    boolean GDPRApplicable;

    @SerializedName(value = "adExpiryDuration")
    @Expose
    long adExpiryDuration;

    @SerializedName(value = "firstVideoAdAfterNNativeAds")
    @Expose
    int firstVideoAdAfterNNativeAds;

    @SerializedName(value = "videoAdAfterNNativeAds")
    @Expose
    int videoAdAfterNNativeAds;

    @SerializedName(value = "noFillAdaptiveModeResetDuration")
    @Expose
    long noFillAdaptiveModeResetDuration;

    /**
     * The four blacklist values are stored as single strings. Nothing in this class splits or
     * parses them.
     */
    @SerializedName(value = "blacklistGlobal")
    @Expose
    String blacklistGlobal;

    @SerializedName(value = "blacklistTitle")
    @Expose
    String blacklistTitle;

    @SerializedName(value = "blacklistText")
    @Expose
    String blacklistText;

    @SerializedName(value = "blacklistPackageName")
    @Expose
    String blacklistPackageName;

    /**
     * Null when the key is absent. The getter hands out this same list, so edits through it change
     * this config.
     */
    @SerializedName(value = "placementConfigs")
    @Expose
    List<PlacementConfig> placementConfigs;

    public long getSleepOnFailDuration() {
        return sleepOnFailDuration;
    }

    @VisibleForTesting
    public void setSleepOnFailDuration(long sleepOnFailDuration) {
        this.sleepOnFailDuration = sleepOnFailDuration;
    }

    /**
     * Returns the stored reference. The matching setter also stores the caller's array without
     * copying, so the caller and this config share it.
     */
    public int[] getVideoAdOnNetworks() {
        return videoAdOnNetworks;
    }

    @VisibleForTesting
    public void setVideoAdOnNetworks(int[] videoAdOnNetworks) {
        this.videoAdOnNetworks = videoAdOnNetworks;
    }

    public boolean isProviderFailsPerPlacement() {
        return providerFailsPerPlacement;
    }

    public float[][] getInlineCoverWidthsAndRatios() {
        return inlineCoverWidthsAndRatios;
    }

    public float getLargeCoverRatio() {
        return largeCoverRatio;
    }

    public long getClickInteractionDelay() {
        return clickInteractionDelay;
    }

    public boolean isGDPRApplicable() {
        return GDPRApplicable;
    }

    public long getAdExpiryDuration() {
        return adExpiryDuration;
    }

    public int getFirstVideoAdAfterNNativeAds() {
        return firstVideoAdAfterNNativeAds;
    }

    @VisibleForTesting
    public void setFirstVideoAdAfterNNativeAds(int firstVideoAdAfterNNativeAds) {
        this.firstVideoAdAfterNNativeAds = firstVideoAdAfterNNativeAds;
    }

    public int getVideoAdAfterNNativeAds() {
        return videoAdAfterNNativeAds;
    }

    @VisibleForTesting
    public void setVideoAdAfterNNativeAds(int videoAdAfterNNativeAds) {
        this.videoAdAfterNNativeAds = videoAdAfterNNativeAds;
    }

    public long getNoFillAdaptiveModeResetDuration() {
        return noFillAdaptiveModeResetDuration;
    }

    public List<PlacementConfig> getPlacementConfigs() {
        return placementConfigs;
    }

    public String getBlacklistGlobal() {
        return blacklistGlobal;
    }

    public List<SdkConfig> getSdkConfigs() {
        return sdkConfigs;
    }

    public String getBlacklistPackageName() {
        return blacklistPackageName;
    }

    public String getBlacklistText() {
        return blacklistText;
    }

    public String getBlacklistTitle() {
        return blacklistTitle;
    }
}
