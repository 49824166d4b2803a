/*
 * Runs one download on background threads. The start method runs the task on its own thread. That
 * thread either writes a data: URI straight to disk, or restores saved chunk state, checks the
 * network and runs FileInfoFetcher synchronously to learn the size and range support. The fetch
 * callback clamps stored chunks, finishes at once when the file already has full length, checks
 * free space and then starts ChunkDownloader threads; the chunk callback throttles speed, saving,
 * splitting and progress. All mutable task state lives in downloadInfo, which is also the lock,
 * and on completion the result is handed to RebuildTask or moved into place.
 */
package com.telvatec.main;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.Base64;

import android_file.io.LocalFile;
import common.log.Logger;
import com.telvatec.database.FastDownloaderDatabaseHelper;
import com.telvatec.database.TaskStore;
import com.telvatec.model.FileChunk;
import com.telvatec.model.exceptions.InsufficientStorageException;
import com.telvatec.model.exceptions.NoInternetException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.OkHttpClient;

public final class DownloadTask implements Runnable {

    /**
     * Also the monitor for every synchronized block here, so callbacks from worker threads, cancel
     * and the fetch path all serialize on this one object.
     */
    private final com.telvatec.model.DownloadTask downloadInfo;
    private final NetworkTypeFilter networkFilter;
    private Context context;
    private DownloadListener listener;

    private FileInfoFetcher fileInfoFetcher;
    private RebuildTask rangeDownloader;
    /**
     * Volatile so threads that read it outside the lock, such as resetDownload and the fetch
     * callback, see the value cancel wrote.
     */
    private volatile boolean cancelled;

    private TaskStore repository;
    /**
     * Holds one entry per started ChunkDownloader so cancel can reach every thread; run replaces
     * it with a new list before the fetch starts.
     */
    private ArrayList<ChunkDownloader> workers;
    /**
     * Always overwritten by the constructor; hasEnoughSpace multiplies the total size by it to get
     * the space to reserve.
     */
    private float spaceFactor = 1;
    /**
     * Added to the current time when naming chunk files, so names made within the same millisecond
     * differ; it is incremented only while holding the downloadInfo lock.
     */
    private int uniqueCounter = 0;
    /**
     * finishing and failed each let only the first of several concurrent chunk callbacks run the
     * completion or error path; both are checked again inside the lock.
     */
    private boolean finishing = false;
    private boolean failed = false;
    private long startTime = -1;
    /**
     * These hold the wall-clock milliseconds of the last run of updateSpeed, splitLargestSegment
     * and notifyProgress; the -1 start value lets the first call pass its throttle.
     */
    private long lastSpeedCheck = -1;
    private long lastStatusCheck = -1;
    private long lastNotifyTime = -1;
    /**
     * lastSampleNanos and currentNanos feed the elapsed-time counter. windowStartNanos,
     * windowEndNanos and lastSampleBytes feed the speed window in updateSpeed, where -1 means no
     * sample has been taken yet.
     */
    private long lastSampleNanos = -1;
    private long currentNanos = -1;
    private long lastSaveTime = 0;
    private long lastSampleBytes = -1;
    private long windowStartNanos = -1;
    private long windowEndNanos = -1;

    /**
     * Receives RebuildTask events, which happen only for a range-capable download with known size
     * that is not resumable, once all its chunks validate.
     */
    private RebuildTask.RebuildCallback rangeListener = new RebuildTask.RebuildCallback() {
        // Rebuild progress only reuses the throttled listener update; no speed, save or split step
        // runs here.
        @Override
        public void onProgress() {
            DownloadTask.this.notifyProgress();
        }

        // Cancels the fetcher, the rebuild and the workers before the listener hears of the
        // failure.
        @Override
        public void onError(Throwable error) {
            DownloadTask.this.cancel();
            DownloadTask.this.notifyError(error);
        }

        // resetDownload removes chunk files and the stored record before completion is reported.
        // If the task was cancelled it does nothing, but completion is still reported.
        @Override
        public void onComplete() {
            DownloadTask.this.resetDownload();
            DownloadTask.this.notifyCompleted();
        }
    };
    /**
     * Shared by every ChunkDownloader, so its methods run concurrently on several worker threads.
     */
    private ChunkDownloader.ChunkListener segmentListener = new ChunkDownloader.ChunkListener() {
        // Each step throttles itself by wall clock, so most progress events cost only a few time
        // checks.
        @Override
        public void onProgress() {
            DownloadTask.this.updateSpeed();
            DownloadTask.this.saveProgress();
            DownloadTask.this.splitLargestSegment();
            DownloadTask.this.notifyProgress();
        }

        // Called after each chunk finishes; only the call that sees every chunk valid goes
        // further. The unlocked finishing test is a fast path, and the second test under the lock
        // decides which thread wins.
        @Override
        public void onComplete() {
            if (DownloadTask.this.checkAllSegmentsDone() && !finishing) {
                synchronized (downloadInfo) {
                    if (finishing) {
                        // another thread passed first
                        return;
                    }
                    // mark as finishing to prevent double execution
                    finishing = true;
                    repository.saveTask(downloadInfo);
                }

                // A range-capable, non-resumable download with known size goes to RebuildTask on
                // its own thread, and rangeListener reports the outcome.
                if (downloadInfo.hasTotalSize() && downloadInfo.isPaused() && !downloadInfo.isResumable()) {
                    DownloadTask.this.startRangeDownload();
                } else {
                    // A resumable download with known size compares directory plus fileName plus
                    // the temp extension against getFile. When the paths differ, the first is
                    // moved onto the second; when they match, nothing is moved before completion.
                    if (downloadInfo.isResumable() && downloadInfo.hasTotalSize()) {
                        try {
                            LocalFile target = new LocalFile(downloadInfo.getDirectory(), generateFileName());
                            LocalFile temp = downloadInfo.getFile();
                            if (!target.getPath().equals(temp.getPath())) {
                                new LocalFile(downloadInfo.getDirectory(), generateFileName())
                                        .moveTo(downloadInfo.getFile(), true);
                            }
                            DownloadTask.this.notifyCompleted();
                        } catch (IOException e) {
                            // unable to update file name
                            DownloadTask.this.notifyError(
                                    new IOException("Unable to rename file from .vddl extension", e));
                        }
                    } else {
                        // single thread download: the only chunk is moved to the target file
                        FileChunk singleChunk = downloadInfo.getChunks().get(0);
                        // Any other case has one chunk, whose file is moved onto the target; a
                        // failed move reports the error and skips completion.
                        try {
                            singleChunk.getFile().moveTo(downloadInfo.getFile(), true);
                        } catch (IOException e) {
                            DownloadTask.this.notifyError(e);
                            return;
                        }
                        // The total size is taken from the chunk's length, so the download ends
                        // with a size even when it was unknown before. The downloaded size is then
                        // recomputed and the record saved before completion is reported.
                        downloadInfo.setTotalSize(singleChunk.getLength());
                        downloadInfo.recalculateDownloadedSize();
                        repository.saveTask(downloadInfo);
                        DownloadTask.this.notifyCompleted();
                    }
                }
            }
        }

        @Override
        public void onError(Throwable error) {
            // Only the first error is reported; errors from other workers after that are dropped.
            if (!failed) {
                synchronized (downloadInfo) {
                    if (failed) {
                        return;
                    }
                    failed = true;
                    DownloadTask.this.cancel();
                }
                DownloadTask.this.notifyError(error);
            }
        }
    };
    /**
     * FileInfoFetcher calls this synchronously from run, so these steps run on the task thread
     * after the size and range flag were written into downloadInfo.
     */
    private FileInfoFetcher.FetchCallback fetchListener = new FileInfoFetcher.FetchCallback() {
        @Override
        public void onSuccess() {
            // Chunks saved under an earlier, larger size are clamped first, so later steps see
            // ranges within the new size.
            DownloadTask.this.adjustSegments();
            // A file already at full length counts as done: stored chunks are discarded and
            // completion is reported without any transfer, unless the task was cancelled.
            if (DownloadTask.this.isFileComplete()) {
                if (cancelled) {
                    return;
                }
                DownloadTask.this.resetDownload();
                DownloadTask.this.notifyCompleted();
            } else if (!DownloadTask.this.hasEnoughSpace()) {
                DownloadTask.this.notifyError(new InsufficientStorageException());
            } else {
                // Restored chunk state is loaded or cleared before deciding whether workers are
                // needed.
                DownloadTask.this.prepareDownload();

                // When the restored chunks all validate, the chunk completion path runs directly
                // on this thread instead of starting workers.
                if (DownloadTask.this.allSegmentsComplete()) {
                    DownloadTask.this.segmentListener.onComplete();
                } else {
                    DownloadTask.this.startNewSegments();
                }
            }
        }


        // A fetch failure goes straight to the listener without cancel, since no workers exist
        // yet.
        @Override
        public void onError(Throwable error) {
            DownloadTask.this.listener.onError(error);
        }
    };

    private DownloadTask(com.telvatec.model.DownloadTask downloadInfo, float spaceFactor,
                         @Nullable NetworkTypeFilter networkTypeFilter, Context context, DownloadListener listener) {
        this.downloadInfo = downloadInfo;
        this.spaceFactor = spaceFactor;
        // A null filter becomes a filter that allows Wi-Fi only.
        this.networkFilter = networkTypeFilter == null ? new NetworkTypeFilter(ConnectivityManager.TYPE_WIFI) : networkTypeFilter;
        this.context = context;
        this.listener = listener;
        this.repository = new TaskStore();
        this.workers = new ArrayList<ChunkDownloader>();
    }

    /**
     * Must be called at application startup
     */
    public static void init(Context context, @Nullable OkHttpClient client) {
        // HttpClientManager.getClient throws IllegalStateException until its init has run, so
        // every network call depends on this method having been called first.
        HttpClientManager.init(client);
        LocalFile.init(context);
        FastDownloaderDatabaseHelper.init(context);
    }

    /**
     * Start download on a new thread and return a reference to the task
     *
     * @return DownloadTask reference
     */
    public static DownloadTask start(
            final com.telvatec.model.DownloadTask downloadInfo, float spaceFactor,
            final NetworkTypeFilter networkTypeFilter,
            final Context context, final DownloadListener listener
    ) {
        // The task is returned before its thread does anything. A cancel that arrives before run
        // creates the fetcher only sets the flag, which prepareDownload and startNewSegments check
        // later.
        DownloadTask downloadTaskRef = new DownloadTask(downloadInfo,
                spaceFactor, networkTypeFilter, context, listener);
        new Thread(downloadTaskRef).start();
        return downloadTaskRef;
    }

    @Override
    public void run() {
        // A data: URI carries the content inline, so no stored state, network check or fetch is
        // used.
        if (downloadInfo.getUrl().startsWith("data:")) {
            saveDataUri();
        } else {
            // A saved record with the same task id restores the chunks, sizes and paused flag; the
            // fetch may then overwrite the size and flag.
            com.telvatec.model.DownloadTask loadedDownload = repository.loadTask(downloadInfo.getTaskId());
            if (loadedDownload != null) {
                // resuming download info if exist on db
                downloadInfo.setChunks(loadedDownload.getChunks());
                downloadInfo.recalculateDownloadedSize();
                downloadInfo.setTotalSize(loadedDownload.getTotalSize());
                downloadInfo.setPaused(loadedDownload.isPaused());
            }
            notifyStarted();
            // This check comes after onStart, so when offline the listener sees onStart followed
            // by onError.
            if (!networkFilter.isConnected(context)) {
                notifyError(new NoInternetException());
                return;
            }
            // Catching IllegalArgumentException also covers NumberFormatException from a bad
            // Content-Length and OkHttp's rejection of a malformed URL. Neither is an IOException,
            // so both escape FileInfoFetcher's retry loop.
            try {
                workers = new ArrayList<>();
                fileInfoFetcher = new FileInfoFetcher(downloadInfo, fetchListener);
                fileInfoFetcher.run();
            } catch (IllegalArgumentException e) {
                Logger.log(e);
                notifyError(e);
            }
        }
    }

    /**
     * Clamps stored chunks to the current total size. With total 1000, a chunk 800–1199 becomes
     * 800–999 and a chunk 1000–1499 is removed; if anything changed, the stored record is deleted
     * and saved again.
     */
    private void adjustSegments() {
        boolean recreate = false;
        synchronized (downloadInfo) {
            ArrayList<FileChunk> chunks = downloadInfo.getChunks();
            if (chunks != null && chunks.size() > 0) {
                Iterator<FileChunk> iterator = chunks.iterator();
                while (iterator.hasNext()) {
                    FileChunk chunk = iterator.next();

                    if (chunk.getStart() < downloadInfo.getTotalSize() && chunk.getEnd() < downloadInfo.getTotalSize()) {
                        continue; // it's ok
                    } else if (chunk.getStart() < downloadInfo.getTotalSize() && chunk.getEnd() >= downloadInfo.getTotalSize()) {
                        recreate = true;
                        // decrease segment length
                        chunk.setEnd(downloadInfo.getTotalSize() - 1);
                    } else if (chunk.getStart() >= downloadInfo.getTotalSize() && chunk.getEnd() >= downloadInfo.getTotalSize()) {
                        recreate = true;
                        // remove segment if start and end out of content length (eg. older total size)
                        iterator.remove();
                    }
                }
                if (recreate) {
                    downloadInfo.setChunks(chunks);
                    repository.deleteTask(downloadInfo.getTaskId());
                    repository.saveTask(downloadInfo);
                }
            }
        }
    }

    /**
     * Requires a known total size and an exact length match, so a partly written or longer file is
     * not complete.
     */
    private boolean isFileComplete() {
        synchronized (downloadInfo) {
            if (downloadInfo.hasTotalSize()) {
                LocalFile file = downloadInfo.getFile();
                return file.exists() && file.isFile() && file.length() == downloadInfo.getTotalSize();
            } else {
                return false;
            }
        }
    }

    /**
     * A null or empty list counts as not complete, so a fresh download goes on to start workers.
     */
    private boolean allSegmentsComplete() {
        List<FileChunk> segments = downloadInfo.getChunks();
        if (segments != null && segments.size() > 0) {
            for (FileChunk segment : segments) {
                if (!segment.validate()) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * With known size and range support, the chunks and resumable flag come from the stored record
     * and TaskStore.loadChunks is applied to the task. Otherwise all earlier chunk data is
     * discarded; either way the record is saved.
     */
    private void prepareDownload() {
        synchronized (downloadInfo) {
            if (cancelled) {
                return;
            }
            if (downloadInfo.hasTotalSize() && downloadInfo.isPaused()) {
                //resuming download
                com.telvatec.model.DownloadTask loadedDownload = repository.loadTask(downloadInfo.getTaskId());
                if (loadedDownload != null) {
                    // resuming download info if exist on db
                    downloadInfo.setChunks(loadedDownload.getChunks());
                    downloadInfo.setResumable(loadedDownload.isResumable());
                    downloadInfo.recalculateDownloadedSize();
                }
                repository.loadChunks(downloadInfo);
            } else {
                // fresh download
                resetDownload();
            }
            repository.saveTask(downloadInfo);
        }
    }

    private boolean hasEnoughSpace() {
        synchronized (downloadInfo) {
            try {
                if (!downloadInfo.hasTotalSize()) {
                    return true;
                }

                // Free space must exceed the working size plus the reserve minus the bytes already
                // downloaded. With factor 1.5, total 100 MB and 40 MB done, a non-resumable task
                // needs more than 100 + 150 − 40 = 210 MB and a resumable one (working size 0)
                // more than 110 MB.
                long spaceToReserve = (long) (spaceFactor * downloadInfo.getTotalSize());
                long workingSize = downloadInfo.getTotalSize();
                long freeSpaceAfterReserve;

                if (downloadInfo.isResumable()) {
                    workingSize = 0L;
                }

                freeSpaceAfterReserve = workingSize + (spaceToReserve - downloadInfo.getDownloadedSize());
                long availableSpace = downloadInfo.getFile().getParentFile().getFreeSpace();
                // A reported free space of 0 or below passes the check, as do an unknown total
                // size and any exception.
                return availableSpace <= 0 || availableSpace > freeSpaceAfterReserve;
            } catch (Exception e) {
                Logger.log(e, "Check free space failed");
                return true;
            }
        }
    }

    /**
     * Does nothing once cancelled. A resumable download deletes each chunk file; otherwise the
     * path built from the first chunk's directory is deleted. Delete errors are logged and
     * ignored, so the record is still cleared and saved with no chunks.
     */
    private void resetDownload() {
        if (cancelled) {
            return;
        }
        try {
            if (downloadInfo.isResumable()) {
                ArrayList<FileChunk> chunks = downloadInfo.getChunks();
                if (chunks != null) {
                    for (FileChunk chunk : chunks) {
                        chunk.getFile().delete();
                    }
                }
            } else {
                List<FileChunk> segments = downloadInfo.getChunks();
                if (segments != null && segments.size() > 0) {
                    LocalFile singleThreadFile = new LocalFile(segments.get(0).getDirectory());
                    singleThreadFile.delete();
                }
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        downloadInfo.setChunks(null);
        repository.deleteTask(downloadInfo.getTaskId());
        repository.saveTask(downloadInfo);
    }

    /**
     * Non-resumable chunks go in a per-task folder, directory/.data/taskId, while resumable ones
     * go directly in the directory.
     */
    private String getFilePath() {
        synchronized (downloadInfo) {
            String path = downloadInfo.getDirectory();
            if (!downloadInfo.isResumable()) {
                path = path + LocalFile.separator + ".data" + LocalFile.separator + downloadInfo.getTaskId();
            }
            return path;
        }
    }

    /**
     * Resumable downloads get the final name plus the temp extension. Others get a number: current
     * milliseconds plus the incremented counter, so 5000 with counter 3 gives "5003".
     */
    private String generateFileName() {
        synchronized (downloadInfo) {
            if (downloadInfo.isResumable()) {
                return downloadInfo.getFileName() + getTempExtension();
            } else {
                uniqueCounter++;
                return String.valueOf(System.currentTimeMillis() + uniqueCounter);
            }
        }
    }

    /**
     * No temporary extension is used on API levels 19 and 20.
     *
     * @return empty or .vddl based on api version
     */
    private String getTempExtension() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH ? "" : ".vddl";
    }

    /**
     * Adds one chunk for the byte range, saves the record and only then starts its worker, all
     * under the lock. For resumable downloads the chunk also gets a separate numeric name;
     * otherwise both names are the same number.
     */
    private void startSegment(long current, long end) {
        synchronized (downloadInfo) {
            String targetPath = getFilePath();
            String fileName = generateFileName();
            String targetName;

            if (downloadInfo.isResumable()) {
                uniqueCounter++;
                targetName = String.valueOf(System.currentTimeMillis() + uniqueCounter);
            } else {
                targetName = fileName;
            }

            FileChunk newSegment = new FileChunk(downloadInfo.getTaskId(), targetPath, targetName, fileName, current, end);
            downloadInfo.addChunk(newSegment);

            repository.saveTask(downloadInfo);

            ChunkDownloader segmentWorker = new ChunkDownloader(downloadInfo, newSegment.getName(), networkFilter, context, segmentListener);
            workers.add(segmentWorker);
            new Thread(segmentWorker).start();
        }
    }

    /**
     * For a range-capable download with known size and no stored chunks, one chunk 0 to total − 1
     * is started and splitLargestSegment adds more later; with stored chunks, each one gets its
     * own worker. Every other case discards old chunks and starts one chunk with range −1 to −1 in
     * the directory itself.
     */
    private void startNewSegments() {
        synchronized (downloadInfo) {
            if (cancelled) {
                return;
            }
            ChunkDownloader worker;
            if (downloadInfo.isPaused() && downloadInfo.hasTotalSize()) {
                // PAUSED

                // resuming paused segments if exists
                ArrayList<FileChunk> segmentsToResume = downloadInfo.getChunks();
                if (segmentsToResume == null || segmentsToResume.size() == 0) {
                    startSegment(0L, downloadInfo.getTotalSize() - 1);
                } else {
                    // Must update start reference
                    ArrayList<FileChunk> readySegments = downloadInfo.getChunks();
                    for (FileChunk segment : readySegments) {
                        // For a chunk whose file was never created, current is set to start − 1,
                        // so start 500 gives current 499.
                        if (!segment.getFile().exists()) {
                            // not started, set current to start
                            segment.setCurrent(segment.getStart() - 1);
                        }
                    }
                    downloadInfo.setChunks(readySegments);
                    repository.saveTask(downloadInfo);

                    // Create new threads from stored range
                    for (FileChunk resumeSegment : downloadInfo.getChunks()) {
                        worker = new ChunkDownloader(downloadInfo, resumeSegment.getName(), networkFilter, context, segmentListener);
                        workers.add(worker);
                        new Thread(worker).start();
                    }
                }
            } else {
                //NEW REQUEST
                // Reset old paused segments
                resetDownload();

                // Create new singleThread
                FileChunk segment = new FileChunk(downloadInfo.getTaskId(), downloadInfo.getDirectory(), String.valueOf(System.currentTimeMillis()), this.generateFileName(), -1, -1);
                downloadInfo.addChunk(segment);

                worker = new ChunkDownloader(downloadInfo, segment.getName(), networkFilter, context, segmentListener);
                workers.add(worker);
                new Thread(worker).start();
            }
            repository.saveTask(downloadInfo);
        }
    }

    /**
     * Runs at most once per second and recalculates the downloaded size. The timestamp grows by
     * the milliseconds since the last sample, while the first call only records starting values.
     */
    private void updateSpeed() {
        if (System.currentTimeMillis() - lastSpeedCheck > 1000) {
            lastSpeedCheck = System.currentTimeMillis();
            synchronized (downloadInfo) {
                downloadInfo.recalculateDownloadedSize();
                //PROGRESS
                if (lastSampleNanos == -1) {
                    lastSampleNanos = System.nanoTime();
                } else {
                    currentNanos = System.nanoTime();
                    downloadInfo.setTimestamp(downloadInfo.getTimestamp() + (long) ((currentNanos - lastSampleNanos) / 1000000f));
                    lastSampleNanos = currentNanos;
                }
                //SPEED
                if (windowStartNanos == -1) {
                    windowStartNanos = System.nanoTime(); // start
                    lastSampleBytes = downloadInfo.getDownloadedSize();
                } else {
                    windowEndNanos = System.nanoTime();
                    // Calculate speed each second
                    if (windowEndNanos - windowStartNanos >= 1000000000) {
                        downloadInfo.setLastUpdate(
                                (long) (((double) (downloadInfo.getDownloadedSize() - lastSampleBytes) / (double) (windowEndNanos - windowStartNanos)) * 1000000000)
                        );
                        lastSampleBytes = downloadInfo.getDownloadedSize();
                        windowStartNanos = windowEndNanos;
                    }
                }
            }
        }
    }

    /**
     * Try to split the largest incomplete segment
     */
    private void splitLargestSegment() {
        long remaining;
        long maxDiff;
        FileChunk biggestChunk;
        int biggestChunkIndex;

        // Runs at most once per second, and only for range-capable downloads with known size and
        // at least one stored chunk.
        if (System.currentTimeMillis() - lastStatusCheck > 1000) {
            lastStatusCheck = System.currentTimeMillis();

            synchronized (downloadInfo) {
                if (downloadInfo.hasTotalSize() && downloadInfo.isPaused()) {
                    ArrayList<FileChunk> segmentsToResume = downloadInfo.getChunks();
                    if (segmentsToResume == null || segmentsToResume.size() == 0) {
                        return;
                    }
                    int pendingSegments = 0;
                    for (FileChunk c : segmentsToResume) {
                        if (!c.validate()) {
                            pendingSegments++;
                        }
                    }
                    // A new chunk is added only while fewer incomplete chunks exist than the
                    // task's thread count.
                    if (pendingSegments >= downloadInfo.getThreadCount()) {
                        // enough segments are already running
                        return;
                    }
                    maxDiff = 0;
                    biggestChunkIndex = -1;
                    for (int i = 0; i < segmentsToResume.size(); i++) {
                        FileChunk chunk = segmentsToResume.get(i);
                        if (!chunk.validate()) { // not complete, has space for splitting
                            remaining = (chunk.getEnd() - chunk.getCurrent());
                            if (remaining > maxDiff) {
                                biggestChunkIndex = i;
                                maxDiff = remaining;
                            }
                        }
                    }
                    // A remaining range of 400 × 1024 = 409,600 bytes or more is split. When no
                    // chunk is incomplete, maxDiff stays 0 and this returns before the index of −1
                    // is used.
                    if (maxDiff < 400 * 1024) { // Do not split chunks less than 400K
                        return;
                    }
                    // Looking for the biggest chunk, let's split
                    biggestChunk = segmentsToResume.get(biggestChunkIndex);

                    // split on a common point
                    long newSize = biggestChunk.getCurrent() + (long) ((biggestChunk.getEnd() - biggestChunk.getCurrent()) / 2f);

                    long newStart = newSize + 1;
                    long newEnd = biggestChunk.getEnd();
                    String fileName = generateFileName();
                    String targetName;

                    if (downloadInfo.isResumable()) {
                        uniqueCounter++;
                        targetName = String.valueOf(System.currentTimeMillis() + uniqueCounter);
                    } else {
                        targetName = fileName;
                    }

                    FileChunk newSegment = new FileChunk(downloadInfo.getTaskId(), getFilePath(), targetName, fileName, newStart, newEnd);
                    // The running chunk's end is shortened in place, and the new chunk is saved
                    // before its worker thread starts.
                    biggestChunk.setEnd(newSize);
                    segmentsToResume.add(newSegment);
                    downloadInfo.setChunks(segmentsToResume);

                    repository.saveTask(downloadInfo);

                    ChunkDownloader newWorker = new ChunkDownloader(downloadInfo, newSegment.getName(), networkFilter, context, this.segmentListener);

                    workers.add(newWorker);
                    new Thread(newWorker).start();
                }
            }
        }
    }

    private void saveProgress() {
        // Saves at most every 1.2 s; lastSaveTime is updated after the save, outside the lock.
        if (System.currentTimeMillis() - lastSaveTime > 1200) {
            synchronized (downloadInfo) {
                repository.saveTask(downloadInfo);
            }
            lastSaveTime = System.currentTimeMillis();
        }
    }

    private void notifyProgress() {
        // Notifies at most every 800 ms. The copy is built under the lock and the listener runs
        // outside it, so listener code never holds the task lock.
        if (System.currentTimeMillis() - lastNotifyTime > 800) {
            lastNotifyTime = System.currentTimeMillis();
            com.telvatec.model.DownloadTask downloadSnapshot;
            synchronized (downloadInfo) {
                downloadSnapshot = new com.telvatec.model.DownloadTask(downloadInfo);
            }
            listener.onProgress(downloadSnapshot);
        }
    }

    /**
     * Same test as allSegmentsComplete but taken under the lock; a null or empty list counts as
     * not done.
     */
    private boolean checkAllSegmentsDone() {
        synchronized (downloadInfo) {
            ArrayList<FileChunk> segmentsList = downloadInfo.getChunks();
            if (segmentsList != null && segmentsList.size() != 0) {
                boolean allDone = true;
                for (FileChunk segment : segmentsList) {
                    if (!segment.validate()) {
                        allDone = false;
                        break;
                    }
                }
                return allDone;
            }
            return false;
        }
    }

    private void startRangeDownload() {
        // The reference is kept so cancel can reach the rebuild thread.
        rangeDownloader = new RebuildTask(downloadInfo, this.rangeListener);
        new Thread(rangeDownloader).start();
    }

    /**
     * May be called from any thread and more than once; it sets the flag and passes cancel on to
     * whichever of fetcher, rebuild and workers exist.
     */
    public void cancel() {
        synchronized (downloadInfo) {
            cancelled = true;
            if (this.fileInfoFetcher != null) {
                fileInfoFetcher.cancel();
            }
            if (this.rangeDownloader != null) {
                rangeDownloader.cancel();
            }
            if (this.workers != null) {
                for (ChunkDownloader worker : workers) {
                    worker.cancel();
                }
            }
        }
    }

    private void saveDataUri() {
        try {
            String dataUri = downloadInfo.getUrl();
            // Everything after the first comma is Base64-decoded with default flags; without a
            // comma, indexOf gives −1 and the whole URI string is decoded.
            byte[] data = Base64.decode(dataUri.substring(dataUri.indexOf(",") + 1), Base64.DEFAULT);
            LocalFile target = downloadInfo.getFile();
            if (target.exists()) {
                target.deleteRecursively();
            }
            target.createNewFile();
            FileOutputStream fos = target.openOutputStream(false);
            try {
                fos.write(data);
                fos.flush();
            } finally {
                fos.close();
            }
            long timeLeft = 0;
            // wait up to 8 seconds until the written file reports a length
            try {
                // Each pass adds the measured sleep time, so the loop ends after about 8 s even if
                // the length stays 0. The sizes are then set from whatever length is reported.
                while (target.length() <= 0 && timeLeft < 8000) {
                    long loopStart = System.currentTimeMillis();
                    Thread.sleep(300);
                    timeLeft += (System.currentTimeMillis() - loopStart);
                }
            } catch (Exception e) {
                Logger.log(e);
            }
            this.downloadInfo.setDownloadedSize(target.length());
            this.downloadInfo.setTotalSize(target.length());
            this.notifyCompleted();
        } catch (Exception e) {
            Logger.log(e);
            this.notifyError(e);
        }
    }

    private void notifyCompleted() {
        // onComplete and onStart receive a new descriptor built from downloadInfo rather than the
        // live object.
        listener.onComplete(new com.telvatec.model.DownloadTask(downloadInfo));
    }

    private void notifyStarted() {
        listener.onStart(new com.telvatec.model.DownloadTask(downloadInfo));
    }

    private void notifyError(Throwable error) {
        // Passes the error on without changing any state; callers cancel first where needed.
        listener.onError(error);
    }

    public com.telvatec.model.DownloadTask getDownloadInfo() {
        // Returns the same object the worker threads update, unlike the descriptors passed to the
        // listener callbacks.
        return this.downloadInfo;
    }


    /**
     * Callback used for handling download progress.
     */
    public interface DownloadListener {

        /**
         * Called at the beginning.
         *
         * @param downloadInfo Task descriptor
         */
        void onStart(com.telvatec.model.DownloadTask downloadInfo);

        /**
         * Called in case of error.
         *
         * @param error Exception
         */
        void onError(Throwable error);

        /**
         * Called on progress update.
         *
         * @param downloadInfo Task descriptor
         */
        void onProgress(com.telvatec.model.DownloadTask downloadInfo);

        /**
         * Called on successful download.
         *
         * @param downloadInfo Task descriptor
         */
        void onComplete(com.telvatec.model.DownloadTask downloadInfo);
    }

}
