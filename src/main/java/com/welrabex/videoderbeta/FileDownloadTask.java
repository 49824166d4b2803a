/*
 * Downloads the file at getUrl() into a temp file, checks its MD5 against getExpectedHash() and
 * only on a match replaces the destination file with it. Subclasses supply the URL, the hash, both
 * files and the shouldDownload gate. compute runs download, whose result is true only when the
 * move succeeds. A failed request, an unsuccessful response, a hash mismatch, a failed move or any
 * exception gives false.
 */
package com.welrabex.videoderbeta;

import android.content.Context;

import com.welrabex.videoderbeta.network.HttpClient;
import com.crashlytics.android.Crashlytics;

import android_file.io.LocalFile;
import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.libs.response.ResultTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;

public abstract class FileDownloadTask extends ResultTask {
    @Override
    protected Object compute() {
        return download();
    }
    public abstract boolean shouldDownload();
    public FileDownloadTask(Context context, Void result) {
        super(context, result);
    }
    protected Boolean download() {
        // When shouldDownload returns false, no request is made and the result is false.
        if (shouldDownload()) {
            LocalFile tempFile = getTempFile();
            // try-with-resources closes the response whether or not the copy succeeds.
            try (okhttp3.Response response = HttpClient.executeWithoutReadTimeout(new Request.Builder().url(getUrl()).build())) {
                if (response != null && response.isSuccessful() && response.body() != null) {
                    try (InputStream inputStream = response.body().byteStream();
                         OutputStream outputStream = tempFile.openOutputStream(false)) {
                        int read;
                        byte[] bytes = new byte[4096];
                        // The copy uses 4096-byte chunks and stops when read returns -1 at the end
                        // of the stream.
                        while ((read = inputStream.read(bytes)) > 0) {
                            outputStream.write(bytes, 0, read);
                        }
                    }
                    // The comparison ignores case, so upper- and lowercase hex digests both match.
                    // On a mismatch the temp file is deleted; a failed move leaves the temp file
                    // in place.
                    if (AppUtils.FileUtils.getFileMd5(tempFile.getPath()).equalsIgnoreCase(getExpectedHash())) {
                        LocalFile destinationFile = getDestinationFile();
                        if (destinationFile.exists()) {
                            destinationFile.delete();
                        }
                        try {
                            tempFile.moveTo(destinationFile, true);
                            return true;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        tempFile.delete();
                    }
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
        return false;
    }

    protected abstract LocalFile getDestinationFile();

    protected abstract LocalFile getTempFile();

    protected abstract String getUrl();

    protected abstract String getExpectedHash();
}
