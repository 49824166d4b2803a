/*
 * Runs one download step of a VideoderTask and copies the downloader's progress into the task's
 * model objects. startDownload picks the download record for the TaskType and sets a RUNNING
 * detailed state. It then hands either a chunked com.telvatec DownloadTask or an HLS DownloadItem
 * to the matching library; the choice depends on whether the format protocol is "hls" or the
 * link's extension is m3u8. The two library listeners call applyFastDownload or applyHlsDownload
 * to update size, chunk and speed fields, then forward start, progress, complete or error to the
 * TaskListener. Once cancel sets the volatile cancelled flag, every later callback and
 * notification returns without doing anything.
 */
package com.welrabex.videoderbeta.taskmanager.download;

import android.content.Context;
import android.util.Pair;

import com.welrabex.videoderbeta.extractor.task.ExtractTask.ExtractorFacade;
import com.welrabex.videoderbeta.taskmanager.model.DownloadState;
import com.welrabex.videoderbeta.taskmanager.model.DownloadTaskUtils;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.download.GeneralDownload;
import com.welrabex.videoderbeta.taskmanager.model.download.HackedDownload;
import com.welrabex.videoderbeta.taskmanager.model.error.ConversionError;
import com.welrabex.videoderbeta.taskmanager.model.error.DownloadError;
import com.welrabex.videoderbeta.taskmanager.model.error.LinkDownloadError;
import com.welrabex.videoderbeta.taskmanager.model.error.MuxingError;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.synovel.core.ConversionInput;
import com.crashlytics.android.Crashlytics;
import com.telvatec.main.DownloadTask;
import com.telvatec.main.NetworkTypeFilter;
import com.telvatec.model.FileChunk;
import com.evrolix.hlsdownloader.main.DownloadWorker;
import com.evrolix.hlsdownloader.main.NetworkConditions;
import com.evrolix.hlsdownloader.model.DownloadItem;

import minelio.norderia.com.internal.api.subtitle.export.model.ExportResult;
import minelio.norderia.com.internal.libs.response.AsyncOperation;
import minelio.norderia.com.internal.libs.tracker.DownloadTracker;
import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.Subtitle;
import minelio.norderia.com.internal.AppUtils.NetworkUtils;
import minelio.norderia.com.internal.utils.StreamUtils;
import minelio.norderia.com.internal.AppUtils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance drives a single download of one TaskType for one VideoderTask. At most one of
 * fastDownloader and hlsDownloader is assigned, depending on the branch taken in startDownload.
 */
final class DownloadTaskRunner2 {

    /**
     * Fixed at construction; it decides which model record every apply and state method touches
     * and is passed back on each listener call.
     */
    private final TaskType type;
    private final VideoderTask task;
    /**
     * Used to start the downloaders, to find the subtitle directory, to check connectivity in
     * reportError and to convert subtitles.
     */
    private Context context;
    private TaskListener listener;
    /**
     * Volatile so that a write from cancel on one thread is seen by library callbacks running on
     * another thread. Every listener method and notifyEventError checks it before doing any work.
     */
    private volatile boolean cancelled;

    /**
     * Handle returned by DownloadTask.start; cancel uses it, and fastListener.onError reads its
     * getDownloadInfo because the error callback carries no task.
     */
    private DownloadTask fastDownloader;
    /**
     * Handle returned by DownloadWorker.start; cancel uses it, and hlsListener.onError reads
     * getTask from it.
     */
    private DownloadWorker hlsDownloader;

    /**
     * Shared between fetchSubtitles, which polls it, and the conversion callback, which clears it.
     * True only while a subtitle conversion result is pending.
     */
    private boolean subtitleWaiting = false;

    /**
     * Only stores its arguments. Nothing starts until startDownload is called.
     */
    public DownloadTaskRunner2(VideoderTask task, TaskType type, Context context, TaskListener listener) {
        this.task = task;
        this.type = type;
        this.context = context;
        this.listener = listener;
        cancelled = false;
    }

    /**
     * Internal event kinds that notifyEventError maps onto the four TaskListener methods.
     */
    private enum TaskEvent {
        start,
        progress,
        complete,
        error
    }

    /**
     * Selects which model record is downloaded and updated. The first four values, together with
     * SIMPLE_HACKED_DOWNLOAD, all use a HackedDownload record. GENERAL_DOWNLOAD uses a
     * GeneralDownload record, and SUBTITLE_DOWNLOAD is built straight from the task's Subtitle.
     */
    public enum TaskType {
        MUX_TASK_VIDEO_DOWNLOAD,
        MUX_TASK_AUDIO_DOWNLOAD,
        CONVERSION_TASK_DOWNLOAD,
        HLS_TASK_DOWNLOAD,
        GENERAL_DOWNLOAD,
        SIMPLE_HACKED_DOWNLOAD,
        SUBTITLE_DOWNLOAD
    }

    /**
     * Receives callbacks from the chunked downloader. Inside these methods the parameter named
     * task is the library's task, which hides the VideoderTask field. That is why
     * applyFastDownload refers to the model task as this.task.
     */
    private DownloadTask.DownloadListener fastListener = new DownloadTask.DownloadListener() {
        // Increments the global download tracker, updates the model from the library task, then
        // reports start. The matching onDownloadStopped is called in onComplete or onError.
        @Override
        public void onStart(com.telvatec.model.DownloadTask task) {
            if (cancelled) {
                return;
            }

            DownloadTracker.getInstance().onDownloadStarted();
            applyFastDownload(task, false);
            notifyEvent(TaskEvent.start);
        }

        // Fires repeatedly while bytes arrive; each call rewrites the chunk arrays before the
        // listener is told, so the listener sees current numbers.
        @Override
        public void onProgress(com.telvatec.model.DownloadTask task) {
            if (cancelled) {
                return;
            }

            applyFastDownload(task, false);
            notifyEvent(TaskEvent.progress);
        }

        // Passing true makes applyFastDownload record a single fully downloaded chunk. For
        // GENERAL_DOWNLOAD it also runs fetchSubtitles, which may block this callback for up to 15
        // seconds before complete is reported.
        @Override
        public void onComplete(com.telvatec.model.DownloadTask task) {
            if (cancelled) {
                return;
            }

            DownloadTracker.getInstance().onDownloadStopped();
            applyFastDownload(task, true);
            notifyEvent(TaskEvent.complete);
        }

        // The error callback has no task argument, so progress is read back from fastDownloader.
        // The null check covers an error reported before start returned its handle.
        @Override
        public void onError(Throwable error) {
            if (cancelled || fastDownloader == null) {
                return;
            }

            DownloadTracker.getInstance().onDownloadStopped();
            // Model state is refreshed first so the partial chunk lengths are saved before the
            // listener handles the error.
            applyFastDownload(fastDownloader.getDownloadInfo(), false);
            notifyEventError(TaskEvent.error, error);
        }
    };

    /**
     * Same flow as fastListener but for the HLS worker, whose DownloadItem is mapped by
     * applyHlsDownload.
     */
    private DownloadWorker.DownloadListener hlsListener = new DownloadWorker.DownloadListener() {
        // Counts the download as started in the tracker and copies the item's position and bytes
        // read into the model.
        @Override
        public void onStart(DownloadItem hlsItem) {
            if (cancelled) {
                return;
            }

            DownloadTracker.getInstance().onDownloadStarted();
            applyHlsDownload(hlsItem, false);
            notifyEvent(TaskEvent.start);
        }

        // Each progress tick overwrites the one-element chunk arrays with the item's current
        // values.
        @Override
        public void onProgress(DownloadItem hlsItem) {
            if (cancelled) {
                return;
            }

            applyHlsDownload(hlsItem, false);
            notifyEvent(TaskEvent.progress);
        }

        // With complete set, both chunk arrays hold bytesRead, so the size and downloaded length
        // match.
        @Override
        public void onComplete(DownloadItem hlsItem) {
            if (cancelled) {
                return;
            }

            DownloadTracker.getInstance().onDownloadStopped();
            applyHlsDownload(hlsItem, true);
            notifyEvent(TaskEvent.complete);
        }

        // Stops the tracker count and saves the item's last state from hlsDownloader before
        // reporting the error.
        @Override
        public void onError(Throwable error) {
            if (cancelled) {
                return;
            }

            DownloadTracker.getInstance().onDownloadStopped();
            applyHlsDownload(hlsDownloader.getTask(), false);
            notifyEventError(TaskEvent.error, error);
        }
    };

    /**
     * Builds a request for the current TaskType and starts one downloader, storing its handle for
     * cancel. Any exception during setup is caught: it is logged, an error code is written into
     * the task via reportError, and error is reported with a null Throwable.
     */
    public void startDownload() {
        try {
            com.telvatec.model.DownloadTask downloadTask = null;
            DownloadItem hlsItem = null;
            // Passed to DownloadTask.start. It stays 1.0 for GENERAL_DOWNLOAD and
            // SUBTITLE_DOWNLOAD and is raised to 2.0 for the muxing, conversion and HLS task
            // types.
            float speedMultiplier = 1.0f;

            // All five types in this group read a HackedDownload from a different part of the
            // task. Every type in the group gets a RUNNING detailed state before the download
            // starts.
            if (type.equals(TaskType.SIMPLE_HACKED_DOWNLOAD)
                    || type.equals(TaskType.MUX_TASK_VIDEO_DOWNLOAD)
                    || type.equals(TaskType.MUX_TASK_AUDIO_DOWNLOAD)
                    || type.equals(TaskType.CONVERSION_TASK_DOWNLOAD)
                    || type.equals(TaskType.HLS_TASK_DOWNLOAD)) {
                speedMultiplier = 2.0f;
                HackedDownload download = null;
                switch (type) {
                    case MUX_TASK_VIDEO_DOWNLOAD:
                        task.setDetailedState(DownloadState.DOWNLOAD_AND_MUX_VIDEO_DOWNLOAD_RUNNING);
                        download = task.getMuxingTask().getVideoToMux();
                        break;
                    case MUX_TASK_AUDIO_DOWNLOAD:
                        task.setDetailedState(DownloadState.DOWNLOAD_AND_MUX_AUDIO_DOWNLOAD_RUNNING);
                        download = task.getMuxingTask().getAudioToMux();
                        break;
                    case CONVERSION_TASK_DOWNLOAD:
                        task.setDetailedState(DownloadState.DOWNLOAD_AND_CONVERT_TO_AUDIO_DOWNLOAD_RUNNING);
                        download = task.getConversionTask().getDownloadToConvert();
                        break;
                    case HLS_TASK_DOWNLOAD:
                        task.setDetailedState(DownloadState.HLS_TASK_DOWNLOAD_RUNNING);
                        download = task.getHlsTask().getDownload();
                        break;
                    case SIMPLE_HACKED_DOWNLOAD:
                        // Resets the 2.0 set just above, so a simple hacked download runs with
                        // multiplier 1.0.
                        speedMultiplier = 1.0f;
                        task.setDetailedState(DownloadState.SIMPLE_HACKED_DOWNLOAD_RUNNING);
                        download = task.getSimpleHackedDownload();
                        break;
                }

                // Chooses the HLS worker when the protocol is "hls" or the link's extension is
                // m3u8. For example, a link whose extension is mp4 with protocol "https" goes to
                // the chunked downloader.
                if (isEmptyValue(download.getFormatInfo().getProtocol(), false) || isEmptyValue(download.getDownloadLink(), true)) {
                    // The HLS item carries the format's total bitrate and the expected size, which
                    // the chunked request does not take.
                    hlsItem = new DownloadItem(
                            download.getDownloadLink(),
                            VideoderUtils.convertHeaders(download.getHeaders()),
                            download.getFormatInfo().getTotalBitrate(),
                            download.getSize(),
                            download.getDownloadLocation(),
                            download.getFileName(),
                            download.getFormatInfo().getExtension(),
                            download.getHackedDownloadId()
                    );
                } else {
                    // Chunked request with headers as pairs, a true flag and the record's max
                    // chunk count. The downloader may split the file into up to that many parts.
                    downloadTask = new com.telvatec.model.DownloadTask(
                            download.getDownloadLink(),
                            VideoderUtils.convertToPairs(download.getHeaders()),
                            download.getDownloadLocation(),
                            download.getFileName(),
                            download.getFormatInfo().getExtension(),
                            download.getHackedDownloadId(),
                            true,
                            download.getMaxChunksCount()
                    );
                }
            }

            // General downloads test only the link's extension and send no headers. The HLS item
            // here is given a bitrate of 0 because GeneralDownload has no format info.
            if (type.equals(TaskType.GENERAL_DOWNLOAD)) {
                task.setDetailedState(DownloadState.GENERAL_DOWNLOAD_RUNNING);
                GeneralDownload download = task.getGeneralDownload();
                if (isEmptyValue(download.getDownloadLink(), true)) {
                    hlsItem = new DownloadItem(
                            download.getDownloadLink(),
                            null,
                            0,
                            download.getSize(),
                            download.getDownloadLocation(),
                            download.getFileName(),
                            download.getFileExtension(),
                            download.getGeneralDownloadId()
                    );
                } else {
                    downloadTask = new com.telvatec.model.DownloadTask(
                            download.getDownloadLink(),
                            null,
                            download.getDownloadLocation(),
                            download.getFileName(),
                            download.getFileExtension(),
                            download.getGeneralDownloadId(),
                            true,
                            download.getMaxChunksCount()
                    );
                }
            }

            // Subtitles always go through the chunked downloader with a single chunk, stored in
            // the app's subtitle directory under a name built from the media and the subtitle.
            if (type.equals(TaskType.SUBTITLE_DOWNLOAD)) {
                Subtitle subtitle = DownloadTaskUtils.SubtitleHelper.getSubtitle(task);
                Media video = DownloadTaskUtils.getMedia(task);

                // With no subtitle or media there is nothing to fetch. The step is reported as
                // complete at once, and no downloader is started, so cancel has nothing to stop.
                if (subtitle == null || video == null) {
                    notifyEvent(TaskEvent.complete);
                    return;
                } else {
                    String url = subtitle.getUrl();
                    String fileName = DownloadTaskUtils.SubtitleHelper.buildSubtitleFileName(video, subtitle);
                    String fileExtension = subtitle.getExtension();
                    String filePath = DownloadTaskUtils.SubtitleHelper.getSubtitleDir(context);
                    List<Pair<String, String>> headers = VideoderUtils.convertToPairs(subtitle.getHeaders());
                    String id = subtitle.getId();
                    downloadTask = new com.telvatec.model.DownloadTask(
                            url,
                            headers,
                            filePath,
                            fileName,
                            fileExtension,
                            id,
                            true,
                            1
                    );
                }
            }

            // Value handed to the network filter or conditions: 6 when the wifi-only setting is
            // on, otherwise 1.
            final int maxCon = 6;

            // Exactly one of downloadTask and hlsItem is set by the branches above. When
            // downloadTask is null the HLS worker is started with hlsItem.
            if (downloadTask != null) {
                fastDownloader = DownloadTask.start(downloadTask,
                        speedMultiplier,
                        new NetworkTypeFilter(VideoderUtils.isWifiOnlyDownloadEnabled() ? maxCon : 1),
                        context,
                        fastListener);
            } else {
                hlsDownloader = DownloadWorker.start(hlsItem,
                        new NetworkConditions(VideoderUtils.isWifiOnlyDownloadEnabled() ? maxCon : 1),
                        context,
                        hlsListener);
            }
        } catch (Exception e) {
            // Setup failure path; for example a null format info or a missing muxing task would
            // land here.
            e.printStackTrace();
            Crashlytics.logException(e);
            // reportError runs before the notification so the listener already sees the stored
            // error code on the task.
            reportError();
            notifyEvent(TaskEvent.error);
        }
    }

    /**
     * Returns true when the value points to HLS. With the flag set, the value is treated as a link
     * and true means its extension is m3u8; without it, true means the value equals "hls". A null
     * value yields false in the "hls" branch.
     */
    private boolean isEmptyValue(String value, boolean checkFileExtension) {
        if (checkFileExtension) {
            String ext = VideoderUtils.getFileExtension(value);
            return ext != null && ext.equals("m3u8");
        } else {
            return "hls".equals(value);
        }
    }

    /**
     * Copies the chunked downloader's state into the model record chosen by type.
     * SUBTITLE_DOWNLOAD matches neither branch, so subtitle progress updates no record.
     */
    private void applyFastDownload(com.telvatec.model.DownloadTask task, boolean complete) {

        // Re-selects the HackedDownload for the type and re-applies the RUNNING state on every
        // callback, so the state stays RUNNING until complete or interrupt changes it.
        if (type.equals(TaskType.SIMPLE_HACKED_DOWNLOAD)
                || type.equals(TaskType.MUX_TASK_VIDEO_DOWNLOAD)
                || type.equals(TaskType.MUX_TASK_AUDIO_DOWNLOAD)
                || type.equals(TaskType.CONVERSION_TASK_DOWNLOAD)
                || type.equals(TaskType.HLS_TASK_DOWNLOAD)) {
            HackedDownload download = null;
            switch (type) {
                case MUX_TASK_VIDEO_DOWNLOAD:
                    this.task.setDetailedState(DownloadState.DOWNLOAD_AND_MUX_VIDEO_DOWNLOAD_RUNNING);
                    download = this.task.getMuxingTask().getVideoToMux();
                    break;
                case MUX_TASK_AUDIO_DOWNLOAD:
                    this.task.setDetailedState(DownloadState.DOWNLOAD_AND_MUX_AUDIO_DOWNLOAD_RUNNING);
                    download = this.task.getMuxingTask().getAudioToMux();
                    break;
                case CONVERSION_TASK_DOWNLOAD:
                    this.task.setDetailedState(DownloadState.DOWNLOAD_AND_CONVERT_TO_AUDIO_DOWNLOAD_RUNNING);
                    download = this.task.getConversionTask().getDownloadToConvert();
                    break;
                case HLS_TASK_DOWNLOAD:
                    this.task.setDetailedState(DownloadState.HLS_TASK_DOWNLOAD_RUNNING);
                    download = this.task.getHlsTask().getDownload();
                    break;
                case SIMPLE_HACKED_DOWNLOAD:
                    this.task.setDetailedState(DownloadState.SIMPLE_HACKED_DOWNLOAD_RUNNING);
                    download = this.task.getSimpleHackedDownload();
                    break;
            }

            // Stores the downloader's task id, resumable flag and total size; the rebuilding flag
            // is cleared and set again below only if the task reports a rebuild.
            download.setFastDownloaderTaskId(task.getTaskId());
            download.setResumable(task.isResumable());
            download.setSize(task.getTotalSize());
            download.setRebuilding(false);

            // On completion the chunk layout collapses to one chunk whose size and current length
            // are both the total. For example, a 5,000,000-byte file becomes [5000000] and
            // [5000000].
            if (complete) {
                download.setChunksSizes(new long[]{task.getTotalSize()});
                download.setChunksCurrentLengths(new long[]{task.getTotalSize()});
            } else {

                // While the library rebuilds its chunk state, its status value is stored as the
                // rebuilding progress.
                if (task.isRebuilt()) {
                    download.setRebuilding(true);
                    download.setRebuildingProgress(task.getStatus());
                }

                // The model's arrays are parallel: index i holds chunk i's length and its
                // downloaded length.
                ArrayList<FileChunk> chunks = task.getChunks();
                if (chunks != null && chunks.size() > 0) {
                    // Arrays are reallocated only when missing or when the chunk count changes.
                    // For example, 4 chunks reuse existing arrays of length 4 and are overwritten
                    // in place, while a change to 6 chunks allocates two new arrays of length 6.
                    if (download.getChunksSizes() == null || download.getChunksCurrentLengths() == null || download.getChunksSizes().length != chunks.size() || download.getChunksCurrentLengths().length != chunks.size()) {
                        long[] totalLengths = new long[chunks.size()];
                        long[] currentLengths = new long[chunks.size()];
                        download.setChunksSizes(totalLengths);
                        download.setChunksCurrentLengths(currentLengths);
                    }
                    int i = 0;
                    for (FileChunk chunk : chunks) {
                        download.getChunksSizes()[i] = chunk.getLength();
                        download.getChunksCurrentLengths()[i] = chunk.getDownloadedLength();
                        i++;
                    }
                } else {
                    // No chunk list, or an empty one, clears both arrays to null instead of
                    // leaving stale values.
                    download.setChunksSizes(null);
                    download.setChunksCurrentLengths(null);
                }
            }

            // Speed and up time come from the library task's last update and timestamp values in
            // every state, including completion.
            download.setCurrentDownloadSpeed(task.getLastUpdate());
            download.setUpTime(task.getTimestamp());
        }

        // Same mapping as above for GeneralDownload, except that completion also runs
        // fetchSubtitles on the finished file before the caller reports complete.
        if (type.equals(TaskType.GENERAL_DOWNLOAD)) {
            GeneralDownload download = this.task.getGeneralDownload();
            download.setFastDownloaderTaskId(task.getTaskId());
            download.setSize(task.getTotalSize());
            download.setResumable(task.isResumable());
            download.setRebuilding(false);
            this.task.setDetailedState(DownloadState.GENERAL_DOWNLOAD_RUNNING);

            if (complete) {
                download.setChunksSizes(new long[]{task.getTotalSize()});
                download.setChunksCurrentLengths(new long[]{task.getTotalSize()});
                // Runs synchronously on the downloader's callback thread; complete is not reported
                // until this returns.
                fetchSubtitles(download);
            } else {

                if (task.isRebuilt()) {
                    download.setRebuilding(true);
                    download.setRebuildingProgress(task.getStatus());
                }

                ArrayList<FileChunk> chunks = task.getChunks();
                if (chunks != null && chunks.size() > 0) {
                    if (download.getChunksSizes() == null || download.getChunksCurrentLengths() == null || download.getChunksSizes().length != chunks.size() || download.getChunksCurrentLengths().length != chunks.size()) {
                        long[] totalLengths = new long[chunks.size()];
                        long[] currentLengths = new long[chunks.size()];
                        download.setChunksSizes(totalLengths);
                        download.setChunksCurrentLengths(currentLengths);
                    }
                    int i = 0;
                    for (FileChunk chunk : chunks) {
                        download.getChunksSizes()[i] = chunk.getLength();
                        download.getChunksCurrentLengths()[i] = chunk.getDownloadedLength();
                        i++;
                    }
                } else {
                    download.setChunksSizes(null);
                    download.setChunksCurrentLengths(null);
                }
            }

            download.setCurrentDownloadSpeed(task.getLastUpdate());
            download.setUpTime(task.getTimestamp());
        }
    }

    /**
     * Post-processing of a finished general download. When the file extension equals "" and
     * VideoderUtils.matchesEmptyPattern accepts the first two units read from the file, it starts
     * an asynchronous subtitle conversion. It then blocks until the callback clears
     * subtitleWaiting or the time limit passes. Exceptions are printed and swallowed, so
     * completion is still reported afterwards.
     */
    private void fetchSubtitles(GeneralDownload download) {
        try {
            subtitleWaiting = false;

            // StringUtils.equalsNullSafe is used so a null extension does not throw here.
            if (StringUtils.equalsNullSafe(download.getFileExtension(), "")) {
                // Reads the start of the downloaded file; the 2 is passed to readStreamAsText as
                // its limit.
                if (VideoderUtils.matchesEmptyPattern(StreamUtils.readStreamAsText(download.getDownloadFile().getPath(), 2))) {
                    ConversionInput inputFile = new ConversionInput(download.getDownloadLocation(), download.getFileName(), download.getFileExtension(), null);
                    ConversionInput outputFile = new ConversionInput(download.getDownloadLocation(), download.getFileName(), download.getFileExtension(), null);
                    // Set before starting the conversion so the wait loop below runs even if the
                    // callback fires immediately and clears the flag first.
                    subtitleWaiting = true;
                    ExtractorFacade.convertSubtitle(context,
                            inputFile,
                            "",
                            outputFile,
                            false,
                            new AsyncOperation.ResponseCallback<ExportResult>() {
                                @Override
                                public void onResponse(ExportResult result) {
                                    handleExportResult(result);
                                }

                                // Clearing the flag ends the wait loop regardless of the result's
                                // content.
                                public void handleExportResult(ExportResult result) {
                                    subtitleWaiting = false;
                                }
                            });
                }
            }

            // Wait for the callback, giving up after 15 seconds
            long count = 0;
            // Elapsed time is measured from here. If no conversion was started, subtitleWaiting is
            // already false and the loop is skipped.
            long startTime = System.currentTimeMillis();
            while (subtitleWaiting) {
                try {
                    Thread.sleep(50);
                    count = System.currentTimeMillis() - startTime;
                    if (count > 15000) {
                        break;
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the HLS worker's DownloadItem onto the model record for the type. HLS progress is
     * always stored as a single chunk and the record is always marked resumable.
     */
    private void applyHlsDownload(DownloadItem hlsItem, boolean complete) {

        if (type.equals(TaskType.SIMPLE_HACKED_DOWNLOAD)
                || type.equals(TaskType.MUX_TASK_VIDEO_DOWNLOAD)
                || type.equals(TaskType.MUX_TASK_AUDIO_DOWNLOAD)
                || type.equals(TaskType.CONVERSION_TASK_DOWNLOAD)
                || type.equals(TaskType.HLS_TASK_DOWNLOAD)) {
            HackedDownload download = null;
            switch (type) {
                case MUX_TASK_VIDEO_DOWNLOAD:
                    this.task.setDetailedState(DownloadState.DOWNLOAD_AND_MUX_VIDEO_DOWNLOAD_RUNNING);
                    download = this.task.getMuxingTask().getVideoToMux();
                    break;
                case MUX_TASK_AUDIO_DOWNLOAD:
                    this.task.setDetailedState(DownloadState.DOWNLOAD_AND_MUX_AUDIO_DOWNLOAD_RUNNING);
                    download = this.task.getMuxingTask().getAudioToMux();
                    break;
                case CONVERSION_TASK_DOWNLOAD:
                    this.task.setDetailedState(DownloadState.DOWNLOAD_AND_CONVERT_TO_AUDIO_DOWNLOAD_RUNNING);
                    download = this.task.getConversionTask().getDownloadToConvert();
                    break;
                case HLS_TASK_DOWNLOAD:
                    this.task.setDetailedState(DownloadState.HLS_TASK_DOWNLOAD_RUNNING);
                    download = this.task.getHlsTask().getDownload();
                    break;
                case SIMPLE_HACKED_DOWNLOAD:
                    this.task.setDetailedState(DownloadState.SIMPLE_HACKED_DOWNLOAD_RUNNING);
                    download = this.task.getSimpleHackedDownload();
                    break;
            }

            // The item's key becomes the stored downloader task id, and its position becomes the
            // size.
            download.setFastDownloaderTaskId(hlsItem.getKey());
            download.setResumable(true);
            download.setSize(hlsItem.getPosition());
            download.setRebuilding(false);

            // When complete, both chunk values are bytesRead. Otherwise they are position and
            // bytesRead; for example, position 1000 and bytesRead 400 give [1000] and [400].
            if (complete) {
                download.setChunksSizes(new long[]{hlsItem.getBytesRead()});
                download.setChunksCurrentLengths(new long[]{hlsItem.getBytesRead()});
            } else {
                download.setChunksSizes(new long[]{hlsItem.getPosition()});
                download.setChunksCurrentLengths(new long[]{hlsItem.getBytesRead()});
            }

            // Speed and up time come from the item's last position and saved bytes.
            download.setCurrentDownloadSpeed(hlsItem.getLastPosition());
            download.setUpTime(hlsItem.getSavedBytes());
        }

        // GeneralDownload gets the identical mapping; SUBTITLE_DOWNLOAD never reaches this method
        // because subtitles always use the chunked downloader.
        if (type.equals(TaskType.GENERAL_DOWNLOAD)) {
            GeneralDownload download = this.task.getGeneralDownload();
            download.setFastDownloaderTaskId(hlsItem.getKey());
            download.setSize(hlsItem.getPosition());
            download.setResumable(true);
            download.setRebuilding(false);
            this.task.setDetailedState(DownloadState.GENERAL_DOWNLOAD_RUNNING);

            if (complete) {
                download.setChunksSizes(new long[]{hlsItem.getBytesRead()});
                download.setChunksCurrentLengths(new long[]{hlsItem.getBytesRead()});
            } else {
                download.setChunksSizes(new long[]{hlsItem.getPosition()});
                download.setChunksCurrentLengths(new long[]{hlsItem.getBytesRead()});
            }

            download.setCurrentDownloadSpeed(hlsItem.getLastPosition());
            download.setUpTime(hlsItem.getSavedBytes());
        }
    }

    /**
     * Writes an error code into the task's own record after a setup failure: NO_INTERNET when no
     * network is available, otherwise UNKNOWN_DOWNLOAD_ERROR. It switches on the VideoderTask's
     * type, not on this runner's TaskType, so both muxing downloads share one muxing error field.
     */
    private void reportError() {
        boolean networkUnavailable = !NetworkUtils.isNetworkAvailable(context);
        // Task types not listed here store no error code.
        switch (task.getType()) {
            case SIMPLE_HACKED_DOWNLOAD:
                task.getSimpleHackedDownload().setLastSimpleHackedError(networkUnavailable
                        ? LinkDownloadError.NO_INTERNET
                        : LinkDownloadError.UNKNOWN_DOWNLOAD_ERROR);
                break;
            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                task.getConversionTask().setLastConversionError(networkUnavailable
                        ? ConversionError.NO_INTERNET
                        : ConversionError.UNKNOWN_DOWNLOAD_ERROR);
                break;
            case HLS_TASK:
                task.getHlsTask().setLastError(networkUnavailable
                        ? ConversionError.NO_INTERNET
                        : ConversionError.UNKNOWN_DOWNLOAD_ERROR);
                break;
            case HACKED_DOWNLOAD_MUX:
                task.getMuxingTask().setLastMuxingError(networkUnavailable
                        ? MuxingError.NO_INTERNET
                        : MuxingError.UNKNOWN_DOWNLOAD_ERROR);
                break;
            case GENERAL_DOWNLOAD:
                task.getGeneralDownload().setLastGeneralDownloadError(networkUnavailable
                        ? DownloadError.NO_INTERNET
                        : DownloadError.UNKNOWN_DOWNLOAD_ERROR);
                break;
        }
    }

    /**
     * The flag is set before the downloaders are cancelled, so any callback they fire while
     * stopping is dropped by the cancelled checks.
     */
    public void cancel() {
        cancelled = true;
        if (fastDownloader != null) {
            fastDownloader.cancel();
        }
        if (hlsDownloader != null) {
            hlsDownloader.cancel();
        }
    }

    /**
     * Only simple hacked and general downloads get a COMPLETE state here. For the other types the
     * state is left as RUNNING, and the listener is expected to move the task on to muxing,
     * conversion or the next step.
     */
    private void markSimpleComplete() {
        switch (type) {
            case SIMPLE_HACKED_DOWNLOAD:
                task.setDetailedState(DownloadState.SIMPLE_HACKED_DOWNLOAD_COMPLETE);
                break;
            case GENERAL_DOWNLOAD:
                task.setDetailedState(DownloadState.GENERAL_DOWNLOAD_COMPLETE);
                break;
        }
    }

    /**
     * Sets the INTERRUPTED state on the task passed in, not on the field. SUBTITLE_DOWNLOAD has no
     * interrupted state and leaves the task unchanged.
     */
    public void interrupt(VideoderTask task) {

        switch (type) {
            case MUX_TASK_VIDEO_DOWNLOAD:
                task.setDetailedState(DownloadState.DOWNLOAD_AND_MUX_VIDEO_DOWNLOAD_INTERRUPTED);
                break;
            case MUX_TASK_AUDIO_DOWNLOAD:
                task.setDetailedState(DownloadState.DOWNLOAD_AND_MUX_AUDIO_DOWNLOAD_INTERRUPTED);
                break;
            case CONVERSION_TASK_DOWNLOAD:
                task.setDetailedState(DownloadState.DOWNLOAD_AND_CONVERT_TO_AUDIO_DOWNLOAD_INTERRUPTED);
                break;
            case HLS_TASK_DOWNLOAD:
                task.setDetailedState(DownloadState.HLS_TASK_DOWNLOAD_INTERRUPTED);
                break;
            case SIMPLE_HACKED_DOWNLOAD:
                task.setDetailedState(DownloadState.SIMPLE_HACKED_DOWNLOAD_INTERRUPTED);
                break;
            case GENERAL_DOWNLOAD:
                task.setDetailedState(DownloadState.GENERAL_DOWNLOAD_INTERRUPTED);
                break;
        }
    }

    /**
     * Used for events with no Throwable; the error case then reaches the listener with a null
     * error.
     */
    private void notifyEvent(TaskEvent event) {
        notifyEventError(event, null);
    }

    /**
     * Single exit point to the TaskListener. Every listener call passes through the cancelled and
     * null-listener check.
     */
    private void notifyEventError(TaskEvent event, Throwable error) {
        if (cancelled || listener == null) {
            return;
        }

        switch (event) {
            case start:
                listener.onStart(type);
                break;
            case progress:
                listener.onProgress(type);
                break;
            case complete:
                // The COMPLETE state is set before onComplete so the listener already sees it.
                markSimpleComplete();
                listener.onComplete(type);
                break;
            case error:
                // The runner passes itself so the listener can identify which runner failed.
                listener.onError(this, type, error);
                break;
        }
    }

    /**
     * Callbacks to the owner of the runner; each carries the TaskType so one listener can serve
     * several runners of different types.
     */
    public interface TaskListener {
        void onStart(TaskType type);

        void onError(DownloadTaskRunner2 runner, TaskType type, Throwable error);

        void onProgress(TaskType type);

        void onComplete(TaskType type);
    }
}
