/*
 * Loads, saves and clears the cached push banner through ThreadedTask so the callers never touch
 * PushBannerCache directly. Every path applies expiry: loading returns null for an expired banner,
 * saving an expired or null banner clears the cache instead, and saveFromMap re-reads after saving
 * to drop a banner that did not survive. Results reach callers through PushBannerCallback or
 * AsyncOperation.ResponseCallback, and listeners hear of changes through the cache's calls to
 * PushBannerNotifier.
 */
package com.welrabex.videoderbeta.utils.pushbanner;

import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.fragments.home.feed.cards.PushBannerViewHolder;
import com.welrabex.videoderbeta.utils.pushbanner.model.PushBanner;

import minelio.norderia.com.internal.libs.response.AsyncOperation;
import minelio.norderia.com.internal.libs.response.ThreadedTask;

import java.util.Map;

public class PushBannerManager {

    /**
     * The callback receives null when no unexpired banner is cached.
     */
    public void loadBanner(final PushBannerCallback callback) {
        ThreadedTask<Void, PushBanner> loadThreadedTask = new ThreadedTask<Void, PushBanner>(null) {
            @Override
            protected PushBanner compute() {
                return fetchBanner();
            }

            protected PushBanner fetchBanner() {
                return getCachedBanner();
            }

        };

        loadThreadedTask.setCallback(new AsyncOperation.ResponseCallback<PushBanner>() {
            @Override
            public void onResponse(PushBanner response) {
                deliver(response);
            }

            public void deliver(PushBanner response) {
                callback.onResult(response);
            }
        });

        loadThreadedTask.start();
    }

    public void clearCache(final AsyncOperation.ResponseCallback<Void> responseCallback) {
        ThreadedTask<Void, Void> unsetThreadedTask = new ThreadedTask<Void, Void>(null) {
            @Override
            protected Void compute() {
                return clearInBackground();
            }

            protected Void clearInBackground() {
                new PushBannerCache().clear();

                return null;
            }


        };
        unsetThreadedTask.setCallback(responseCallback);
        unsetThreadedTask.start();
    }

    /**
     * A null or expired banner is never stored; the cache is cleared instead and the given
     * callback is not invoked.
     */
    public void saveBanner(final PushBanner banner, final AsyncOperation.ResponseCallback<Void> responseCallback) {
        if (banner != null && !banner.isExpired()) {
            ThreadedTask<Void, Void> setThreadedTask = new ThreadedTask<Void, Void>(null) {
                @Override
                protected Void compute() {
                    return saveInBackground();
                }

                protected Void saveInBackground() {
                    new PushBannerCache().save(banner);
                    return null;
                }

            };

            setThreadedTask.setCallback(responseCallback);
            setThreadedTask.start();
        } else {
            clearCache(null);
        }

    }

    /**
     * The expiry test repeats the one in PushBannerCache.getBanner, so a banner that expires
     * between the two checks still yields null.
     */
    private PushBanner getCachedBanner() {
        PushBanner banner = new PushBannerCache().getBanner();
        if (banner != null && !banner.isExpired()) {
            return banner;
        }
        return null;
    }


    /**
     * Builds a banner from push message data. If it has already expired, only the view holder's
     * static lastBannerState is reset and the cache is left as is.
     */
    public void saveFromMap(Map<String, String> data) {
        PushBanner banner = new PushBanner(data);
        if (!banner.isExpired()) {
            saveBanner(banner, new AsyncOperation.ResponseCallback<Void>() {
                @Override
                public void onResponse(Void response) {
                    onSaved(response);
                }

                // Re-reads after the save and clears the entry if it is missing or already
                // expired, so no stale banner stays stored.
                public void onSaved(Void v) {
                    PushBanner banner = new PushBannerCache().getBanner();
                    if (banner == null || banner.isExpired()) {
                        new PushBannerCache().clear();
                    }
                }


            });
        } else {
            PushBannerViewHolder.lastBannerState = null;
        }
    }


    public interface PushBannerCallback {
        void onResult(@Nullable PushBanner pushBanner);
    }

}
