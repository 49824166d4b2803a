/*
 * Holds one server configuration for an ad placement. It covers refresh, delay and retry settings,
 * display flags, labels, the banner and native view configs, optional URL patterns and the AdInfo
 * entries it carries. Every value is set once by the constructor, and the class has no setters.
 * Arrays and the ads list are stored and returned by reference, so a caller that changes sizes,
 * weights or ads changes this object too. BaseAd reads the timeout for visibility and the adView
 * ids for its view, and SdkAd reads the label for image assets.
 */
package com.norderia.ads.fetch.core.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norderia.ads.fetch.core.model.view.banner.BannerViewConfig;
import com.norderia.ads.fetch.core.model.view.nativead2.NativeAdIds;

import java.util.List;

public class AdResponse {

    private int requestId;
    private long cacheTtl;
    private int[] sizes;
    private int minRefresh;
    private int maxRefresh;
    private boolean enabled;
    private int retryCount;
    private int maxRetryCount;
    private boolean autoRefresh;
    private boolean clickable;
    private int minDelay;
    private int maxDelay;
    private boolean preload;
    private long loadDelay;
    /**
     * The weights array may be ragged, since nothing checks the row lengths, and the same array
     * object is kept and returned.
     */
    private float[][] weights;
    private float ratio;
    /**
     * BaseAd.applyVisibility reads this value in milliseconds. Above zero, the primary view is
     * made visible, blocks touches, and a ViewHider is posted after this delay. Zero or less sets
     * the view to GONE at once.
     */
    private long timeout;
    private boolean debug;
    private long lastUpdate;
    private @NonNull String label;
    private @NonNull String subtitle;
    private @NonNull
    BannerViewConfig bannerView;
    /**
     * SdkAd.createView builds its NativeAdView2 from these ids, so every SDK ad created from this
     * response shares them.
     */
    private @NonNull
    NativeAdIds adView;
    private boolean visible;
    private long startTime;
    private boolean closeable;
    private long expireAt;
    private int layoutId;
    /**
     * Unlike the view configs, patterns may be null, so callers of getPatterns must check for null
     * before use.
     */
    private @Nullable
    UrlPatterns patterns;

    private @NonNull
    List<AdInfo> ads;

    public AdResponse(int requestId, long cacheTtl, int[] sizes, int minRefresh,
                      int maxRefresh, boolean enabled, int maxRetries, int retryCount,
                      boolean autoRefresh, boolean clickable,  int minDelay, int maxDelay,
                      boolean preload, long loadDelay, float[][] weights,
                      float ratio, long timeout, boolean debug, long lastUpdate,
                      @NonNull String label, @NonNull String subtitle, @NonNull BannerViewConfig bannerView,
                      @NonNull NativeAdIds adView, boolean visible, long startTime,  int layoutId,
                      long expireAt, boolean closeable, @Nullable UrlPatterns patterns, @NonNull List<AdInfo> ads) {
        this.requestId = requestId;
        this.cacheTtl = cacheTtl;
        this.sizes = sizes;
        this.minRefresh = minRefresh;
        this.maxRefresh = maxRefresh;
        this.enabled = enabled;
        this.retryCount = retryCount;
        this.maxRetryCount = maxRetries;
        this.autoRefresh = autoRefresh;
        this.clickable = clickable;
        this.minDelay = minDelay;
        this.maxDelay = maxDelay;
        this.preload = preload;
        this.loadDelay = loadDelay;

        // The weights array is stored by reference, so a caller that changes the array later also
        // changes what getWeights returns.
        this.weights = weights;

        this.ratio = ratio;
        this.timeout = timeout;
        this.debug = debug;
        this.lastUpdate = lastUpdate;

        this.label = label;
        this.subtitle = subtitle;
        this.bannerView = bannerView;
        this.adView = adView;
        this.visible = visible;
        this.startTime = startTime;
        this.closeable = closeable;
        this.expireAt = expireAt;

        this.layoutId = layoutId;

        this.patterns = patterns;
        // The ads list is kept as the same object, so the order of entries is whatever the caller
        // built.
        this.ads = ads;
    }

    public @NonNull BannerViewConfig getBannerView() {
        return bannerView;
    }

    public @NonNull NativeAdIds getAdView() {
        return adView;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public @NonNull
    String getLabel() {
        return label;
    }

    public @NonNull
    String getSubtitle() {
        return subtitle;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getRequestId() {
        return requestId;
    }

    /**
     * This returns the stored array itself, so writing to it changes this response.
     */
    public int[] getSizes() {
        return sizes;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getCacheTtl() {
        return cacheTtl;
    }

    public boolean isPreload() {
        return preload;
    }

    public long getTimeout() {
        return timeout;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public int getMinRefresh() {
        return minRefresh;
    }

    public int getMaxRefresh() {
        return maxRefresh;
    }

    public @Nullable
    UrlPatterns getPatterns() {
        return patterns;
    }

    /**
     * This returns the internal two-dimensional array, so changes to any row are visible to every
     * holder of this response.
     */
    public float[][] getWeights() {
        return weights;
    }

    public float getRatio() {
            return ratio;
    }

    public boolean isDebug() {
        return debug;
    }

    public @NonNull
    List<AdInfo> getAds() {
        return ads;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    public boolean isClickable() {
        return clickable;
    }

    public int getMaxDelay() {
        return maxDelay;
    }

    public int getMinDelay() {
        return minDelay;
    }

    public long getLoadDelay() {
        return loadDelay;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public long getExpireAt() {
        return expireAt;
    }

    public boolean isCloseable() {
        return closeable;
    }
}
