/*
 * Keeps the single OkHttpClient used for downloads. init builds it once, and getClient hands it
 * out but throws until init has run.
 */
package com.evrolix.hlsdownloader.main;

import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class HttpClientManager {
    private static OkHttpClient client;

    public static void init(@Nullable OkHttpClient suppliedClient) {
        if (client == null) {
            OkHttpClient.Builder builder;
            if (suppliedClient == null) {
                builder = new OkHttpClient.Builder();
            } else {
                // A supplied client keeps its own settings, except that the timeout, retry and
                // cache settings below replace its values.
                builder = suppliedClient.newBuilder();
            }
            builder.connectTimeout(60*1000, TimeUnit.MILLISECONDS);
            builder.readTimeout(60*1000, TimeUnit.MILLISECONDS);
            builder.retryOnConnectionFailure(true);

            // Turns off the HTTP response cache.
            builder.cache(null);

            client = builder.build();
        }
    }

    public static OkHttpClient getClient() {

        if (client == null) {
            throw new IllegalStateException("HttpClientManager must be init at app startup before being used");
        }
        return client;
    }


    /**
     * Runs the call synchronously on the calling thread, and the caller must close the returned
     * Response.
     */
    public static Response execute(Request request) throws IOException {
        return getClient().newCall(request).execute();
    }
}
