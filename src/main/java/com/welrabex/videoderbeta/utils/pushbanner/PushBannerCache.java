/*
 * Persists at most one push banner as JSON under a single cache key and tells PushBannerNotifier
 * whenever the stored banner changes. getBanner rebuilds the banner from the stored JSON and
 * clears the entry if it has expired. save replaces any earlier entry, and clear removes it. clear
 * signals listeners with null and save signals them with the new banner.
 */
package com.welrabex.videoderbeta.utils.pushbanner;

import com.welrabex.videoderbeta.utils.pushbanner.model.PushBanner;
import com.crashlytics.android.Crashlytics;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.libs.cacher.CacheStore;
import minelio.norderia.com.internal.libs.cacher.CachedItem;

import org.json.JSONException;
import org.json.JSONObject;

class PushBannerCache {

    /**
     * Returns null when nothing is stored, the JSON cannot be parsed, the banner cannot be built,
     * or it has expired. An expired banner is also removed, which notifies listeners with null.
     */
    public PushBanner getBanner() {
        CacheStore cacheStore = new CacheStore();
        CachedItem cachedItem = cacheStore.getItem("cache_key_home_push_banner");
        if (cachedItem != null) {
            JSONObject json = AppUtils.JsonUtils.parseJsonObject(cachedItem.getBlobAsString());
            if (json != null) {
                try {
                    PushBanner banner = new PushBanner(json);

                    if (!banner.isExpired()) {
                        return banner;
                    } else {
                        clear();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }

        }
        return null;
    }

    public void clear() {
        CacheStore cacheStore = new CacheStore();
        cacheStore.remove("cache_key_home_push_banner");
        PushBannerNotifier.getInstance().notifyListeners(null);

    }

    /**
     * The old entry is removed before the insert so only one banner is kept. If writing the JSON
     * fails, nothing is inserted and listeners are not notified.
     */
    public void save(PushBanner banner) {
        try {
            CacheStore cacheStore = new CacheStore(false);
            cacheStore.remove("cache_key_home_push_banner");
            JSONObject json = new JSONObject();
            banner.writeToJson(json);
            CachedItem cachedItem = new CachedItem("cache_key_home_push_banner", json.toString());
            cacheStore.insert(cachedItem);

            PushBannerNotifier.getInstance().notifyListeners(banner);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
