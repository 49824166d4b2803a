/*
 * Holds the state of one download: source url and headers, target directory, name and extension,
 * thread count, sizes, status flags and the list of byte-range chunks. The id is either given or
 * derived from the url and target path. The chunk list is kept sorted by start offset by addChunk
 * and setChunks, which RebuildTask relies on when it appends chunks in list order. The copy
 * constructor copies headers and chunks into new objects, so progress changed on a copy leaves the
 * original untouched. recalculateDownloadedSize rebuilds downloadedSize from the chunks' progress.
 */
package com.telvatec.model;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import android_file.io.LocalFile;

import com.telvatec.main.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadTask {


    //final
    private final String taskId;
    private final int threadCount;
    private final String url;
    private final String name;
    private final String extension;
    private final String directory;


    //non-final
    private List<Pair<String, String>> headers;
    /**
     * Volatile so a pause set on one thread is seen by download threads.
     */
    private volatile boolean paused;
    private volatile long totalSize;
    private long downloadedSize;
    private long lastUpdate;
    private long timestamp;
    private boolean resumable;
    private boolean rebuilt;
    private int status;
    /**
     * Volatile reference, replaced wholesale by setChunks; getChunks exposes the live list, which
     * RebuildTask sorts in place.
     */
    private volatile ArrayList<FileChunk> chunks;

    public DownloadTask(@NonNull String url, List<Pair<String, String>> headers, @NonNull String directory, @NonNull String fileName, @Nullable String extension, @Nullable String id, boolean resumable, @IntRange(from = 1, to = Integer.MAX_VALUE) int threadCount) {
        // The annotation does not enforce non-null, so the url is checked here explicitly.
        if (url == null)
            throw new NullPointerException("downloadUrl == null");
        this.url = url;
        this.directory = directory;
        this.headers = headers;
        this.name = fileName;
        // A null or empty extension is stored as "", so getExtension never returns null.
        this.extension = TextUtils.isEmpty(extension) ? "" : extension;
        // Clamps the count to at least one: 0 or -3 becomes 1.
        this.threadCount = Math.max(1, threadCount);
        this.resumable = resumable;

        // Without an id, the concatenation of url, directory, file name and extension goes to
        // Utils.StringUtils.sha256Hex, so the same url and target path give the same id.
        if (!TextUtils.isEmpty(id))
            this.taskId = id;
        else
            this.taskId = Utils.StringUtils.sha256Hex(url + directory + fileName + Utils.StringUtils.orEmpty(extension));
    }


    public DownloadTask(DownloadTask toCopy) {
        this.taskId = toCopy.taskId;
        this.url = toCopy.getUrl();
        this.name = toCopy.name;
        this.extension = toCopy.extension;
        this.directory = toCopy.directory;
        this.totalSize = toCopy.totalSize;
        this.downloadedSize = toCopy.downloadedSize;
        this.paused = toCopy.paused;

        if (toCopy.getHeaders() != null) {
            this.headers = new ArrayList<>();
            for (int index = 0; index < toCopy.getHeaders().size(); index++) {
                // Builds new Pair objects so the copy's header list is independent of the source
                // list.
                this.headers.add(new Pair<String, String>(toCopy.getHeaders().get(index).first, toCopy.getHeaders().get(index).second));
            }
        }
        this.threadCount = toCopy.threadCount;
        if (toCopy.chunks != null) {
            this.chunks = new ArrayList<>();
            for (int index = 0; index < toCopy.chunks.size(); index++) {
                // Each chunk is copied through the FileChunk copy constructor, so start, end and
                // current changes on one task do not show on the other.
                this.chunks.add(new FileChunk(toCopy.chunks.get(index)));
            }
        }
        this.lastUpdate = toCopy.lastUpdate;
        this.timestamp = toCopy.timestamp;
        this.resumable = toCopy.resumable;
        this.rebuilt = toCopy.isRebuilt();
        this.status = toCopy.getStatus();
    }

    public List<Pair<String, String>> getHeaders() {
        return headers;
    }

    public void recalculateDownloadedSize() {
        long newDownloadedSize = 0;
        if (chunks != null && chunks.size() > 0)
            for (FileChunk chunk : chunks) {
                // A chunk's current is its last written byte: start 100, current 149 adds 50
                // bytes, and an untouched chunk (current = start - 1) adds 0.
                newDownloadedSize += (chunk.getCurrent() + 1) - chunk.getStart();
            }
        else
            newDownloadedSize = downloadedSize;
        // With no chunks, the stored downloadedSize is kept unchanged.
        this.downloadedSize = newDownloadedSize;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return name;
    }

    public String getExtension() {
        return extension;
    }

    public String getDirectory() {
        return directory;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean hasTotalSize() {
        // Zero or negative totalSize counts as having no size.
        return totalSize > 0;
    }

    public boolean isResumable() {
        return resumable;
    }

    public void setResumable(boolean resumable) {
        this.resumable = resumable;
    }

    /**
     * Finds the chunk of this task which has the same name
     *
     * @param name the chunk name
     * @return null if chunk not exists
     */
    public FileChunk findChunk(String name) {
        // Linear search by chunk name; the first match in sorted order is returned.
        for (FileChunk chunk : chunks) {
            if (chunk.getName().equals(name))
                return chunk;
        }
        return null;
    }

    public LocalFile getFile() {
        // Same naming rule as RebuildTask: the dot and extension are appended only when the
        // extension is non-empty.
        return new LocalFile(directory, name + (TextUtils.isEmpty(extension) ? "" : "." + extension));
    }

    public void addChunk(FileChunk chunk) {
        // The list is created on the first add, then re-sorted after every insert.
        if (chunks == null)
            chunks = new ArrayList<>();
        chunks.add(chunk);
        //sort chunks to get [0, 1, 2, 3,..]
        Collections.sort(chunks, new Comparator<FileChunk>() {
            @Override
            public int compare(FileChunk leftChunk, FileChunk rightChunk) {
                if (leftChunk.getStart() > rightChunk.getStart())
                    return 1;
                if (leftChunk.getStart() < rightChunk.getStart())
                    return -1;
                return 0;
            }
        });
    }

    public boolean isRebuilt() {
        return rebuilt;
    }

    public void setRebuilt(boolean rebuilt) {
        this.rebuilt = rebuilt;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ArrayList<FileChunk> getChunks() {
        return chunks;
    }

    public void setChunks(ArrayList<FileChunk> chunks) {
        // Copies into a new list so the caller's list is not reordered; null leaves the current
        // chunks unchanged.
        if (chunks != null) {
            this.chunks = new ArrayList<>();
            this.chunks.addAll(chunks);
            Collections.sort(this.chunks, new Comparator<FileChunk>() {
                @Override
                public int compare(FileChunk leftChunk, FileChunk rightChunk) {
                    if (leftChunk.getStart() > rightChunk.getStart())
                        return 1;
                    if (leftChunk.getStart() < rightChunk.getStart())
                        return -1;
                    return 0;
                }
            });
        }
    }

}
