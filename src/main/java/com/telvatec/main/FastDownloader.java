package com.telvatec.main;

import android.content.Context;
import android.support.annotation.Nullable;

import okhttp3.OkHttpClient;

/**
 * Entry point of the chunked downloader. init must run once at application start, before any
 * DownloadTask is started.
 */
public final class FastDownloader {

    private FastDownloader() {
    }

    /**
     * A null client makes HttpClientManager build its own.
     */
    public static void init(Context context, @Nullable OkHttpClient client) {
        DownloadTask.init(context, client);
    }
}
