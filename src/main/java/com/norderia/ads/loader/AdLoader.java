package com.norderia.ads.loader;

import android.content.Context;
import android.support.annotation.NonNull;

import com.norderia.ads.loader.adapters.LoadCallback;

/**
 * Starts one ad network's SDK. Each adapter names its SDK id and initialises the SDK in
 * loadAd; init runs that at most once and records when it finished.
 */
public abstract class AdLoader {

    private final int sdkId;
    @NonNull
    private Context context;
    protected String dashboardPlacementId;
    private volatile boolean loaded;
    private boolean loading;
    private volatile long loadTime;

    public AdLoader(int sdkId, @NonNull Context context, String dashboardPlacementId) {
        this.sdkId = sdkId;
        this.context = context;
        this.dashboardPlacementId = dashboardPlacementId;
    }

    /**
     * Initialises the SDK with placementId (the adapter's own id when none is given). Later calls
     * do nothing once a start is running or done.
     */
    public synchronized void init(String placementId, boolean inBackground) {
        if (loaded || loading) {
            return;
        }
        loading = true;
        try {
            loadAd(placementId != null ? placementId : dashboardPlacementId, inBackground, new LoadCallback() {
                @Override
                public void onLoaded() {
                    loadTime = System.currentTimeMillis();
                    loaded = true;
                }
            });
        } catch (RuntimeException e) {
            // A start that throws may be tried again.
            loading = false;
            throw e;
        }
    }

    public abstract void loadAd(String placementId, boolean inBackGround, LoadCallback loadCallback);

    public int getSdkId() {
        return sdkId;
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    public void setContext(@NonNull Context context) {
        this.context = context;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * When the SDK finished starting, 0 before that.
     */
    public long getLoadTime() {
        return loadTime;
    }
}
