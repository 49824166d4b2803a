/*
 * Describes one byte range of a download, from start to end inclusive, stored in its own file at
 * directory/fileName. current is the offset of the last byte written, start - 1 when nothing is
 * written yet. Range getters and setters are synchronized, so download threads and progress
 * readers see consistent values. validate treats a chunk as complete only when current has reached
 * end and its file exists.
 */
package com.telvatec.model;

import android.support.annotation.NonNull;

import android_file.io.LocalFile;

public class FileChunk {

    // final
    private final String id;
    private final String directory;
    private final String name;
    private final String fileName;

    // non-final
    private long start;
    private long end;
    private long current;

    public FileChunk(FileChunk copy) {
        this.id = copy.id;
        this.directory = copy.directory;
        this.name = copy.name;
        this.fileName = copy.fileName;
        this.start = copy.start;
        this.end = copy.end;
        this.current = copy.current;
    }

    public FileChunk(@NonNull String id, @NonNull String directory, @NonNull String name, @NonNull String fileName, long start, long end) {
        this.id = id;
        this.directory = directory;
        this.name = name;
        this.fileName = fileName;
        this.start = start;
        this.end = end;
        // Start minus one means no bytes written, so getDownloadedLength returns 0.
        this.current = start - 1;
    }

    public synchronized long getLength() {
        // Inclusive range: start 0 and end 99 give 100 bytes.
        return end - start + 1;
    }

    public synchronized long getDownloadedLength() {
        return current - start + 1;
    }

    public synchronized boolean validate() {
        // An unfinished chunk is reported invalid without touching the file system.
        if (current < end) return false;
        LocalFile file = getFile();
        if (!file.exists() || !file.isFile()) {
            // A missing file resets progress to empty, since the written bytes no longer exist.
            current = start - 1;
            return false;
        }
        // True only when current equals end exactly; a current past end also fails.
        return this.current == this.end;
    }

    public LocalFile getFile() {
        return new LocalFile(directory, fileName);
    }

    public String getId() {
        return id;
    }

    public String getDirectory() {
        return directory;
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }

    public synchronized long getStart() {
        return start;
    }

    public synchronized void setStart(long start) {
        this.start = start;
    }

    public synchronized long getEnd() {
        return end;
    }

    public synchronized void setEnd(long end) {
        this.end = end;
    }

    public synchronized long getCurrent() {
        return current;
    }

    public synchronized void setCurrent(long current) {
        this.current = current;
    }

    @Override
    public synchronized String toString() {
        return "( " + start + " - " + current + " - " + end + " )";
    }
}
