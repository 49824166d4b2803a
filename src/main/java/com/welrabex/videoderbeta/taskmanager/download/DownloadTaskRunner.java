/*
 * Drives one VideoderTask through its download steps, running a DownloadTaskRunner2 worker for
 * each step and re-extracting media links when a step fails or a link may have gone stale. start
 * picks the first step from the task type. Worker callbacks then chain the steps: a mux video
 * download is followed by its audio download, then an optional subtitle download, then metadata
 * tagging for simple downloads, cleanup and conversion of the subtitle to srt. The fields hold the
 * current worker and extractor, and startWorker cancels the previous worker. The cancelled flag,
 * checked in each callback, silences further events after cancel, and results reach the
 * DownloadListener as progress, complete or error.
 */
package com.welrabex.videoderbeta.taskmanager.download;

import android.content.Context;

import android_file.io.exceptions.SAFRequiredException;

import com.welrabex.videoderbeta.extractor.MediaExtractor;
import com.welrabex.videoderbeta.extractor.task.ExtractTask;
import com.welrabex.videoderbeta.taskmanager.MetadataTagger;
import com.welrabex.videoderbeta.taskmanager.completion.TaskErrorMapper;
import com.welrabex.videoderbeta.taskmanager.database.TaskLoader;
import com.welrabex.videoderbeta.taskmanager.model.DownloadTaskFactory;
import com.welrabex.videoderbeta.taskmanager.model.DownloadTaskUtils;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.synovel.core.ConversionInput;
import com.telvatec.model.exceptions.InsufficientStorageException;
import com.telvatec.model.exceptions.NoInternetException;

import minelio.norderia.com.internal.api.subtitle.export.model.ExportResult;
import minelio.norderia.com.internal.libs.response.AsyncOperation;
import minelio.norderia.com.internal.model.ExtractionResponse;
import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.PlaybackError;
import minelio.norderia.com.internal.model.Subtitle;
import minelio.norderia.com.internal.AppUtils.NetworkUtils;
import minelio.norderia.com.internal.AppUtils.StringUtils;

public class DownloadTaskRunner
{

    /**
     * Event kinds that notifyListener routes to the matching DownloadListener method.
     */
    private enum DownloadEvent
    {
        progress, complete, error
    }

    private Context context;
    private final VideoderTask task;
    private DownloadListener listener;

    /**
     * Worker for the step now running; each startWorker call replaces it.
     */
    private DownloadTaskRunner2 worker;
    /**
     * Extraction in flight, shared by every re-extraction path and stopped by cancel.
     */
    private MediaExtractor streamDownloader;

    /**
     * Set when a worker starts; it decides whether the retry count resets and whether the mux
     * audio link must be re-extracted.
     */
    private long lastProgressTime;
    /**
     * Re-extraction attempts made since the last reset; onError allows another while it is at most
     * 2.
     */
    private int retryCount;

    /**
     * Volatile, so a write by cancel is visible to callbacks running on other threads.
     */
    private volatile boolean cancelled;

    /**
     * Handles extractions made for the audio step of a mux task. On success, or on any failure
     * other than code 11, it starts the audio download; code 11 restarts extraction on the
     * alternate URL with this same callback.
     */
    private AsyncOperation.ResponseCallback<ExtractionResponse> responseListener = new AsyncOperation.ResponseCallback<ExtractionResponse>()
    {
        @Override
        public void onResponse(ExtractionResponse response)
        {
            handleResult(response);
        }

        public void handleResult(ExtractionResponse response)
        {
            if (cancelled) return;

            if (response.isSuccess())
            {
                // Copies the fresh extraction into the task before the worker reads it.
                DownloadTaskFactory.applyMatchingExtraction(task, response.getResult());
                startWorker(DownloadTaskRunner2.TaskType.MUX_TASK_AUDIO_DOWNLOAD);
            } else
            {
                handleError(response.getError());
            }
        }

        void handleError(PlaybackError error)
        {
            if (error.getErrorCode() == 11)
            {
                streamDownloader = new MediaExtractor(context, error.getAltUrl());
                streamDownloader.setCallback(responseListener);
                streamDownloader.start();
            } else
            {
                if (cancelled) return;
                // A failed extraction still attempts the audio download with the links the task
                // already holds.
                startWorker(DownloadTaskRunner2.TaskType.MUX_TASK_AUDIO_DOWNLOAD);
            }
        }
    };

    /**
     * Handles re-extraction after a failed step. It keeps the original error and step, so success
     * restarts that same step and a final failure reports the step's error rather than the
     * extraction's.
     */
    private class MediaFallbackCallback implements AsyncOperation.ResponseCallback<ExtractionResponse>
    {
        private Throwable error;
        private DownloadTaskRunner2.TaskType step;

        public MediaFallbackCallback(Throwable error, DownloadTaskRunner2.TaskType step)
        {
            this.error = error;
            this.step = step;
        }

        @Override
        public void onResponse(ExtractionResponse response)
        {
            handleResult(response);
        }

        public void handleResult(ExtractionResponse response)
        {
            if (cancelled) return;

            if (response.isSuccess())
            {
                DownloadTaskFactory.applyMatchingExtraction(task, response.getResult());
                startWorker(step);
            } else
            {
                handleError(response.getError());
            }
        }

        void handleError(PlaybackError error)
        {
            if (error.getErrorCode() == 11)
            {
                streamDownloader = new MediaExtractor(context, error.getAltUrl());
                if (streamDownloader != null)
                {
                    // A new callback carries the same error and step across alternate-URL hops.
                    streamDownloader.setCallback(new MediaFallbackCallback(this.error, step));
                    streamDownloader.start();
                } else
                {
                    handleError(new PlaybackError(8));
                }
            } else
            {
                if (cancelled) return;
                // Records the failed step's error, flagging whether the device is offline at this
                // moment.
                TaskErrorMapper.setDownloadError(task, this.error, !NetworkUtils.isNetworkAvailable(context));
                notifyListener(DownloadEvent.error);
            }
        }
    }

    /**
     * Turns worker events into step transitions, retries and listener events for the whole task.
     */
    private DownloadTaskRunner2.TaskListener workerListener = new DownloadTaskRunner2.TaskListener()
    {
        @Override
        public void onStart(DownloadTaskRunner2.TaskType type)
        {
            if (cancelled) return;

            // A progress event arriving more than 10 s after this time clears the retry count.
            lastProgressTime = System.currentTimeMillis();
            notifyListener(DownloadEvent.progress);
        }

        @Override
        public void onProgress(DownloadTaskRunner2.TaskType type)
        {
            if (cancelled) return;

            // Example: a retried step restarts at time 0 and reports progress at 12 s, so
            // retryCount returns to 0 and a later unrelated failure gets a full retry budget
            // again.
            if (retryCount != 0 && System.currentTimeMillis() - lastProgressTime > 10000)
            {
                retryCount = 0;
            }

            notifyListener(DownloadEvent.progress);
        }

        @Override
        public void onError(DownloadTaskRunner2 worker, DownloadTaskRunner2.TaskType type, Throwable error)
        {
            if (cancelled) return;

            // Retry by re-extracting the media, unless the error cannot be fixed that way
            if (NetworkUtils.isNetworkAvailable(context) && retryCount <= 2 && isRetryableError(error) &&
                    !type.equals(DownloadTaskRunner2.TaskType.GENERAL_DOWNLOAD))
            {
                // The condition above passes for retryCount 0, 1 and 2, so a failing step is
                // re-extracted at most three times before its error is reported.
                retryCount++;

                // Stops any extraction still running, so its callback cannot start a second
                // worker.
                if (streamDownloader != null) streamDownloader.cancel();

                Media media = DownloadTaskUtils.getMedia(task);
                // Re-extraction needs the media's web page URL; without one the error is reported
                // at once.
                if (media != null && !StringUtils.isBlankOrInvalid(new String[]{media.getWebPageUrl()}))
                {
                    streamDownloader = new MediaExtractor(context, media);
                    if (streamDownloader == null)
                    {
                        TaskErrorMapper.setDownloadError(task, error, !NetworkUtils.isNetworkAvailable(context));
                        notifyListener(DownloadEvent.error);
                    } else
                    {
                        // On success the callback restarts the same step type that just failed.
                        streamDownloader.setCallback(new MediaFallbackCallback(error, type));
                        streamDownloader.start();
                    }
                } else
                {
                    TaskErrorMapper.setDownloadError(task, error, !NetworkUtils.isNetworkAvailable(context));
                    notifyListener(DownloadEvent.error);
                }
            } else
            {
                // A failed subtitle download is not fatal: the task completes without it.
                if (type.equals(DownloadTaskRunner2.TaskType.SUBTITLE_DOWNLOAD))
                {
                    onComplete(type);
                    return;
                }

                // Stops the failed worker's task before its error is recorded and reported.
                worker.interrupt(task);
                TaskErrorMapper.setDownloadError(task, error, !NetworkUtils.isNetworkAvailable(context));
                notifyListener(DownloadEvent.error);
            }
        }

        @Override
        public void onComplete(DownloadTaskRunner2.TaskType type)
        {
            if (cancelled) return;

            // Mux tasks download the video first, and its completion moves on to the audio step
            // instead of finishing.
            if (type.equals(DownloadTaskRunner2.TaskType.MUX_TASK_VIDEO_DOWNLOAD))
            {
                retryAudioDownload();
            } else if (!type.equals(DownloadTaskRunner2.TaskType.SUBTITLE_DOWNLOAD) && hasSubtitle())
            {
                // After any main step, a subtitle attached to the task is downloaded as a separate
                // final step.
                startWorker(DownloadTaskRunner2.TaskType.SUBTITLE_DOWNLOAD);
            } else
            {
                if (task.getType().equals(VideoderTask.TaskType.SIMPLE_HACKED_DOWNLOAD))
                {
                    MetadataTagger metadataTagger = new MetadataTagger(task);
                    metadataTagger.applyMetadata(context);
                }
                // Clears any error stored by earlier failed attempts and calls removeDownloads on
                // the task before completion is reported.
                TaskErrorMapper.clearError(task);
                new DownloadTaskUtils().removeDownloads(task);

                finishWithSubtitle(type);
            }
        }

        // Errors that re-extraction cannot fix: no internet, an SAFRequiredException and
        // insufficient storage, checked in both exception families.
        private boolean isRetryableError(Throwable error)
        {
            return !(error instanceof NoInternetException        ||
                    error instanceof com.evrolix.hlsdownloader.model.exceptions.NoInternetException        ||
                    error instanceof SAFRequiredException        ||
                    error instanceof InsufficientStorageException                                        ||
                    error instanceof com.evrolix.hlsdownloader.model.exceptions.InsufficientStorageException);
        }
    };

    public DownloadTaskRunner(Context context, VideoderTask task, DownloadListener listener)
    {
        this.task = task;
        this.context = context;
        this.listener = listener;
        this.cancelled = false;
    }

    public boolean isCancelled() { return cancelled; }

    public VideoderTask getTask() { return task; }

    /**
     * Maps the task type to its first worker step; a type not listed starts no worker, so nothing
     * is ever reported. The retry budget is then reset.
     */
    public void start()
    {
        switch (task.getType())
        {
            case SIMPLE_HACKED_DOWNLOAD:
                startWorker(DownloadTaskRunner2.TaskType.SIMPLE_HACKED_DOWNLOAD);
                break;
            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                startWorker(DownloadTaskRunner2.TaskType.CONVERSION_TASK_DOWNLOAD);
                break;
            case HLS_TASK:
                startWorker(DownloadTaskRunner2.TaskType.HLS_TASK_DOWNLOAD);
                break;
            case HACKED_DOWNLOAD_MUX:
                startWorker(DownloadTaskRunner2.TaskType.MUX_TASK_VIDEO_DOWNLOAD);
                break;
            case GENERAL_DOWNLOAD:
                startWorker(DownloadTaskRunner2.TaskType.GENERAL_DOWNLOAD);
                break;
        }
        retryCount = 0;
    }

    /**
     * The flag is set first, so callbacks fired by the cancellations below are ignored.
     */
    public void cancel()
    {
        cancelled = true;

        if (worker != null) worker.cancel();
        if (streamDownloader != null) streamDownloader.cancel();
    }

    /**
     * Cancels the previous worker before creating the next, so the field always refers to the step
     * now running.
     */
    private void startWorker(DownloadTaskRunner2.TaskType type)
    {
        if (worker != null) worker.cancel();
        worker = new DownloadTaskRunner2(task, type, context, workerListener);
        worker.startDownload();
    }

    /**
     * Reports completion. Only when the last step was the subtitle download is a subtitle that is
     * not srt converted first.
     */
    private void finishWithSubtitle(DownloadTaskRunner2.TaskType type)
    {
        if (!type.equals(DownloadTaskRunner2.TaskType.SUBTITLE_DOWNLOAD))
        {
            notifyListener(DownloadEvent.complete);
            return;
        }

        Subtitle subtitle = DownloadTaskUtils.SubtitleHelper.getSubtitle(task);
        Media media = DownloadTaskUtils.getMedia(task);

        // Subtitles in other formats are converted to srt before completing
        if (subtitle != null && !subtitle.getExtension().equals("srt"))
        {
            // Input and output share directory, file name and language and differ only in
            // extension; for example a vtt subtitle is rewritten under the same name as srt.
            ConversionInput input = new ConversionInput(DownloadTaskUtils.SubtitleHelper.getSubtitleDir(context),
                    DownloadTaskUtils.SubtitleHelper.buildSubtitleFileName(media, subtitle),
                    subtitle.getExtension(), subtitle.getLanguageCode());

            ConversionInput output = new ConversionInput(DownloadTaskUtils.SubtitleHelper.getSubtitleDir(context),
                    DownloadTaskUtils.SubtitleHelper.buildSubtitleFileName(media, subtitle),
                    "srt", subtitle.getLanguageCode());

            ExtractTask.ExtractorFacade.convertSubtitle(context, input, VideoderUtils.getSubtitleMimeType(subtitle.getExtension()), output,
                    true, new AsyncOperation.ResponseCallback<ExportResult>()
                    {
                        @Override
                        public void onResponse(ExportResult result)
                        {
                            handleResult(result);
                        }

                        public void handleResult(ExportResult output)
                        {
                            if (output.isSuccess())
                            {
                                Subtitle subtitle = DownloadTaskUtils.SubtitleHelper.getSubtitle(task);
                                if (subtitle != null)
                                {
                                    // Replaces the task's subtitle record with a copy that is
                                    // identical except for the srt extension, then saves it
                                    // through a freshly loaded TaskLoader so later reads see the
                                    // new extension.
                                    TaskLoader loader = new TaskLoader();
                                    loader.loadTasks(false);
                                    Subtitle newSubtitle = new Subtitle(subtitle.getMediaId(), "srt", subtitle.getDownloadLink(),
                                            subtitle.getLanguageCode(), subtitle.getKind(), subtitle.isAutoGenerated(),
                                            subtitle.getLabel(), subtitle.getHeaders(), subtitle.isDefault(), subtitle.isAutoTranslated());
                                    DownloadTaskUtils.SubtitleHelper.setSubtitle(task, newSubtitle);
                                    loader.saveTask(task);
                                }
                            }
                            // Also reached when conversion fails, so the task still completes,
                            // keeping the original subtitle record.
                            notifyListener(DownloadEvent.complete);
                        }
                    });
        } else
        {
            notifyListener(DownloadEvent.complete);
        }
    }

    private boolean hasSubtitle()
    {
        return DownloadTaskUtils.SubtitleHelper.getSubtitle(task) != null;
    }

    /**
     * Starts the audio step of a mux task, re-extracting the audio link first when the video step
     * took long.
     */
    private void retryAudioDownload()
    {
        if (cancelled) return;

        // After 30 minutes the audio is extracted again before it is downloaded
        if (System.currentTimeMillis() - lastProgressTime < 30 * 60 * 1000)
        {
            // lastProgressTime was set when the video step started, so a video that started 20
            // minutes ago goes straight to the audio download, while one that started 45 minutes
            // ago takes the branch below.
            startWorker(DownloadTaskRunner2.TaskType.MUX_TASK_AUDIO_DOWNLOAD);
        } else
        {
            if (streamDownloader != null) streamDownloader.cancel();
            // Re-extracts from the audio's download link; responseListener then starts the audio
            // step whether or not extraction succeeds.
            streamDownloader = new MediaExtractor(context, task.getMuxingTask().getAudioToMux().getDownloadLink());
            streamDownloader.setCallback(responseListener);
            streamDownloader.start();
        }
    }

    /**
     * Single exit for all events; it drops them once cancelled or when no listener was given.
     */
    private void notifyListener(DownloadEvent event)
    {
        if (cancelled || listener == null)
            return;

        switch (event)
        {
            case progress:
                listener.onProgress(this);
                break;
            case complete:
                listener.onComplete(this);
                break;
            case error:
                listener.onError(this);
                break;
        }
    }
}
