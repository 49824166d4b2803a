/*
 * Describes one ad provider inside a placement: ids for the provider and its SDK, the SDK's
 * placement id and name, the ad type, durations for fetch timeout, first request delay and CPA
 * rate checks, campaign and caching codes, an impression cap and banner layout codes. Values come
 * from JSON as given, and nothing here checks their ranges. Package-private fields and two
 * VisibleForTesting setters let tests override the timeout and campaign type.
 */
package com.welrabex.videoderbeta.appinit.config.remote;

import android.support.annotation.VisibleForTesting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProviderConfig {
    /**
     * An int id kept separate from sdkId. Both are copied straight from the JSON.
     */
    @SerializedName(value = "providerId")
    @Expose
    int providerId;

    /**
     * Kept as a String rather than a number, so ids with letters or leading zeros keep their exact
     * text.
     */
    @SerializedName (value = "sdkPlacementId")
    @Expose
    String sdkPlacementId;

    @SerializedName (value = "sdkPlacementName")
    @Expose
    String sdkPlacementName;

    @SerializedName (value = "sdkId")
    @Expose
    int sdkId;

    @SerializedName (value = "adType")
    @Expose
    int adType;

    /**
     * Stored as a long like the other durations here. It is zero when the key is absent.
     */
    @SerializedName (value = "adFetchTimeout")
    @Expose
    long adFetchTimeout;

    @SerializedName (value = "initRequestMinDelay")
    @Expose
    long initRequestMinDelay;

    @SerializedName (value = "campaignType")
    @Expose
    int campaignType;

    @SerializedName (value = "timeForCPARateCheck")
    @Expose
    long timeForCPARateCheck;

    @SerializedName (value = "assetsCachingPolicy")
    @Expose
    int assetsCachingPolicy;

    @SerializedName (value = "maxImpressionsForCPA")
    @Expose
    int maxImpressionsForCPA;

    @SerializedName (value = "bannerAdDisplayType")
    @Expose
    int bannerAdDisplayType;

    @SerializedName (value = "bannerAdPlacementLocation")
    @Expose
    int bannerAdPlacementLocation;


    public int getProviderId() {
        return providerId;
    }

    public String getSdkPlacementId() {
        return sdkPlacementId;
    }

    public String getSdkPlacementName() {
        return sdkPlacementName;
    }

    public int getAdType() {
        return adType;
    }

    public long getAdFetchTimeout() {
        return adFetchTimeout;
    }

    @VisibleForTesting
    public void setAdFetchTimeout(long adFetchTimeout) {
        this.adFetchTimeout = adFetchTimeout;
    }

    public int getCampaignType() {
        return campaignType;
    }

    @VisibleForTesting
    public void setCampaignType(int campaignType) {
        this.campaignType = campaignType;
    }

    public long getTimeForCPARateCheck() {
        return timeForCPARateCheck;
    }

    public int getAssetsCachingPolicy() {
        return assetsCachingPolicy;
    }

    public int getMaxImpressionsForCPA() {
        return maxImpressionsForCPA;
    }

    public int getBannerAdDisplayType() {
        return bannerAdDisplayType;
    }

    public int getBannerAdPlacementLocation() {
        return bannerAdPlacementLocation;
    }

    public long getInitRequestMinDelay() {
        return initRequestMinDelay;
    }

    public int getSdkId() {
        return sdkId;
    }
}
