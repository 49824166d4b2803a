/*
 * Holds the settings for one ad source entry. The constructor sets all thirteen fields, and the
 * class has only getters, so the values never change after construction. BaseAd and SdkAd read
 * slotId to pick how an ad behaves, and priority to tag impression and show records. They read
 * loadTimeout to pick the provider Context, and maxHeight to decide how images load.
 */
package com.norderia.ads.fetch.core.model;

public class AdInfo {

    private int slotId;
    private int priority;
    private String sourceName;
    private int loadTimeout;
    private int maxRetries;
    private String placementKey;
    private int weight;
    private long expireTime;
    private long startTime;
    private long endTime;
    private int minWidth;
    private int minHeight;
    private int maxHeight;

    /**
     * Arguments are stored exactly as passed, with no range or null checks, so sourceName and
     * placementKey can be null.
     */
    public AdInfo(int slotId, int priority, String sourceName, int loadTimeout,
                  int maxRetries, String placementKey, int weight, long expireTime,
                  long startTime, long endTime, int minWidth, int minHeight, int maxHeight){
        this.slotId = slotId;
        this.priority = priority;
        this.sourceName = sourceName;
        this.loadTimeout = loadTimeout;
        this.maxRetries = maxRetries;
        this.placementKey= placementKey;
        this.weight = weight;
        this.expireTime = expireTime;
        this.startTime = startTime;
        this.endTime = endTime;
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
    }

    /**
     * BaseAd resets the shown counter only for slot 2 and treats slot 1 as a single-cell ad, and
     * SdkAd loads a cover image only when this is 1.
     */
    public int getSlotId() {
        return slotId;
    }

    public int getPriority() {
        return priority;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public String getPlacementKey() {
        return placementKey;
    }

    public int getWeight() {
        return weight;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getSourceName() {
        return sourceName;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public int getMinHeight() {
        return minHeight;
    }

    /**
     * SdkAd compares this with 3 to call loadBitmap and with 2 to call loadBitmapAsync; any other
     * value loads no images at all.
     */
    public int getMaxHeight() {
        return maxHeight;
    }

    /**
     * BaseAd.getContext passes this value to DependencyProvider.getProviderContext to get the
     * Context it renders with.
     */
    public int getLoadTimeout() {
        return loadTimeout;
    }

    public long getEndTime() {
        return endTime;
    }
}
