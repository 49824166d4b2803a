/*
 * Runs a MediaExtractor on the task's preferred media URL and turns its asynchronous response into
 * a new VideoderTask. The response enters through onResponse and handleResponse, which send
 * results to onResultReceived and failures to onLoaderResponse; error code 11 restarts extraction
 * on the alternative URL, and any other code becomes an ExtractorError. On a result,
 * StreamSelector chooses the streams, DownloadTaskFactory builds builtTask, and notifyOutcome
 * stores the error (null on success) on the preferred download before calling the listener. The
 * task object is the lock for replacing the loader and for reading or writing the task, while
 * cancelled is a volatile flag read outside that lock.
 */
package com.welrabex.videoderbeta.taskmanager.extraction;

import android.content.Context;

import com.welrabex.videoderbeta.appinit.config.SiteConfig;
import com.welrabex.videoderbeta.extractor.MediaExtractor;
import com.welrabex.videoderbeta.fragments.browser.sites.store.SavedSites;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.taskmanager.completion.TaskErrorMapper;
import com.welrabex.videoderbeta.taskmanager.model.DownloadTaskFactory;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.download.IEInfo;
import com.welrabex.videoderbeta.taskmanager.model.error.ExtractorError;
import com.welrabex.videoderbeta.utils.AppUtils;

import minelio.norderia.com.internal.libs.response.AsyncOperation;
import minelio.norderia.com.internal.model.ExtractionResponse;
import minelio.norderia.com.internal.model.IEExtraction;
import minelio.norderia.com.internal.model.IEResult;
import minelio.norderia.com.internal.model.PlaybackError;
import minelio.norderia.com.internal.model.Subtitle;

public class ExtractionTask implements AsyncOperation.ResponseCallback {

    private Context context;
    private final VideoderTask task;
    private ExtractionCallback listener;
    /**
     * Volatile because cancel sets it without the task lock and notifyOutcome reads it outside
     * that lock.
     */
    private volatile boolean cancelled;
    /**
     * The extractor now running; start and the code 11 path replace it.
     */
    private MediaExtractor loader;
    /**
     * Stays null until onResultReceived builds it, which happens before onSuccess is called.
     */
    private VideoderTask builtTask;

    private enum Outcome {
        success,
        error;
    }

    public ExtractionTask(Context context, VideoderTask task, ExtractionCallback listener) {
        this.context = context;
        this.task = task;
        this.listener = listener;
        this.cancelled = false;
    }

    public void start() {
        synchronized (task) {
            // Once cancel has run, start does nothing and no extractor is created.
            if (cancelled)
                return;
            // A repeated start cancels the earlier extractor before replacing it, so its later
            // response is not expected.
            if (loader != null)
                loader.cancel();
            loader = new MediaExtractor(context, task.getPreferredDownload().getMedia().getUrl());
            loader.setCallback(this);
            loader.start();
        }
    }

    @Override
    public void onResponse(Object response) {
        // The cast throws ClassCastException for any response that is not an ExtractionResponse.
        handleResponse((ExtractionResponse) response);
    }

    public void onLoaderResponse(PlaybackError error) {
        // error code 11 carries an alternative url to extract from
        if (error.getErrorCode() == 11) {
            synchronized (task) {
                final String altUrl = error.getAltUrl();
                loader = new MediaExtractor(context, altUrl);
                loader.setCallback(this);
                loader.start();
                return;
            }
        }
        else {
            // Every code other than 11 ends the extraction, reporting the mapped error to the
            // listener.
            notifyOutcome(Outcome.error, TaskErrorMapper.mapExtractorError(error));
        }
    }

    void onResultReceived(IEResult result) {
        IEExtraction[] extractions;
        synchronized (task) {
            // selectStreams returns null both when no stream fits and when it caught an exception,
            // and both end as NEAREST_MATCH_NOT_FOUND below.
            extractions = new StreamSelector().selectStreams(result.getExtractions(),
                    task.getPreferredDownload().getPreferredType(), task.getPreferredDownload().isUseResolutionFallbackLogic());
        }
        if (extractions == null) {
            notifyOutcome(Outcome.error, ExtractorError.NEAREST_MATCH_NOT_FOUND);
            return;
        }
        synchronized (task) {
            final SiteConfig site = SavedSites.getInstance().findSite(result.getSiteConfigId());
            // An unknown site id gives a null IEInfo, which is passed on to createTask.
            final IEInfo ieInfo = site != null ? new IEInfo(site) : null;
            final Subtitle sub;
            // Only mode 1 picks a subtitle; any other mode passes a null sub to createTask.
            if (AppPreferences.getDefaultSubDownloadMode() == 1) {
                sub = AppUtils.findPreferredSubtitle(result.getSubtitles());
            } else {
                sub = null;
            }
            builtTask = DownloadTaskFactory.createTask(result.getMedia(), ieInfo,
                    extractions, sub, task);
        }
        // The listener is called outside the lock, after builtTask is set.
        notifyOutcome(Outcome.success, null);
    }

    public VideoderTask getResultTask() {
        // Each call wraps builtTask in a new VideoderTask.
        return new VideoderTask(builtTask);
    }

    public void cancel() {
        cancelled = true;
        // Reading the field once keeps the null check and the cancel on the same extractor even if
        // another thread replaces it in between.
        MediaExtractor currentLoader = loader;
        if (currentLoader != null)
            currentLoader.cancel();
    }

    public void handleResponse(ExtractionResponse response) {
        if (response.isSuccess()) {
            IEResult result = response.getResult();
            // A success with no result is turned into PlaybackError(8), which is not 11 and so
            // goes down the error path.
            if (result == null)
                onLoaderResponse(new PlaybackError(8));
            else
                onResultReceived(response.getResult());
        } else {
            onLoaderResponse(response.getError());
        }
    }

    private void notifyOutcome(Outcome outcome, ExtractorError extractorError) {
        synchronized (task) {
            // The error is recorded even when cancelled, and success writes null over any earlier
            // error.
            task.getPreferredDownload().setLastPreferredError(extractorError);
        }
        // A cancelled task or a missing listener still gets its error recorded, but no callback
        // fires.
        if (cancelled || listener == null)
            return;
        switch (outcome) {
            case success:
                listener.onSuccess(this);
                break;
            case error:
                listener.onError(this);
                break;
        }
    }
}
