/*
 * Stores objects in a key-value CacheStore as JSON text and reads them back, choosing between two
 * stores through the isPermanent flag on every call. Writes serialise through JsonHelper (toJson,
 * or toJsonPlain for the "raw" variants), wrap the text in a CachedItem with an expiry and insert
 * it, either synchronously or with a callback. Reads take the item's text and deserialise it with
 * the matching JsonHelper method, so a value written raw should be read back with getRawAsync.
 * Each call builds a new CacheStore, so no state is held in this class.
 */
package com.welrabex.videoderbeta.cache;

import android.support.annotation.NonNull;

import com.welrabex.videoderbeta.network.JsonHelper;

import minelio.norderia.com.internal.libs.cacher.CacheStore;
import minelio.norderia.com.internal.libs.cacher.CachedItem;
import minelio.norderia.com.internal.libs.response.AsyncOperation;

import java.lang.reflect.Type;

public class CacheHelper {

    /**
     * A null object, or a null result from serialisation, skips the insert entirely, so the
     * callback is never called in those cases.
     */
    public static <T> void putWithCallback(boolean isPermanent, final String key, final T object, @NonNull final Type type,
                                           long expiry, AsyncOperation.ResponseCallback<Boolean> callback) {
        if (object != null) {
            String json = JsonHelper.toJson(object, type);
            if (json != null) {
                CachedItem cachedItem = new CachedItem(key, json, expiry);
                CacheStore cacheStore = new CacheStore(isPermanent);
                cacheStore.insertAsync(cachedItem, callback);
            }
        }
    }

    /**
     * Same as putWithCallback but serialises with toJsonPlain; read the value back with
     * getRawAsync, which uses fromJsonPlain.
     */
    public static <T> void putRawWithCallback(boolean isPermanent, final String key, final T object, @NonNull final Type type,
                                              long expiry, AsyncOperation.ResponseCallback<Boolean> callback) {
        if (object != null) {
            String json = JsonHelper.toJsonPlain(object, type);
            if (json != null) {
                CachedItem cachedItem = new CachedItem(key, json, expiry);
                CacheStore cacheStore = new CacheStore(isPermanent);
                cacheStore.insertAsync(cachedItem, callback);
            }
        }
    }

    /**
     * Synchronous insert with no callback; as with the other writers, a null object or a null JSON
     * string writes nothing.
     */
    public static <T> void put(boolean isPermanent, final String key, final T object, @NonNull final Type type, long expiry) {
        if (object != null) {
            String json = JsonHelper.toJson(object, type);
            if (json != null) {
                CachedItem cachedItem = new CachedItem(key, json, expiry);
                CacheStore cacheStore = new CacheStore(isPermanent);
                cacheStore.insert(cachedItem);
            }
        }
    }

    public static <T> void putWithDefaultExpiry(boolean isPermanent, final String key, final T object,
                                                @NonNull final Type type, AsyncOperation.ResponseCallback<Boolean> callback) {
        // Passes -1 as the expiry, the same value putForever uses.
        putWithCallback(isPermanent, key, object, type, -1, callback);
    }

    public static <T> void putRawWithDefaultExpiry(boolean isPermanent, final String key, final T object,
                                                   @NonNull final Type type, AsyncOperation.ResponseCallback<Boolean> callback) {
        putRawWithCallback(isPermanent, key, object, type, -1, callback);
    }

    public static <T> void putForever(boolean isPermanent, final String key, final T object,
                                      @NonNull final Type type) {
        put(isPermanent, key, object, type, -1);
    }

    /**
     * Returns null when the key has no item; otherwise the stored text is deserialised into the
     * requested type.
     */
    public static <T> T get(boolean isPermanent, String key, Type type) {
        CacheStore cacheStore = new CacheStore(isPermanent);
        CachedItem cachedItem = cacheStore.getItem(key);
        return cachedItem != null ? JsonHelper.fromJson(cachedItem.getBlobAsString(), type) : null;
    }

    public static <T> void getAsync(boolean isPermanent, String key, final Type type, final AsyncOperation.ResponseCallback<T> callback) {
        CacheStore cacheStore = new CacheStore(isPermanent);
        // The raw callback receives the looked-up item, which is cast to CachedItem and converted
        // before the typed callback is invoked.
        cacheStore.getItemAsync(key, new AsyncOperation.ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                handleItem((CachedItem) response);
            }

            public void handleItem(CachedItem cachedItem) {
                if (cachedItem != null) {
                    T object = JsonHelper.fromJson(cachedItem.getBlobAsString(), type);
                    callback.onResponse(object);
                } else {
                    // A missing item is reported as a null response rather than skipped, so
                    // callers always get a response.
                    callback.onResponse(null);
                }
            }
        });
    }

    public static <T> void getRawAsync(boolean isPermanent, String key, final Type type, final AsyncOperation.ResponseCallback<T> callback) {
        CacheStore cacheStore = new CacheStore(isPermanent);
        cacheStore.getItemAsync(key, new AsyncOperation.ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                handleItem((CachedItem) response);
            }

            public void handleItem(CachedItem cachedItem) {
                if (cachedItem != null) {
                    // Uses fromJsonPlain to mirror the toJsonPlain used by the raw writers.
                    T object = JsonHelper.fromJsonPlain(cachedItem.getBlobAsString(), type);
                    callback.onResponse(object);
                } else {
                    callback.onResponse(null);
                }
            }
        });
    }

    public static boolean contains(boolean isPermanent, final String key) {
        CacheStore cacheStore = new CacheStore(isPermanent);
        return cacheStore.remove(key);
    }

    public static boolean remove(boolean isPermanent, String key) {
        return new CacheStore(isPermanent).remove(key);
    }

    public static void containsAsync(final boolean isPermanent, final String key, AsyncOperation.ResponseCallback<Boolean> callback) {
        // Runs its work through AsyncOperation's runInBackground and delivers the Boolean to the
        // callback.
        new AsyncOperation<String, Boolean>(null, key, callback) {
            @Override
            protected Boolean runInBackground() {
                return checkContains();
            }

            protected Boolean checkContains() {
                return contains(isPermanent, key);
            }
        }.execute();
    }

    public static boolean clearAll(boolean isPermanent) {
        CacheStore cacheStore = new CacheStore(isPermanent);
        // Clears only the store chosen by isPermanent and returns the store's result.
        return cacheStore.clear();
    }
}
