/*
 * Holds the state of one download: the fixed identity (url, folder, name, extension, key) and
 * headers set at construction, plus mutable progress counters. SegmentDownloader adds received
 * bytes through advanceBytes, and updateProgress can move position from a progress value given in
 * seconds. The copy constructor carries the identity and counters into a new item. isComplete
 * combines the output file existing with the segment counters.
 */
package com.evrolix.hlsdownloader.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import android_file.io.LocalFile;

import com.evrolix.hlsdownloader.main.Utils;

import java.util.List;

public class DownloadItem {
    private final String extension;
    private final String key;
    private final String fileName;
    private final long length;
    private final String folder;
    private final String url;
    /**
     * isComplete compares this with segmentCount.
     */
    private int segmentsDone;
    private int segmentCount;
    /**
     * Volatile so that a position written by a downloader thread is visible to readers on other
     * threads.
     */
    private volatile long position;
    private long bytesRead;
    private long lastPosition;
    private long savedBytes;
    private Pair<String, byte[]> keyInfo;
    private List<HttpHeader2> headers;

    public DownloadItem(@NonNull String url, List<HttpHeader2> headers, long length, long initialPosition, @NonNull String folder, @NonNull String fileName,
                        @Nullable String extension, @Nullable String key) {
        this.url = url;
        this.headers = headers;
        this.length = length;
        // A negative starting position is clamped to 0, so isStarted is false for it.
        this.position = initialPosition >= 0 ? initialPosition : 0;
        this.folder = folder;
        this.fileName = fileName;
        this.extension = TextUtils.isEmpty(extension) ? "" : extension;
        // With no key given, the key is a SHA-256 hex digest of url, folder, fileName and
        // extension. The same inputs always give the same key, and with it the same .data temp
        // file name in SegmentDownloader.
        if (!TextUtils.isEmpty(key)) this.key = key;
        else
            this.key = Utils.StringUtils.sha256Hex(url + folder + fileName + Utils.StringUtils.emptyIfBlank(extension));
    }

    /**
     * The copy shares the same headers list reference. keyInfo and segmentCount are not copied, so
     * the copy starts with null and 0; isComplete stays false until segmentCount is set again.
     */
    public DownloadItem(DownloadItem downloadItem) {
        this.url = downloadItem.getUrl();
        this.length = downloadItem.getLength();
        this.folder = downloadItem.getFolder();
        this.fileName = downloadItem.getFileName();
        this.extension = downloadItem.getExtension();
        this.key = downloadItem.getKey();
        this.position = downloadItem.getPosition();
        this.bytesRead = downloadItem.getBytesRead();
        this.lastPosition = downloadItem.getLastPosition();
        this.savedBytes = downloadItem.getSavedBytes();
        this.segmentsDone = downloadItem.getSegmentsDone();
        this.headers = downloadItem.getHeaders();
    }

    public String getKey() {
        return key;
    }

    public String getFileName() {
        return fileName;
    }

    public String getExtension() {
        return extension;
    }

    public List<HttpHeader2> getHeaders() {
        return headers;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getBytesRead() {
        return bytesRead;
    }

    public void setBytesRead(long bytesRead) {
        this.bytesRead = bytesRead;
    }

    public long getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(long lastPosition) {
        this.lastPosition = lastPosition;
    }

    public long getSavedBytes() {
        return savedBytes;
    }

    public void setSavedBytes(long savedBytes) {
        this.savedBytes = savedBytes;
    }

    public String getFolder() {
        return folder;
    }

    public boolean isStarted() {
        return position > 0;
    }

    public Pair<String, byte[]> getKeyInfo() {
        return keyInfo;
    }

    public void setKeyInfo(Pair<String, byte[]> keyInfo) {
        this.keyInfo = keyInfo;
    }

    public LocalFile getFile() {
        // With an empty extension the file name gets no dot; for example, "video" with "ts" gives
        // video.ts.
        return new LocalFile(folder, fileName + (TextUtils.isEmpty(extension) ? "" : "." + extension));
    }

    public long getLength() {
        return length;
    }

    public String getUrl() {
        return url;
    }

    public int getSegmentsDone() {
        return segmentsDone;
    }

    public void setSegmentsDone(int segmentsDone) {
        this.segmentsDone = segmentsDone;
    }

    public int getSegmentCount() {
        return segmentCount;
    }

    public void setSegmentCount(int segmentCount) {
        this.segmentCount = segmentCount;
    }

    public void updateProgress(float progressInSeconds) {
        // It has no effect when length is 0 or less. Example: length 1000000 and progress 10 give
        // 10 × 1028000 / 8 = 1285000.
        if (length > 0) position = (long) ((progressInSeconds * (length + 28000) / 8.0f));
    }

    public void advanceBytes(int len) {
        bytesRead += len;
        // If position falls behind, it catches up to bytesRead; for example
        // bytesRead 100, len 20 and position 50 give 120 for both.
        if (position < bytesRead) position = bytesRead;
    }

    public boolean isComplete() {
        // A count of 0 never counts as complete, even when segmentsDone is also 0 and the file
        // exists.
        return getFile().exists() && getSegmentsDone() == getSegmentCount() && getSegmentCount() != 0;
    }
}
