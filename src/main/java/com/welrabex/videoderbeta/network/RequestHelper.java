/*
 * Runs a request described by a RequestOptions through HttpClient, parses the body with JsonHelper
 * into the caller's type, and keeps raw JSON bodies in CacheHelper under a key made from the
 * request URL; the policy decides whether the network, the cache or both are tried.
 */
package com.welrabex.videoderbeta.network;

import com.welrabex.videoderbeta.cache.CacheHelper;

import java.lang.reflect.Type;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs API requests and parses their {@link ApiResponse}, with the answer cached by URL.
 */
public class RequestHelper {

    /** Network only. */
    public static final int POLICY_NETWORK = 1;
    /** The cached answer only: no network call. */
    public static final int POLICY_CACHE = 2;
    /** The network, else the cached answer. */
    public static final int POLICY_NETWORK_ELSE_CACHE = 4;

    /**
     * Returns the parsed answer, or null when none could be had. With cacheResult a successful
     * network answer is stored, for maxAge milliseconds (-1: no limit).
     */
    public static ApiResponse fetch(RequestOptions options, Type type) {
        // The whole URL, query included, forms the key, so requests that differ only in parameters
        // are cached apart.
        String key = "api_response_" + options.request.url();
        // POLICY_CACHE makes no network call; a missing or unparseable entry gives null.
        if (options.policy == POLICY_CACHE) {
            String cached = CacheHelper.get(true, key, String.class);
            return cached == null ? null : (ApiResponse) JsonHelper.fromJson(cached, type);
        }
        String body = null;
        Response response = HttpClient.execute(options.request);
        if (response != null) {
            try {
                // Only a 2xx answer with a body is read, and the response is closed either way so
                // its connection is released.
                if (response.isSuccessful() && response.body() != null) body = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                response.close();
            }
        }
        ApiResponse parsed = body == null ? null : (ApiResponse) JsonHelper.fromJson(body, type);
        if (parsed != null) {
            // A parsed answer is returned even when its status is false, but only a true status is
            // cached, so a failed answer never replaces a good cached one.
            if (options.cacheResult && parsed.getStatus()) {
                CacheHelper.put(true, key, body, String.class, options.maxAge);
            }
            return parsed;
        }
        // Any policy other than POLICY_NETWORK falls back to the cache when the network call, the
        // read or the parse failed.
        if (options.policy != POLICY_NETWORK) {
            String cached = CacheHelper.get(true, key, String.class);
            if (cached != null) return JsonHelper.fromJson(cached, type);
        }
        return null;
    }

    public static class RequestOptions {
        final Request request;
        final int policy;
        final boolean cacheResult;
        final long maxAge;

        RequestOptions(RequestOptionsBuilder builder) {
            this.request = builder.request;
            this.policy = builder.policy;
            this.cacheResult = builder.cacheResult;
            this.maxAge = builder.maxAge;
        }

        /**
         * Defaults: network only, nothing cached, and maxAge -1 for no expiry.
         */
        public static class RequestOptionsBuilder {
            private final Request request;
            private int policy = POLICY_NETWORK;
            private boolean cacheResult;
            private long maxAge = -1L;

            public RequestOptionsBuilder(Request request) {
                this.request = request;
            }

            public RequestOptionsBuilder policy(int policy) {
                this.policy = policy;
                return this;
            }

            public RequestOptionsBuilder cacheResult(boolean cacheResult) {
                this.cacheResult = cacheResult;
                return this;
            }

            public RequestOptionsBuilder maxAge(long maxAge) {
                this.maxAge = maxAge;
                return this;
            }

            public RequestOptions build() {
                return new RequestOptions(this);
            }
        }
    }
}
