/*
 * Holds one ad placement's settings read from JSON: its id, thresholds of download count and app
 * use time before it shows, layout values, refresh rules, how often it repeats in a feed, native
 * display types and its list of provider configs. Fields are package-private, so code in this
 * package can write them directly. Two VisibleForTesting setters let tests change the show
 * thresholds. All values are plain stored data, with zero, false or null when a key is missing.
 */
package com.welrabex.videoderbeta.appinit.config.remote;

import android.support.annotation.VisibleForTesting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlacementConfig {
    @SerializedName(value = "placementId")
    @Expose
    int placementId;

    @SerializedName(value = "showAfterDownloadsCount")
    @Expose
    int showAfterDownloadsCount;

    @SerializedName(value = "showAfterAppUseTime")
    @Expose
    long showAfterAppUseTime;

    @SerializedName(value = "showAfterAnyOneRequirement")
    @Expose
    boolean showAfterAnyOneRequirement;

    @SerializedName(value = "deltaTop")
    @Expose
    int deltaTop;

    @SerializedName(value = "animateAppearance")
    @Expose
    boolean animateAppearance;

    @SerializedName(value = "refreshAdOnClick")
    @Expose
    boolean refreshAdOnClick;

    @SerializedName(value = "refreshAdAfterTime")
    @Expose
    long refreshAdAfterTime;

    @SerializedName(value = "repeatInFeedAfter")
    @Expose
    int repeatInFeedAfter;

    @SerializedName(value = "nativeAdDisplayTypeForFirstAd")
    @Expose
    int nativeAdDisplayTypeForFirstAd;

    @SerializedName(value = "nativeAdDisplayType")
    @Expose
    int nativeAdDisplayType;

    @SerializedName(value = "placeInEmptyDataset")
    @Expose
    boolean placeInEmptyDataset;

    /**
     * Null when the JSON has no providers key. The getter returns this same list, so changes
     * through it affect this placement.
     */
    @SerializedName(value = "providers")
    @Expose
    List<ProviderConfig> providers;

    public int getPlacementId() {
        return placementId;
    }

    public int getShowAfterDownloadsCount() {
        return showAfterDownloadsCount;
    }

    public long getShowAfterAppUseTime() {
        return showAfterAppUseTime;
    }

    public int getDeltaTop() {
        return deltaTop;
    }

    public int getRepeatInFeedAfter() {
        return repeatInFeedAfter;
    }

    public boolean isRefreshAdOnClick() {
        return refreshAdOnClick;
    }

    public boolean isAnimateAppearance() {
        return animateAppearance;
    }

    public long getRefreshAdAfterTime() {
        return refreshAdAfterTime;
    }

    public int getNativeAdDisplayTypeForFirstAd() {
        return nativeAdDisplayTypeForFirstAd;
    }

    public int getNativeAdDisplayType() {
        return nativeAdDisplayType;
    }

    public boolean isPlaceInEmptyDataset() {
        return placeInEmptyDataset;
    }

    /**
     * Returns the shared list, not a copy.
     */
    public List<ProviderConfig> getProviders() {
        return providers;
    }

    public boolean isShowAfterAnyOneRequirement() {
        return showAfterAnyOneRequirement;
    }

    /**
     * Both setters change only this object in memory. They do not touch any cached config.
     */
    @VisibleForTesting
    public void setShowAfterDownloadsCount(int showAfterDownloadsCount) {
        this.showAfterDownloadsCount = showAfterDownloadsCount;
    }

    @VisibleForTesting
    public void setShowAfterAppUseTime(long showAfterAppUseTime) {
        this.showAfterAppUseTime = showAfterAppUseTime;
    }
}
