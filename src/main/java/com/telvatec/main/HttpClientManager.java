package com.telvatec.main;

import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Wrapper of OkHttp client
 */
class HttpClientManager {

    private static OkHttpClient client;

    /**
     * Only the first call has effect; later calls are ignored, even if they pass another client.
     * The 60 s timeouts, retry on failure and disabled cache override the external client's
     * settings.
     */
    public static void init(@Nullable OkHttpClient externalClient) {
        if (client == null) {
            OkHttpClient.Builder clientBuilder;
            if (externalClient == null) {
                // use internal client
                clientBuilder = new OkHttpClient.Builder();
            } else {
                // derive from the external client's configuration
                clientBuilder = externalClient.newBuilder();
            }
            // some of these params are overwritten
            clientBuilder.connectTimeout(60 * 1000, TimeUnit.MILLISECONDS);
            clientBuilder.readTimeout(60 * 1000, TimeUnit.MILLISECONDS);
            clientBuilder.retryOnConnectionFailure(true);
            // disable caching
            clientBuilder.cache(null);

            client = clientBuilder.build();
        }
    }

    public static OkHttpClient getClient() {
        if (client == null) {
            throw new IllegalStateException("HttpClientManager must be init at app startup before being used");
        }
        return client;
    }

    /**
     * Execute a network request and return its response
     *
     * @return response
     */
    public static Response execute(Request request) throws IOException {
        // Blocks the calling thread. The caller must close the response.
        return getClient().newCall(request).execute();
    }

}
