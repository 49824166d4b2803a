/*
 * Joins the chunk files of a non-resumable download into one output file, in order of each chunk's
 * start offset, while reporting merge progress through the task's status and a RebuildCallback.
 * run does all the work on the calling thread: it checks the chunks, prepares the directory and an
 * empty target file, sorts the chunks, then copies each chunk file through an 8 KB buffer. cancel
 * may be called from another thread; run polls the volatile flag between steps and on cancellation
 * returns with no callback at all. On success the callback gets a final onProgress at 100 and then
 * onComplete; on an IOException it gets onError.
 */
package com.telvatec.main;

import android.text.TextUtils;

import android_file.io.LocalFile;
import common.log.Logger;

import com.telvatec.model.DownloadTask;
import com.telvatec.model.FileChunk;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RebuildTask implements Runnable {

    // final
    private final DownloadTask task;

    // non-final
    private volatile boolean cancelled;
    private long lastReportTime = -1;
    /**
     * Receives every progress, error and completion notice; it is invoked on the thread running
     * run.
     */
    private RebuildCallback callback;

    public RebuildTask(DownloadTask task, RebuildCallback callback) {
        this.task = task;
        this.callback = callback;
    }

    /**
     * Only sets the flag; run notices it at its next check and stops quietly, with streams closed
     * in its finally block.
     */
    public synchronized void cancel() {
        cancelled = true;
    }

    /**
     * Report the progress to the callback
     *
     * @param newDownloadedSize the new downloaded size in bytes
     */
    private void reportProgress(long newDownloadedSize) {
        // Throttles callbacks to one per 400 ms; the first call always passes because
        // lastReportTime starts at -1.
        if (System.currentTimeMillis() - lastReportTime > 400L) {
            lastReportTime = System.currentTimeMillis();
            // Percent of totalSize, truncated: 999 of 1000 bytes gives 99.9, stored as 99.
            task.setStatus((int) (100 * (newDownloadedSize / (float) task.getTotalSize())));
            callback.onProgress();
        }
    }

    @Override
    public void run() {
        if (cancelled) return;

        OutputStream outputStream = null;
        InputStream inputStream = null;
        boolean success = false;
        try {
            ArrayList<FileChunk> chunks = task.getChunks();
            // Resumable tasks and tasks without chunks are refused by throwing, so they reach the
            // catch block and onError.
            if (task.isResumable() || chunks == null || chunks.size() == 0)
                throw new IOException("Rebuilder -- served with random access based, null chunks or zero chunks equipped fast download task");

            // checking download directory
            LocalFile directory = new LocalFile(task.getDirectory());
            if (!directory.exists()) directory.mkdirs();

            // init the file
            LocalFile file = new LocalFile(task.getDirectory(), task.getFileName() + (TextUtils.isEmpty(task.getExtension()) ? "" : "." + task.getExtension()));
            // Deleting any earlier output first means the new file starts empty before chunk bytes
            // are appended.
            if (file.exists()) file.delete();
            if (cancelled) return;
            file.createNewFile();

            //sort chunks to get [0, 1, 2, 3,..]
            Collections.sort(chunks, new Comparator<FileChunk>() {
                @Override
                public int compare(FileChunk leftChunk, FileChunk rightChunk) {
                    // Comparing the long starts directly, rather than subtracting them, avoids
                    // overflowing the int result.
                    if (leftChunk.getStart() > rightChunk.getStart())
                        return 1;
                    if (leftChunk.getStart() < rightChunk.getStart())
                        return -1;
                    return 0;
                }
            });
            if (cancelled) return;

            // Marks the task as rebuilding; the flag is cleared again on the catch path and before
            // onComplete.
            task.setRebuilt(true);
            // From here, status means merge percent rather than download percent.
            task.setStatus(0);

            outputStream = file.openOutputStream(true);
            outputStream = new BufferedOutputStream(outputStream);
            byte[] data = new byte[8192];
            long downloadedSize = 0;
            if (cancelled) return;

            // Chunks are appended in sorted order, so the output's byte order follows their start
            // offsets.
            for (FileChunk chunk : chunks) {
                inputStream = chunk.getFile().openInputStream();
                // A cancel returns with no callback; the finally block still closes the output
                // stream.
                if (cancelled) {
                    closeQuietly(inputStream);
                    return;
                }

                if (inputStream != null) {
                    int byteCount;
                    // read returns -1 at the end of a chunk file, which ends the loop.
                    while ((byteCount = inputStream.read(data)) > 0) {
                        if (cancelled) {
                            closeQuietly(inputStream);
                            return;
                        }
                        outputStream.write(data, 0, byteCount);
                        if (cancelled) {
                            closeQuietly(inputStream);
                            return;
                        }
                        // Running total across all chunks, used both for progress and for the size
                        // check after the loop.
                        downloadedSize += byteCount;
                        reportProgress(downloadedSize);
                    }

                    closeQuietly(inputStream);

                    try {
                        // Flushes after each chunk; a failure here is ignored, unlike write
                        // failures, which reach the catch.
                        outputStream.flush();
                    } catch (Exception ignored) {

                    }

                    if (cancelled) return;
                } else {
                    // A chunk file that yields no stream ends the merge with an error and skips
                    // the size check.
                    callback.onError(new IOException());
                    return;
                }
            }
            // Fewer merged bytes than totalSize is treated as failure; equal or more passes.
            if (downloadedSize < task.getTotalSize())
                throw new IOException("Rebuilder -- reached the end of loop without error but percentage is not 100");

            // Closed inside the try so a close failure reaches onError; the second close in
            // finally is quiet.
            outputStream.close();
            success = true;
            task.setStatus(100);
            callback.onProgress();
        } catch (IOException e) {
            Logger.error(e);
            // Once cancelled, even an I/O failure produces no callback.
            if (cancelled) return;
            task.setRebuilt(false);
            callback.onError(e);
        } finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
        if (cancelled) return;

        // onComplete runs only after both streams are closed and only if no cancel arrived
        // meanwhile.
        if (success) {
            task.setRebuilt(false);
            callback.onComplete();
        }
    }

    /**
     * Closes the stream without throwing error
     *
     * @param closeable the stream
     */
    private void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null)
                closeable.close();
        } catch (Exception ignored) {
            //ignored
        }
    }

    public interface RebuildCallback {

        void onProgress();

        void onError(Throwable throwable);

        void onComplete();
    }
}
