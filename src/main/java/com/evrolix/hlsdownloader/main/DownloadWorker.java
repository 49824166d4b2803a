/*
 * Runs one HLS download on its own thread. start creates the worker and its thread. run restores
 * progress saved in the database, checks the network and fetches the playlist synchronously. The
 * playlist callback then reconciles the saved counters with the output file, saves the row, checks
 * storage and calls downloadSegments, which fetches segments one at a time. The segment listener
 * throttles speed updates, database saves and progress callbacks, and sets hasError so the loop
 * stops. cancel may be called from another thread and is checked between steps.
 */
package com.evrolix.hlsdownloader.main;

import android.content.Context;
import android.support.annotation.Nullable;

import android_file.io.LocalFile;

import com.evrolix.hlsdownloader.database.DownloadDatabaseHelper;
import com.evrolix.hlsdownloader.database.DownloadTaskDao;
import com.evrolix.hlsdownloader.model.DownloadItem;
import com.evrolix.hlsdownloader.model.exceptions.InsufficientStorageException;
import com.evrolix.hlsdownloader.model.exceptions.NoInternetException;
import com.evrolix.hlsdownloader.model.from_exo.HlsMediaPlaylist;

import java.io.IOException;

import okhttp3.OkHttpClient;

/**
 * The whole download runs synchronously inside run(), on the thread start creates.
 */
public final class DownloadWorker implements Runnable {
    private final DownloadItem task;
    private final NetworkConditions networkPolicy;
    private DownloadTaskDao taskDao;
    /**
     * This is volatile because cancel writes it from another thread while the worker thread reads
     * it.
     */
    private volatile boolean cancelled;
    /**
     * Set by the segment listener and read by the loop in downloadSegments.
     */
    private boolean hasError = false;
    private Context context;
    private DownloadWorker.DownloadListener listener;
    private PlaylistFetcher playlistLoader;
    private SegmentDownloader segmentLoader;
    private HlsMediaPlaylist playlist;
    /**
     * Starting at -1 (or 0 for lastSaveMs) lets the first throttled check pass immediately.
     */
    private long lastSpeedCheckMs = -1;
    private long lastProgressNotifyMs = -1;
    private long lastSaveMs = 0;

    /**
     * A value of -1 marks a timer that has not started yet.
     */
    private long speedStartNanos = -1;
    private long speedSampleNanos = -1;

    private long speedBaseBytes = -1;
    private long speedWindowStartNanos = -1;
    private long speedWindowNowNanos = -1;

    private DownloadWorker(DownloadItem task, @Nullable NetworkConditions networkPolicy, Context context, DownloadWorker.DownloadListener listener) {
        this.task = task;
        this.networkPolicy = networkPolicy == null ? new NetworkConditions(1) : networkPolicy;
        this.context = context;
        this.listener = listener;
        // DownloadDatabaseHelper must already be initialised, or this throws on the caller's
        // thread inside start.
        this.taskDao = new DownloadTaskDao();
    }

    /**
     * Must run before start, because DownloadTaskDao needs the database helper to be
     * initialised.
     */
    public static void init(Context context, @Nullable OkHttpClient client) {
        HttpClientManager.init(client);
        LocalFile.init(context);
        DownloadDatabaseHelper.init(context);
    }

    public static DownloadWorker start(DownloadItem task, NetworkConditions networkPolicy, Context context, DownloadWorker.DownloadListener listener) {
        DownloadWorker item = new DownloadWorker(task, networkPolicy, context, listener);
        Thread thread = new Thread(item);
        thread.start();
        return item;
    }

    public DownloadItem getTask() {
        return this.task;
    }

    @Override
    public void run() {

        // The segment count is not restored here; it is set from the playlist later.
        DownloadItem savedTask = taskDao.findTask(task.getKey());
        if (savedTask != null) {
            task.setSavedBytes(savedTask.getSavedBytes());
            task.setPosition(savedTask.getPosition());
            task.setBytesRead(savedTask.getBytesRead());
            task.setSegmentsDone(savedTask.getSegmentsDone());
        }

        // onStart fires before the connectivity check, so a listener can receive onStart followed
        // directly by onError.
        this.listener.onStart(this.task);
        if (!networkPolicy.isConnected(context)) {
            reportError(new NoInternetException());
            return;
        }
        this.playlistLoader = new PlaylistFetcher(this.task.getUrl(), task.getHeaders(), this.playlistListener);
        // The fetch runs on this thread, and the rest of the download continues inside
        // playlistListener.
        this.playlistLoader.run();
    }

    private SegmentDownloader.SegmentListener segmentListener = new SegmentDownloader.SegmentListener() {
        @Override
        public void onProgress() {
            if (!cancelled) {
                updateSpeed();
                persistProgress();
                notifyProgress();
            }
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onError(Throwable throwable) {
            // Temp files are deleted in both branches, but the error is reported only when the
            // download was not cancelled.
            hasError = true;
            if (cancelled) {
                deleteTempFiles();
            } else {
                deleteTempFiles();
                reportError(throwable);
            }
        }
    };
    private PlaylistFetcher.PlaylistCallback playlistListener = new PlaylistFetcher.PlaylistCallback() {
        @Override
        public void onSuccess(HlsMediaPlaylist playlist) {
            DownloadWorker.this.playlist = playlist;
            if (cancelled) {
                return;
            }

            if (playlist == null ||
                    playlist.segments == null ||
                    (playlist.segments).size() == 0) {
                onFailure(new IOException("on scucess got invalid result"));
                return;
            }


            // Converts microseconds to seconds; for example, a durationUs of 90,000,000 gives
            // 90.0.
            float progress = (float) playlist.durationUs / (float) 1000000;
            task.updateProgress(progress);
            task.setSegmentCount(playlist.segments.size());



            //validity checkes
            LocalFile file = task.getFile();
            // Finished segments without an output file make the counters reset, so the download
            // starts again from the first segment.
            if (task.getSegmentsDone() > 0 && !file.exists()) {
                task.setSegmentsDone(0);
                task.setBytesRead(0);
                task.setSavedBytes(0);
            }

            // A file that exists while no segment is finished is deleted before downloading.
            if (file.exists() && task.getSegmentsDone() == 0) {
                file.delete();
                task.setSegmentsDone(0);
            }



            if (file.exists() && task.getSegmentsDone() > 0) {
                // The resumed byte count follows the file's actual length.
                task.setBytesRead(file.length());
            }

            if (cancelled) {
                return;
            }


            // Saves the reconciled state before any segment is fetched.
            taskDao.insert(task);
            // A task whose segments are all done completes here, without a storage check.
            if (task.getSegmentsDone() >= playlist.segments.size()) {
                listener.onComplete(task);
                return;
            }

            if (!hasEnoughStorage()) {
                reportError(new InsufficientStorageException());
                return;
            }

            downloadSegments();

        }

        @Override
        public void onFailure(Exception e) {
            if (!cancelled) {
                listener.onError(e);
             }
        }
    };

    private void downloadSegments() {
        if (!cancelled) {
            while (task.getSegmentsDone() < playlist.segments.size()) {
                // Each segment gets a new SegmentDownloader that runs synchronously. The index
                // comes from getSegmentsDone, so that counter is the resume point.
                segmentLoader = new SegmentDownloader(playlist, task, (playlist.segments).get(task.getSegmentsDone()),
                        task.getFile(), networkPolicy, context, segmentListener);
                segmentLoader.run();
                if (hasError || cancelled) {
                    break;
                }

                // The counter advances and is saved only after a segment finishes without an error
                // or cancellation, so a resume retries the interrupted segment.
                task.setSegmentsDone(task.getSegmentsDone() + 1);
                taskDao.insert(task);
            }
            if (!hasError && !cancelled) {
                task.setSegmentsDone((playlist.segments).size());
                try {
                    task.setPosition(task.getFile().length());
                    task.setBytesRead(task.getPosition());
                } catch (Exception e) {
                    // If the file length cannot be read, position falls back to the bytes read.
                    task.setPosition(task.getBytesRead());
                }
                taskDao.insert(task);
                listener.onComplete(task);
            }
        }
        // Runs on every exit path, including a cancellation that happens before the loop starts.
        deleteTempFiles();
    }

    private void updateSpeed() {
        if (System.currentTimeMillis() - lastSpeedCheckMs > 1000) {
            lastSpeedCheckMs = System.currentTimeMillis();
            if (speedStartNanos == -1) {
                speedStartNanos = System.nanoTime();
            } else {
                speedSampleNanos = System.nanoTime();
                // Adds the milliseconds elapsed since the previous sample; for example, 1.2 s
                // between checks adds 1200.
                task.setSavedBytes(task.getSavedBytes() +
                        (long) ((float) (speedSampleNanos - speedStartNanos) / 1000000));
                speedStartNanos = speedSampleNanos;
            }


            if (speedWindowStartNanos == -1) {
                speedWindowStartNanos = System.nanoTime();
                speedBaseBytes = task.getBytesRead();
            } else {
                speedWindowNowNanos = System.nanoTime();
                if (speedWindowNowNanos - speedWindowStartNanos >= 1000000000) {
                    long bytesInWindow = task.getBytesRead() - speedBaseBytes;
                    // Bytes per second over the window; for example, 3,000,000 bytes in 1.5 s
                    // gives 2,000,000.
                    task.setLastPosition((long) ((double) (bytesInWindow) / (speedWindowNowNanos - speedWindowStartNanos) * 1000000000));
                    speedBaseBytes = task.getBytesRead();
                    speedWindowStartNanos = speedWindowNowNanos;
                }
            }
        }
    }

    private void persistProgress() {
        if (System.currentTimeMillis() - lastSaveMs > 1200) {
            taskDao.insert(task);
            lastSaveMs = System.currentTimeMillis();
        }
    }

    private void notifyProgress() {
        if (System.currentTimeMillis() - lastProgressNotifyMs > 800) {
            lastProgressNotifyMs = System.currentTimeMillis();
            // The listener receives a new DownloadItem built from task, not task itself.
            DownloadItem snapshot = new DownloadItem(task);
            listener.onProgress(snapshot);
        }
    }

    private boolean hasEnoughStorage() {
        synchronized (task) {
            try {
                if (!task.isStarted()) {
                    return true;
                }

                // For example, a position of 100 MB with 30 MB read needs more than 170 MB free.
                long estimatedBytesRemaining = (task.getPosition() * 2) - task.getBytesRead();
                LocalFile file = task.getFile().getParentFile();
                // A free-space reading of zero or less passes the check, and so does any
                // exception.
                if (file.getFreeSpace() <= 0) {
                    return true;
                }

                long availableBytes = file.getFreeSpace();
                return availableBytes > estimatedBytesRemaining;
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        }
    }


    /**
     * The loaders stay null until they are created, and later stages check cancelled before they
     * start.
     */
    public void cancel() {
        cancelled = true;
        if (playlistLoader != null) {
            playlistLoader.cancel();
        }
        if (segmentLoader != null) {
            segmentLoader.cancel();
        }
    }

    private void reportError(Throwable throwable) {
        listener.onError(throwable);
    }

    private void deleteTempFiles() {
        try {
            // Deletes the .ts file named after the task key in the hidden .data subfolder of the
            // download folder; failures are ignored.
            LocalFile movie = new LocalFile(task.getFolder() + LocalFile.separator + ".data", task.getKey() + ".ts");
            movie.delete();
        } catch (Exception ignored) {
        }
    }

    public interface DownloadListener {
        void onStart(DownloadItem task);

        void onError(Throwable throwable);

        void onProgress(DownloadItem task);

        void onComplete(DownloadItem task);
    }
}
