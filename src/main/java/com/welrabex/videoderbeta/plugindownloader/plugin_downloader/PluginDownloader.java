/*
 * Downloads the plugin file described by a PluginPacket into the app's internal plugin temp
 * directory on a background thread, and reports to a listener on the main thread. start() stores
 * the listener and packet and launches a DownloadThread. That thread checks connectivity, then
 * calls download() with the primary URL and, if that reports a retryable failure, once more with
 * the fallback URL. download() resumes a partial plain file with an HTTP Range header, restarts
 * gzipped files from zero, and updates packet.downloadedSize and packet.status as it goes.
 * cancel() sets a volatile flag that the copy loop checks between chunks, and every event reaches
 * the listener through postEvent().
 */
package com.welrabex.videoderbeta.plugindownloader.plugin_downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welrabex.videoderbeta.network.HttpClient;
import com.welrabex.videoderbeta.utils.Logger;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.crashlytics.android.Crashlytics;
import minelio.norderia.com.internal.AppUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

import android_file.io.LocalFile;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class PluginDownloader {

    /**
     * Shared between the download thread, which updates its sizes and status, and listeners, which
     * read them during callbacks.
     */
    public PluginPacket packet;
    private Context context;
    private PluginDownloadListener listener;
    /**
     * Written by cancel() on the caller's thread and read by the download thread's copy loop,
     * hence volatile; once set, it also turns any error delivered later into stopped_manually.
     */
    private volatile boolean stopped;
    /**
     * Holds the start timestamp after onStart, and is overwritten with the elapsed milliseconds at
     * onFinish; both writes happen on the main thread.
     */
    private long startTime = 0;
    /**
     * Bound to the main looper, so every listener callback runs on the UI thread whichever thread
     * posts it.
     */
    private Handler handler;
    /**
     * Reused for every read, so each chunk written and each progress event covers at most 4096
     * bytes.
     */
    private byte[] buffer;

    public PluginDownloader(Context context) {
        handler = new Handler(Looper.getMainLooper());
        this.context = context;
        stopped = false;
        buffer = new byte[4096];
    }

    /**
     * Resets stopped so a cancelled downloader can be started again; each call spawns a new thread
     * that reads the listener and packet stored here.
     */
    public void start(PluginDownloadListener listener, PluginPacket packet) {
        this.listener = listener;
        this.packet = packet;
        stopped = false;
        DownloadThread downloadThread = new DownloadThread();
        downloadThread.start();
    }

    /**
     * With retainListener false the listener is cleared, so queued and later events are dropped;
     * with true, the loop's stop leads to an onError that postEvent reports as stopped_manually.
     */
    public void cancel(boolean retainListener) {
        if(!retainListener) listener = null;
        stopped = true;
    }

    private class DownloadThread extends Thread {
        @Override
        public void run() {
            // Without a network the thread ends after a single no_internet error and makes no
            // request.
            if (!AppUtils.NetworkUtils.isNetworkAvailable(context)) {
                postEvent(DownloadEvent.onError, PluginError.no_internet);
                return;
            }
            Logger.log("PluginDownloader", "started plugin download");
            // Try the primary URL first; on failure retry with the fallback URL (or the primary one if there is none)
            if (download(packet.url, true)) {
                // This call passes isCdn false, so any failure here posts onError instead of
                // asking for another attempt.
                download(AppUtils.StringUtils.isBlankOrInvalid(packet.fallbackUrl) ? packet.url : packet.fallbackUrl, false);
            }
        }

        /**
         * Returns true only when the download failed and another attempt may be made.
         */
        private boolean download(String url, boolean isCdn) {
            OutputStream output = null;
            InputStream in = null;
            try {
                // Status 0 marks the packet as in progress; it becomes 1 only where isDownloaded()
                // holds.
                packet.status = 0;
                // totalSize is the remote length fetched before the body; isDownloaded(), the
                // free-space check and progress all depend on it.
                packet.totalSize = VideoderUtils.fetchRemoteContentLength(url, context);
                Logger.log("WELLA TAG", "size cal. : " + packet.totalSize);
                new LocalFile(VideoderUtils.getInternalPluginTempPath(context)).mkdirs();
                LocalFile tempPart = new LocalFile(VideoderUtils.getInternalPluginTempPath(context),
                        packet.getFileName());
                // Resume from an existing partial file, otherwise start from scratch
                if (!tempPart.exists() || !tempPart.isFile()) {
                    packet.downloadedSize = 0;
                    tempPart.createNewFile();
                } else {
                    // A gzipped file is rewritten from the start, so its existing length is
                    // ignored; a plain partial file of 3000 bytes resumes with Range bytes=3000-.
                    packet.downloadedSize = packet.isGzipped ? 0 : tempPart.length();
                }
                // A file already completed by an earlier run finishes at once, with no request.
                if (packet.isDownloaded()) {
                    packet.status = 1;
                    postEvent(DownloadEvent.onFinish, null);
                    return false;
                }
                try {
                    // Only the remaining bytes must fit; if the free-space lookup throws, the
                    // download goes ahead without the check.
                    long toDownloadSize = packet.totalSize - packet.downloadedSize;
                    if (tempPart.getStorageRoot().getFreeSpace() < toDownloadSize) {
                        postEvent(DownloadEvent.onError, PluginError.insufficient_storage);
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                HttpUrl httpUrl = HttpUrl.parse(url);
                Request.Builder requestBuilder = new Request.Builder().url(httpUrl).get();
                // Only non-gzipped packets can reach this with a nonzero size, so gzipped
                // downloads never send Range.
                if (packet.downloadedSize > 0) {
                    requestBuilder.header("Range", "bytes=" + packet.downloadedSize + "-");
                }

                Request request = requestBuilder.build();
                Response response = HttpClient.execute(request);

                // A missing, unsuccessful or bodiless response on the primary attempt returns
                // true, so run() tries the fallback without telling the listener; on the fallback
                // attempt it posts a generic error.
                if (response == null || !response.isSuccessful() || response.body() == null) {
                    if (response != null && response.body() != null) response.close();
                    if (isCdn) return true;
                    postEvent(DownloadEvent.onError, PluginError.other);
                    return false;
                }
                // Posted for each usable response, so a primary attempt that failed mid-stream and
                // a fallback attempt can both report onStart.
                postEvent(DownloadEvent.onStart, null);
                // Gzipped bodies are decompressed while streaming, so downloadedSize counts
                // decompressed bytes.
                if (packet.isGzipped) {
                    in = new GZIPInputStream(response.body().byteStream());
                } else {
                    in = response.body().byteStream();
                }
                // Append mode follows the resume rule: plain downloads append after the partial
                // bytes, gzipped ones overwrite the file.
                output = tempPart.openOutputStream(!packet.isGzipped);
                int length;
                // The stop flag is checked after each read, so a cancel discards at most the chunk
                // just read; every written chunk posts a progress event.
                while ((length = in.read(buffer)) > 0) {
                    if(stopped) break;
                    output.write(buffer, 0, length);
                    packet.downloadedSize = packet.downloadedSize + length;
                    postEvent(DownloadEvent.onProgressUpdate, null);
                }
            } catch (Exception e) {
                // Any exception, including a connection dropped mid-stream, is logged and falls
                // through to the completion check below instead of propagating.
                Crashlytics.logException(e);
                e.printStackTrace();
            } finally {
                // Runs even after an exception; flushing first pushes any buffered bytes to the
                // file before it is closed.
                try {
                    if (output != null) {
                        output.flush();
                        output.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
            // The outcome rests on isDownloaded() rather than on whether an exception occurred: a
            // complete file finishes, a failed fallback attempt or a cancel posts an error, and an
            // incomplete primary attempt returns true for another try.
            if (packet.isDownloaded()) {
                packet.status = 1;
                postEvent(DownloadEvent.onFinish, null);
                return false;
            } else if (!isCdn || stopped) {
                postEvent(DownloadEvent.onError, PluginError.other);
                return false;
            }
            return true;
        }
    }

    private enum DownloadEvent {
        onStart, onProgressUpdate, onFinish, onError
    }

    /**
     * Events that find no listener at posting time are dropped; extra carries the PluginError only
     * for onError.
     */
    private void postEvent(final DownloadEvent event, final Object extra) {
        if (handler == null || listener == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The listener may have been dropped by cancel() after this event was posted
                if (listener == null) return;
                switch (event) {
                    case onStart:
                        // With onStart at 10000 ms and onFinish at 12500 ms, startTime ends up
                        // holding 2500.
                        startTime = System.currentTimeMillis();
                        Logger.log("PluginDownloader", "Started Downloading Plugin" + packet.toString());
                        listener.onStart(PluginDownloader.this);
                        break;
                    case onProgressUpdate:
                        Logger.log("PluginDownloader", "Downloading Plugin Progress " + packet.getProgress() + " %");
                        listener.onProgressUpdate(PluginDownloader.this);
                        break;
                    case onFinish:
                        startTime = System.currentTimeMillis() - startTime;
                        Logger.log("PluginDownloader", "Download Complete for Plugin" + packet.toString());
                        listener.onFinish(PluginDownloader.this);
                        break;
                    case onError:
                        // extra must be a PluginError here; if stopped is set by the time this
                        // runs, the listener gets stopped_manually instead of the posted cause.
                        PluginError error = (PluginError) extra;
                        Logger.log("PluginDownloader", "Plugin Download Error !!"
                                + packet.toString() + ": "
                                + context.getString(error.getStringId()));
                        listener.onError(PluginDownloader.this, stopped ? PluginError.stopped_manually : error);
                        break;
                }
            }
        });
    }
}
