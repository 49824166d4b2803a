package com.welrabex.videoderbeta.network;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's shared OkHttp clients. Every execute method runs the call on the calling thread and
 * returns null when it fails with an IOException.
 */
public class HttpClient {

    private static OkHttpClient client;
    private static OkHttpClient secureClient;

    /** Builds the clients, with a 10 MB response cache in the app's cache folder. */
    public static synchronized void initialize(Context context) {
        client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .cache(new Cache(new File(context.getCacheDir(), "http"), 10L * 1024 * 1024))
                .build();
        secureClient = null;
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /** A client whose TLS connections must present the pinned server key. */
    private static synchronized OkHttpClient secureClient() throws Exception {
        if (secureClient == null) {
            PinnedCertTrustManager trustManager = new PinnedCertTrustManager();
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            secureClient = client().newBuilder().sslSocketFactory(sslContext.getSocketFactory(), trustManager).build();
        }
        return secureClient;
    }

    private static Response run(OkHttpClient httpClient, Request request) {
        try {
            return httpClient.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Response execute(Request request) {
        return run(client(), request);
    }

    public static Response execute(Request request, boolean followRedirects) {
        return run(client().newBuilder().followRedirects(followRedirects).followSslRedirects(followRedirects).build(), request);
    }

    /** For file downloads: no read time limit. */
    public static Response executeWithoutReadTimeout(Request request) {
        return run(client().newBuilder().readTimeout(0, TimeUnit.MILLISECONDS).build(), request);
    }

    /** Through the pinned-key client; null when the call or the key check fails. */
    public static Response executeSecure(Request request, boolean followRedirects) {
        try {
            return run(secureClient().newBuilder().followRedirects(followRedirects).followSslRedirects(followRedirects).build(), request);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
