package com.evrolix.hlsdownloader.main;

import android.content.Context;
import android.support.annotation.Nullable;

import okhttp3.OkHttpClient;

/**
 * Entry point of the HLS downloader. init must run once at application start, before any
 * DownloadWorker is started.
 */
public final class HlsDownloader {

    private HlsDownloader() {
    }

    /**
     * A null client makes HttpClientManager build its own.
     */
    public static void init(Context context, @Nullable OkHttpClient client) {
        DownloadWorker.init(context, client);
    }
}
