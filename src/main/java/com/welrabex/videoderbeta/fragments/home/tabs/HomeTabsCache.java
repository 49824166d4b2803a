/*
 * Stores the home tab list in CacheHelper under one fixed key. A Gson TypeToken is built on each
 * call so the generic List<HomeTab> type is kept for serialization.
 */
package com.welrabex.videoderbeta.fragments.home.tabs;

import android.support.annotation.NonNull;

import com.welrabex.videoderbeta.cache.CacheHelper;
import com.welrabex.videoderbeta.fragments.home.model.HomeTab;
import com.google.gson.reflect.TypeToken;

import minelio.norderia.com.internal.libs.response.AsyncOperation.ResponseCallback;

import java.lang.reflect.Type;
import java.util.List;

public class HomeTabsCache {

    public void loadTabs(@NonNull final LoadCallback callback) {
        Type type = new TypeToken<List<HomeTab>>() {
        }.getType();
        CacheHelper.getAsync(false, "home_tabs_order_cache_key", type, new ResponseCallback<List<HomeTab>>() {
            @Override
            public void onResponse(List<HomeTab> response) {
                // A null entry and an empty list both go to onEmpty, so onLoaded only ever
                // receives a non-empty list.
                if (response != null && response.size() > 0) {
                    callback.onLoaded(response);
                } else {
                    callback.onEmpty();
                }
            }
        });
    }

    public void saveTabs(List<HomeTab> tabs) {
        Type type = new TypeToken<List<HomeTab>>() {
        }.getType();
        // Uses the same key and type token as loadTabs.
        CacheHelper.putForever(false, "home_tabs_order_cache_key", tabs, type);
    }

    public void clearTabs() {
        CacheHelper.containsAsync(false, "home_tabs_order_cache_key", new ResponseCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
            }
        });
    }

    /**
     * Exactly one of these methods is called for each loadTabs response.
     */
    public interface LoadCallback {
        void onEmpty();

        void onLoaded(List<HomeTab> tabs);
    }
}
