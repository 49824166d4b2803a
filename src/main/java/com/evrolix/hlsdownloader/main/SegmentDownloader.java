/*
 * Downloads one HLS segment and appends its decrypted bytes to the item's output file, for the
 * thread that runs it. Each attempt checks the network and streams the response body into a
 * temporary file under the item's .data folder. It then decrypts that file through StreamDecryptor
 * and writes it into outputFile at a fixed offset. run allows three attempts, and countedBytes,
 * appendOffset and retryCount carry over between them, so a retry neither counts progress twice
 * nor appends twice. cancel makes the attempt return quietly, and then no listener callback fires.
 */
package com.evrolix.hlsdownloader.main;

import android.content.Context;
import android.net.ConnectivityManager;

import android_file.io.DualModeDataFile;
import android_file.io.LocalFile;

import com.evrolix.hlsdownloader.crypto.StreamDecryptor;
import com.evrolix.hlsdownloader.model.DownloadItem;
import com.evrolix.hlsdownloader.model.HttpHeader2;
import com.evrolix.hlsdownloader.model.exceptions.NoInternetException;
import com.evrolix.hlsdownloader.model.from_exo.HlsMediaPlaylist;
import com.evrolix.hlsdownloader.model.from_exo.SegmentLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.Response;

public class SegmentDownloader implements Runnable {
    private DownloadItem downloadItem;
    private HlsMediaPlaylist.EncryptionKeyInfo segment;
    private LocalFile outputFile;
    private final NetworkConditions networkConditions;
    private HlsMediaPlaylist playlist;
    private final Context context;
    private SegmentListener listener;
    private LocalFile segmentFile;
    private volatile boolean cancelled;
    /** Bytes of this segment already reported to the item, kept across attempts. */
    private int countedBytes = 0;
    /** Offset in outputFile where this segment starts, kept across attempts. */
    private long appendOffset = -1;
    /**
     * Raised before each attempt, so it is at least 1 while downloadSegment runs; the read loop
     * may reset it to 0.
     */
    int retryCount = 0;

    public SegmentDownloader(HlsMediaPlaylist playlist, DownloadItem downloadItem,
                             HlsMediaPlaylist.EncryptionKeyInfo segment, LocalFile outputFile,
                             NetworkConditions networkConditions, Context context, SegmentListener listener) {
        this.playlist = playlist;
        this.segment = segment;
        this.outputFile = outputFile;
        // With no conditions given, Wi-Fi-only is used, and that passes whenever NetworkUtils
        // reports any network available.
        this.networkConditions = networkConditions != null ? networkConditions : new NetworkConditions(ConnectivityManager.TYPE_WIFI);
        this.context = context;
        this.downloadItem = downloadItem;
        this.listener = listener;
    }

    public void cancel() {
        this.cancelled = true;
    }

    @Override
    public void run() {
        // A normal return after a cancel skips onComplete. Any caught exception uses up an
        // attempt, and only the last of the three is reported through onError.
        while (retryCount < 3) {
            try {
                retryCount++;
                downloadSegment();
                if (this.cancelled) return;
                this.listener.onComplete();
                return;
            } catch (Exception e) {
                e.printStackTrace();
                if (this.cancelled) return;
                if (retryCount >= 3) this.listener.onError(e);
            }
        }
    }

    private LocalFile prepareSegmentFile() {
        // The temp file name depends only on the item key, so all segments of one item share the
        // same .data/<key>.ts path.
        LocalFile dataFolder = new LocalFile(downloadItem.getFolder() + LocalFile.separator + ".data");
        if (!dataFolder.exists()) dataFolder.mkdirs();
        return new LocalFile(dataFolder, downloadItem.getKey() + ".ts");
    }

    private void downloadSegment() throws IOException {
        Response response = null;
        InputStream is = null;
        OutputStream fos = null;
        DualModeDataFile randomAccessFile = null;
        try {
            // With no usable network the attempt fails before any request is made.
            if (!networkConditions.isConnected(context)) {
                throw new NoInternetException();
            }

            Request.Builder builder = new Request.Builder()
                    .url(SegmentLoader.buildUrl(playlist.baseUrl, segment.url))
                    .cacheControl(new CacheControl.Builder().noStore().build())
                    .header("Connection", "keep-alive")
                    .get();

            List<HttpHeader2> httpHeaders = downloadItem.getHeaders();
            // Caller headers are applied after the keep-alive header, so a caller's own Connection
            // header replaces it.
            if (httpHeaders != null && httpHeaders.size() > 0) {
                for (HttpHeader2 header : httpHeaders) {
                    builder.header(header.getName(), header.getValue());
                }
            }

            response = HttpClientManager.execute(builder.build());
            if (response == null || !response.isSuccessful() || response.body() == null) {
                throw new IOException(String.format("Response null in segment downloader with url %s", segment.url));
            }

            // -1 means the length is unknown; a missing or unparsable content-length header leaves
            // it there and turns off the completeness check below.
            long contentLength = -1;
            String contentLengthHeader = response.header("content-length");
            if (contentLengthHeader != null) {
                try {
                    contentLength = Long.parseLong(contentLengthHeader);
                } catch (Exception e) {
                    // do nothing
                }
            }

            if (cancelled) {
                return;
            }

            LocalFile parentFolder = this.outputFile.getParentFile();
            if (!parentFolder.exists()) {
                parentFolder.mkdirs();
            }

            this.segmentFile = prepareSegmentFile();
            if (!segmentFile.exists()) {
                segmentFile.createNewFile();
            }

            if (cancelled) {
                return;
            }

            is = response.body().byteStream();

            // The raw body goes to the temp file first; decryption needs the whole segment, so it
            // happens only after the download has finished.
            fos = this.segmentFile.openOutputStream(false);

            byte[] buffer = new byte[4096];
            long startFrom = System.currentTimeMillis();
            int fullSize = 0;
            while (true) {
                int len = is.read(buffer);
                if (len < 0) {
                    break;
                }
                if (cancelled) {
                    return;
                }

                // a download that has kept going for a while gets its retry budget back
                if (retryCount > 0 && (System.currentTimeMillis() - startFrom > 8000)) {
                    // Example: if the reads of an attempt run past 8 s, retryCount drops from 2 to
                    // 0, and a later failure then leaves three more attempts.
                    retryCount = 0;
                }

                fos.write(buffer, 0, len);

                fullSize += len;
                // Only bytes beyond what earlier attempts reported are added to the item, and the
                // position in DownloadItem follows them.
                if (fullSize > countedBytes) {
                    downloadItem.advanceBytes(fullSize - countedBytes);
                    countedBytes = fullSize;
                }
                listener.onProgress();

            }

            // The streams are closed before the length check so that the temp file is complete
            // before it is read back.
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                // do nothing
            }

            // A body shorter than the announced length fails the attempt, and the failure is
            // retried; a longer body passes.
            if (contentLength != -1 && fullSize < contentLength) {
                throw new IOException("Incomplete segment download");
            }

            if (cancelled) {
                return;
            }

            if (!this.outputFile.exists()) {
                this.outputFile.createNewFile();
            }

            listener.onProgress();

            is = StreamDecryptor.openDecryptedStream(this.segmentFile.openInputStream(), segment, downloadItem, playlist);
            randomAccessFile = new DualModeDataFile(outputFile, "rw");
            // This is computed once, so a retry reuses the same offset even though the failed
            // write grew the file.
            if (appendOffset < 0) appendOffset = outputFile.length();
            randomAccessFile.seek(appendOffset);
            buffer = new byte[512];
            int n = 0;
            while (true) {
                n = is.read(buffer);
                if (n < 0) {
                    break;
                }

                randomAccessFile.writeBytes(buffer, 0, n);
            }

            try {
                randomAccessFile.close();
            } catch (Exception e) {
                // do nothing
            }

        } finally {
            // This cleanup also covers early returns on cancel and thrown exceptions. On the
            // normal path, streams that are already closed get closed again here, and errors from
            // that are swallowed.
            try {
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
            } catch (Exception e) {
                // do nothing
            }
            if (response != null) {
                response.close();
            }
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                // do nothing
            }
        }
    }

    /**
     * The downloader calls onProgress after every buffer written to the temp file and once before
     * decryption. It calls onComplete or onError at most once per run.
     */
    public interface SegmentListener {
        void onProgress();

        void onError(Throwable error);

        void onComplete();
    }
}
