package com.norderia.ads.fetch.core.impl;

import android.content.Context;
import android.support.annotation.NonNull;

import com.norderia.ads.fetch.core.FetchError;
import com.norderia.ads.fetch.core.FetchResult;
import com.norderia.ads.fetch.core.model.AdInfo;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.other.DependencyProvider;
import com.norderia.ads.other.ElapsedTimer;
import com.norderia.ads.other.InternalUtils;
import com.norderia.ads.loader.AdLoader;

/**
 * Base for one ad fetch. Off the main thread, execute() blocks its caller until a subclass callback
 * stores a result or the timer runs out; on the main thread it returns once loadAds() has run.
 * Callbacks bracket setResult with beginLoad() and endLoad().
 */
public abstract class BaseAdFetch {

    protected AdResponse request;
    protected AdInfo config;

    protected volatile FetchResult result;

    protected ElapsedTimer timer;

    private volatile boolean finished;

    private volatile boolean busy;

    /**
     * The timer starts from config.getStartTime(), and that value bounds every wait in execute().
     */
    public BaseAdFetch(AdResponse request, AdInfo config) {
        this.request = request;
        this.config = config;
        timer = new ElapsedTimer(config.getStartTime());
    }

    /**
     * The context is looked up with config.getLoadTimeout(), the same value used to pick the
     * provider loader.
     */
    @NonNull
    protected Context getContext() {
        return DependencyProvider.getInstance().getProviderContext(config.getLoadTimeout());
    }

    /**
     * Error codes: -98 means preloading or loading threw, and -97 means no result arrived before
     * the timer ran out (on the main thread, before loadAds() returned).
     */
    public FetchResult execute() {
        timer.start();
        if(InternalUtils.isMainThread()) {
            try {
                // On the main thread, preload and load run inline, with no cache wait and no
                // interval wait.
                preloadCache();
                loadAds();
            } catch (Exception e) {
                e.printStackTrace();
                result = new FetchResult(new FetchError(e.getMessage(), -98));
            }
        } else {
            // Off the main thread: SDK calls are posted to the main handler while this thread waits.
            System.currentTimeMillis();
            DependencyProvider.getInstance().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        preloadCache();
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = new FetchResult(new FetchError(e.getMessage(), -98));
                    }
                }
            });

            // Starting loadAds() before the loader reports isLoaded() could request ads from a
            // provider that is not initialised yet. The timer bounds this wait.
            waitForCache();

            System.currentTimeMillis();

            // Runs after the cache wait so the interval check sees the loader's recorded load
            // time.
            waitForMinInterval();

            DependencyProvider.getInstance().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadAds();
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = new FetchResult(new FetchError(e.getMessage(), -98));
                    }
                }
            });
        }
        awaitResult();
        // Marks the fetch done even when the result is the timeout error from awaitResult().
        finished = true;
        return result;
    }

    // Sleeps until the configured interval since the provider's load time has passed, extending the timer accordingly.
    private void waitForMinInterval() {
        if(!InternalUtils.isMainThread()) {
            long loadTimeMillis = DependencyProvider.getInstance().providerRegistry.getLoader(config.getLoadTimeout()).getLoadTime();
            long minInterval = config.getEndTime();
            // A load time or interval of zero or less disables the wait.
            if(loadTimeMillis > 0 && minInterval > 0) {
                long elapsed = System.currentTimeMillis() - loadTimeMillis;
                long remaining = minInterval - elapsed;
                if(remaining > 0) {
                    try {
                        if(!timer.hasElapsed()) {
                            // The timer is extended before sleeping so the wait does not use up
                            // the fetch's own time. Example: loaded at 10000, now 10300, interval
                            // 1000 gives elapsed 300, remaining 700, so the duration grows by 700.
                            timer.setDuration(timer.getDuration() + remaining);
                            Thread.sleep(remaining);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    protected void setResult(FetchResult result) {
        this.result = result;
    }

    private void waitForCache() {
        AdLoader loader = DependencyProvider.getInstance().providerRegistry.getLoader(config.getLoadTimeout());

        // Polls every 50 ms, so readiness is noticed up to about 50 ms late.
        while (!timer.hasElapsed() && !loader.isLoaded()) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // Polls until a callback is no longer in progress and a result exists, or the timer runs out.
    private void awaitResult() {
        // While busy is set, the loop keeps waiting even after the timer has elapsed, so a
        // callback that is halfway through is not cut off. finished alone also ends the wait, even
        // with no result. The main thread does not wait: callbacks posted to it could not run.
        while (!InternalUtils.isMainThread() && (busy || (!timer.hasElapsed() && result == null && !finished))) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Any path that ends without a result, including a callback that never fires, becomes the
        // -97 timeout.
        if(result == null) {
            result = new FetchResult(new FetchError("timed out", -97));
        }
    }

    protected abstract void loadAds();

    /**
     * Must be called before setResult so awaitResult() cannot give up between the timer check and
     * the write.
     */
    protected void beginLoad() {
        busy = true;
    }

    /**
     * Also sets finished, so awaitResult() returns at once instead of waiting for the timer.
     */
    protected void endLoad() {
        busy = false;
        finished = true;
    }

    private void preloadCache() {
        DependencyProvider.getInstance().providerRegistry.prefetch(config.getLoadTimeout(), config.getPlacementKey(), request.isDebug());
    }
}
