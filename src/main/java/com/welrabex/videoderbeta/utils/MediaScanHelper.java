/*
 * Asks the platform media scanner to index one file and reports the outcome through ScanCallback.
 * Each scanFile call disconnects any earlier connection, opens a new one, starts the scan once
 * connected and disconnects when the scan completes.
 */
package com.welrabex.videoderbeta.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import android_file.io.LocalFile;

@SuppressWarnings("WeakerAccess")
public class MediaScanHelper {
    private MediaScannerConnection connection;
    private Context context;

    public MediaScanHelper(Context context) {
        this.context = context;
    }

    public void scanFile(final LocalFile file, final ScanCallback callback, boolean ignoreDotBeginningFile) {
        try {
            // Dot-prefixed names end here with onScanned(null); if reading the name throws, the
            // filter is skipped and scanning goes on.
            if (ignoreDotBeginningFile) {
                if (file.getName().startsWith(".")) {
                    if (callback != null) {
                        callback.onScanned(null);
                    }
                    return;
                }
            }
        } catch (Exception ignored) {
        }
        // Only one connection is kept, so a scan still pending from an earlier call is dropped
        // here.
        if (connection != null) {
            connection.disconnect();
        }
        if (!file.exists()) {
            if (callback != null) {
                callback.onNotFound();
            }
            return;
        }
        connection = new MediaScannerConnection(context, new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
                connection.scanFile(file.getPath(), null);
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                connection.disconnect();
                // A null URI means the scanner didn't index the file, and this is reported as
                // onNotFound.
                if (uri == null) {
                    callback.onNotFound();
                    return;
                }
                callback.onScanned(uri);
            }
        });
        connection.connect();
    }

    public interface ScanCallback {
        void onScanned(Uri uri);

        void onNotFound();
    }
}
