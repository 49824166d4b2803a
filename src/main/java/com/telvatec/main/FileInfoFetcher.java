/*
 * Learns the total size and range support of a download URL with a GET request that skips caching.
 * It writes Content-Length, or −1 when absent, into the total size, and whether Accept-Ranges
 * equals "bytes" into the paused flag. The run method makes up to three attempts and sends Range:
 * bytes=0- only on the first. It calls onSuccess after the first attempt that succeeds while not
 * cancelled, or onError with the last IOException after the third failure.
 */
package com.telvatec.main;

import android.support.annotation.NonNull;
import android.util.Pair;

import common.log.Logger;
import com.telvatec.model.DownloadTask;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.Response;

public class FileInfoFetcher implements Runnable {

    private final DownloadTask downloadInfo;
    private FetchCallback callback;
    /**
     * Volatile so run sees a cancel made on another thread; a cancel stops the loop without any
     * callback.
     */
    private volatile boolean cancelled;


    public FileInfoFetcher(@NonNull DownloadTask downloadInfo, @NonNull FetchCallback callback) {
        this.downloadInfo = downloadInfo;
        this.cancelled = false;
        this.callback = callback;
    }

    public synchronized void cancel() {
        this.cancelled = true;
    }

    /**
     * Fetch content length and ranges header.
     * Each request is retried at most twice in case of connection errors.
     */
    @Override
    public void run() {
        IOException exception = null;
        final int maxAttempts = 3;
        int attempts = 0;

        while (attempts < maxAttempts) {
            attempts++;

            try {
                // Range header is sent only on the first attempt
                requestFileInfo(attempts == 1);

                // A request that succeeds after cancel falls through to the cancelled check and
                // returns silently.
                if (!cancelled) {
                    callback.onSuccess();
                    return;
                }

            } catch (IOException e) {
                Logger.log(e);
                exception = e;
            }
            // exit if the task is cancelled
            if (cancelled) {
                return;
            }
            // report error if failed too many times
            if (attempts >= maxAttempts) {
                callback.onError(exception);
            }
        }
    }

    private void requestFileInfo(boolean withRanges) throws IOException {
        Response res = null;
        try {
            Request.Builder requestBuilder = new Request.Builder().url(downloadInfo.getUrl()).cacheControl(
                    new CacheControl.Builder().noStore().build()).get();

            if (withRanges) {
                requestBuilder.header("Range", "bytes=0-");
            }

            if (downloadInfo.getHeaders() != null) {
                for (int i = 0; i < downloadInfo.getHeaders().size(); i++) {
                    // Each entry is cast to a Pair of strings and applied with header(), which
                    // replaces any earlier header of the same name, including Range.
                    requestBuilder.header((String) ((Pair) downloadInfo.getHeaders().get(i)).first,
                            (String) ((Pair) downloadInfo.getHeaders().get(i)).second);
                }
            }

            res = HttpClientManager.execute(requestBuilder.build());

            // Non-2xx responses become IOExceptions, so they are retried like connection errors.
            if (res == null || !res.isSuccessful()) {
                throw new IOException(String.format("Response null or unsuccessful while evaluating FileNetworkInfo on %s", downloadInfo.getUrl()));
            }

            if (!cancelled) {
                // A non-numeric Content-Length throws NumberFormatException, which this class does
                // not catch.
                long contentLength = Long.parseLong(res.header("Content-Length", "-1"));
                boolean resumeIsSupported = res.header("Accept-Ranges", "").equals("bytes");

                downloadInfo.setTotalSize(contentLength);
                downloadInfo.setPaused(resumeIsSupported); // ranges are supported
            }
        } finally {
            if (res != null) {
                try {
                    res.close();
                } catch (Exception ignored) {
                }
            }
        }
    }


    public interface FetchCallback {

        void onSuccess();

        void onError(Throwable error);
    }

}
