/*
 * Prepares one VideoderTask for downloading by refreshing or generating its media links. Tasks
 * that need no links report success at once. Otherwise start() checks the network, sets a detailed
 * state on the task and launches one of two things: an ExtractionTask for preferred downloads, or
 * a MediaExtractor for the other types. Their asynchronous callbacks apply the result to the task
 * and report to the DownloadTaskListener. Every write to the task happens while synchronized on
 * the task itself, and an error event first marks the task as interrupted.
 */
package com.welrabex.videoderbeta.taskmanager.download;

import android.content.Context;

import com.welrabex.videoderbeta.extractor.MediaExtractor;
import com.welrabex.videoderbeta.taskmanager.completion.TaskErrorMapper;
import com.welrabex.videoderbeta.taskmanager.extraction.ExtractionCallback;
import com.welrabex.videoderbeta.taskmanager.extraction.ExtractionTask;
import com.welrabex.videoderbeta.taskmanager.model.DownloadState;
import com.welrabex.videoderbeta.taskmanager.model.DownloadTaskFactory;
import com.welrabex.videoderbeta.taskmanager.model.DownloadTaskUtils;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.error.ConversionError;
import com.welrabex.videoderbeta.taskmanager.model.error.ExtractorError;
import com.welrabex.videoderbeta.taskmanager.model.error.LinkDownloadError;
import com.welrabex.videoderbeta.taskmanager.model.error.MuxingError;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.libs.response.AsyncOperation.ResponseCallback;
import minelio.norderia.com.internal.model.ExtractionResponse;
import minelio.norderia.com.internal.model.IEResult;
import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.PlaybackError;

public class DownloadTaskWorker {
    private final VideoderTask task;
    private Context context;

    /**
     * This extractor, like linkTask, is replaced on each start(), and start() cancels the previous
     * one first so an earlier run cannot keep reporting.
     */
    private MediaExtractor downloader;
    private DownloadTaskListener listener;
    /**
     * Volatile so that cancel() from another thread is seen by the callbacks. Once it is set,
     * start(), linkCallback and notifyListener all stop early.
     */
    private volatile boolean cancelled;
    /**
     * Only taskCallback.onSuccess sets this, on the preferred-download path; getRefreshedTask
     * hands out a new VideoderTask built from it.
     */
    private VideoderTask refreshedTask;
    private ExtractionTask linkTask;

    public DownloadTaskWorker(Context context, VideoderTask task,
            DownloadTaskListener listener) {
        this.context = context;
        this.task = task;
        this.listener = listener;
        this.cancelled = false;
    }

    public void start() {
        if (cancelled) return;
        // These tasks need no link refresh, so success is reported before any network check.
        if (task.getType().equals(VideoderTask.TaskType.GENERAL_DOWNLOAD)) {
            notifyListener(Event.success);
            return;
        }
        // A conversion task whose output file is already valid also skips the refresh.
        if (task.getType().equals(VideoderTask.TaskType.HACKED_DOWNLOAD_CONVERT_TO_AUDIO)
                && task.getConversionTask().isOutputFileValid()) {
            notifyListener(Event.success);
            return;
        }

        // The network kind required depends on the wifi-only setting. When it is unavailable, the
        // error is stored on the task and the error event also sets the interrupted state.
        int networkFlag = VideoderUtils.isWifiOnlyDownloadEnabled() ? 6 : 1;
        if (!AppUtils.NetworkUtils.isNetworkType(context, networkFlag)) {
            markNoInternet();
            notifyListener(Event.error);
            return;
        }

        // Preferred downloads generate links through ExtractionTask, so their result arrives in
        // taskCallback rather than linkCallback.
        if (task.getType().equals(VideoderTask.TaskType.PREFERRED_HACKED_DOWNLOAD)) {
            synchronized (task) {
                task.setDetailedState(DownloadState.PREFERRED_DOWNLOAD_GENERATING_LINKS);
            }
            if (linkTask != null) {
                linkTask.cancel();
            }
            linkTask = new ExtractionTask(context, task, taskCallback);
            linkTask.start();
            notifyListener(Event.start);
            return;
        }

        // Types not listed in the switch leave the detailed state unchanged.
        Media media = DownloadTaskUtils.getMedia(task);
        synchronized (task) {
            switch (task.getType()) {
                case SIMPLE_HACKED_DOWNLOAD:
                    task.setDetailedState(DownloadState.
                            SIMPLE_HACKED_DOWNLOAD_REFRESHING_DOWNLOAD_LINKS);
                    break;
                case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                    task.setDetailedState(DownloadState.
                            DOWNLOAD_AND_CONVERT_TO_AUDIO_DOWNLOAD_REFRESHING_DOWNLOAD_LINKS);
                    break;
                case HLS_TASK:
                    task.setDetailedState(DownloadState.
                            HLS_TASK_REFRESHING_DOWNLOAD_LINKS);
                    break;
                case HACKED_DOWNLOAD_MUX:
                    task.setDetailedState(DownloadState.
                            DOWNLOAD_AND_MUX_REFRESHING_DOWNLOAD_LINKS);
                    break;
            }
        }
        if (downloader != null) {
            downloader.cancel();
        }
        downloader = new MediaExtractor(context, media);
        downloader.setCallback(linkCallback);
        downloader.start();
        notifyListener(Event.start);
    }

    /**
     * Each task type keeps its last error on its own sub-object. For example, an HLS task stores a
     * ConversionError value.
     */
    private void markNoInternet() {
        synchronized (task) {
            switch (task.getType()) {
                case SIMPLE_HACKED_DOWNLOAD:
                    task.getSimpleHackedDownload().setLastSimpleHackedError(LinkDownloadError.NO_INTERNET);
                    break;
                case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                    task.getConversionTask().setLastConversionError(ConversionError.NO_INTERNET);
                    break;
                case HLS_TASK:
                    task.getHlsTask().setLastError(ConversionError.NO_INTERNET);
                    break;
                case HACKED_DOWNLOAD_MUX:
                    task.getMuxingTask().setLastMuxingError(MuxingError.NO_INTERNET);
                    break;
                case PREFERRED_HACKED_DOWNLOAD:
                    task.getPreferredDownload().setLastPreferredError(ExtractorError.NO_INTERNET);
                    break;
            }
        }
    }

    /**
     * There is no preferred case here: this is reached only through handleResult, which only the
     * MediaExtractor path used by the other types calls.
     */
    private void markLinkRefreshError() {
        synchronized (task) {
            switch (task.getType()) {
                case SIMPLE_HACKED_DOWNLOAD:
                    task.getSimpleHackedDownload().setLastSimpleHackedError(LinkDownloadError.LINK_REFRESH_ERROR);
                    break;
                case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                    task.getConversionTask().setLastConversionError(ConversionError.LINK_REFRESH_ERROR);
                    break;
                case HLS_TASK:
                    task.getHlsTask().setLastError(ConversionError.LINK_REFRESH_ERROR);
                    break;
                case HACKED_DOWNLOAD_MUX:
                    task.getMuxingTask().setLastMuxingError(MuxingError.LINK_REFRESH_ERROR);
                    break;
            }
        }
    }

    /**
     * Returns a VideoderTask built through the constructor from the live task, not the shared
     * instance that getTask returns.
     */
    public VideoderTask copyTask() {
        return new VideoderTask(task);
    }

    public VideoderTask getTask() {
        return task;
    }

    public VideoderTask getRefreshedTask() {
        return new VideoderTask(refreshedTask);
    }

    /**
     * The flag is set before the extractors are cancelled, so any callback arriving during or
     * after cancellation is dropped.
     */
    public void cancel() {
        cancelled = true;
        if (linkTask != null)
            linkTask.cancel();
        if (downloader != null)
            downloader.cancel();
    }

    /**
     * The outcome is decided under the task lock, but the listener is called after the lock is
     * released. Exactly one of success and error ends up true: if applyMatchingExtraction returns
     * false, a link-refresh error is recorded and an error event follows.
     */
    private void handleResult(IEResult result) {
        boolean success = false;
        boolean error = false;
        synchronized (task) {
            if (DownloadTaskFactory.applyMatchingExtraction(task, result) == true) {
                success = true;
            } else {
                error = true;
                markLinkRefreshError();
            }
        }
        if (success) {
            notifyListener(Event.success);
        } else if (error) {
            notifyListener(Event.error);
        }
    }

    /**
     * Called only from notifyListener on an error event. The mux type takes its state from
     * DownloadTaskUtils.getInterruptedState instead of a fixed constant.
     */
    private void markInterrupted() {
        synchronized (task) {
        switch (task.getType()) {
            case SIMPLE_HACKED_DOWNLOAD:
                task.setDetailedState(DownloadState.SIMPLE_HACKED_DOWNLOAD_INTERRUPTED);
                break;
            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                task.setDetailedState(DownloadState.
                        DOWNLOAD_AND_CONVERT_TO_AUDIO_DOWNLOAD_INTERRUPTED);
                break;
            case HLS_TASK:
                task.setDetailedState(DownloadState.
                        HLS_TASK_DOWNLOAD_INTERRUPTED);
                break;
            case HACKED_DOWNLOAD_MUX:
                task.setDetailedState(new DownloadTaskUtils().getInterruptedState(task));
                break;
            case PREFERRED_HACKED_DOWNLOAD:
                task.setDetailedState(DownloadState.
                    PREFERRED_DOWNLOAD_LINK_GENERATION_INTERRUPTED);
                break;
        }
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Declared with the raw ResponseCallback type, so the payload arrives as an Object and is cast
     * to ExtractionResponse.
     */
    private ResponseCallback<ExtractionResponse> linkCallback = new ResponseCallback() {
        @Override
        public void onResponse(Object data) {
            handleResponse((ExtractionResponse) data);
        }

        public void handleResponse(ExtractionResponse response) {
            if (cancelled) {
                return;
            }
            if (response.isSuccess()) {
                handleResult(response.getResult());
            } else {
                handleLinkError(response.getError());
            }
        }

        // On the retry branch, downloader is replaced with a new MediaExtractor that reuses this
        // same callback, so retries can chain, and no event is fired. Any other code is recorded
        // on the task by TaskErrorMapper, and error is notified outside the lock.
        void handleLinkError(PlaybackError playbackError) {
            boolean error = false;
            synchronized (task) {
                // Error code 11: retry extraction with what the error carries
                if (playbackError.getErrorCode() == 11) {
                    downloader = new MediaExtractor(context, playbackError.getAltUrl());
                    downloader.setCallback(this);
                    downloader.start();
                } else {
                    error = true;
                    TaskErrorMapper.setExtractorError(task, playbackError);
                }
            }
            if (error)
                notifyListener(Event.error);
        }
    };

    /**
     * The callback parameter named task shadows the field, so the worker's own task is reached as
     * DownloadTaskWorker.this.task.
     */
    private ExtractionCallback taskCallback = new ExtractionCallback() {
        @Override
        public void onSuccess(ExtractionTask task) {
            synchronized (DownloadTaskWorker.this.task) {
                // Stored under the task lock so that a getRefreshedTask call made from the success
                // event sees the new value.
                refreshedTask = task.getResultTask();
            }
            notifyListener(Event.success);
        }

        @Override
        public void onError(ExtractionTask task) {
            // No error detail is written to the task here; the task only gets the interrupted
            // state, which notifyListener sets.
            notifyListener(Event.error);
        }
    };

    /**
     * With no listener, or after cancel(), every event is dropped, including the interrupted-state
     * update that an error would make.
     */
    private void notifyListener(Event event) {
        if (listener == null || cancelled)
            return;

        switch (event) {
            case start:
                listener.onStart(this);
                break;
            case success:
                listener.onSuccess(this);
                break;
            case error:
                markInterrupted();
                listener.onError(this);
                break;
        }
    }

    private enum Event {
        start, success, error
    }
}
