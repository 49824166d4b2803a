/*
 * Loads the details and download options for one media item and reports them to an attached view
 * callback. attach either replays a stored error or calls loadMediaInfo. loadMediaInfo uses a
 * valid cached extraction result; otherwise resolveStreams starts a MediaExtractor, whose response
 * arrives in onResponse. applyResult turns a result into task lists and caches fresh ones, while
 * reportError tries recovery and a stale-config refresh before storing the error. loadTasks runs
 * DownloadSizeLoader, and taskCallback maps each sized task back to its section, group and
 * position; listener and tasks are volatile and read into locals because results arrive on other
 * threads.
 */
package com.welrabex.videoderbeta.fragments.media_detail.a.a.a;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.welrabex.videoderbeta.appinit.MineLioFetcher;
import com.welrabex.videoderbeta.appinit.InitResult;
import com.welrabex.videoderbeta.appinit.config.ConfigLoader;
import com.welrabex.videoderbeta.appinit.config.MineLioConfig;
import com.welrabex.videoderbeta.extractor.MediaExtractor;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.MediaDownloadTaskFactory;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailMedia;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailVideoderTasks;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDownloadTasks;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.crashlytics.android.Crashlytics;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.libs.response.AsyncOperation;
import minelio.norderia.com.internal.model.ExtractionResponse;
import minelio.norderia.com.internal.model.IEResult;
import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.PlaybackError;

import java.util.List;

public class MediaDetailPresenter implements MediaDetailContract, AsyncOperation.ResponseCallback<ExtractionResponse> {

    @Override
    public void onResponse(ExtractionResponse response) {
        onStreamResolved(response);
    }

    @NonNull
    private MediaDetailMedia media;
    private volatile MediaDetailVideoderTasks tasks;
    private MediaExtractor streamResolver;
    @Nullable
    private volatile MediaDetailLoaderCallback listener;
    private PlaybackError error;
    private DownloadSizeLoader taskLoader;
    private boolean loading;
    private MediaDetailCache cache;

    private AsyncOperation.ResponseCallback<List<VideoderTask>> taskCallback = new AsyncOperation.ResponseCallback<List<VideoderTask>>() {
        @SuppressLint("WrongConstant")
        @Override
        public void onResponse(List<VideoderTask> response) {
            onTasksLoaded(response);
        }

        @SuppressLint("WrongConstant")
        public void onTasksLoaded(List<VideoderTask> loadedTasks) {
            try {
                if(listener == null) return;

                // The presenter's current lists are read once into a local, so a concurrent
                // applyResult that swaps them cannot mix two versions within one pass.
                MediaDetailVideoderTasks tasks = MediaDetailPresenter.this.tasks;
                for (VideoderTask videoderTask : loadedTasks) {
                    if(!VideoderUtils.isNullOrEmpty(tasks.getExtraTasks())) {
                        for (int i = 0; i < tasks.getExtraTasks().size(); ++i) {
                            MediaDownloadTasks t1 = tasks.getExtraTasks().get(i);
                            for (int j = 0; j < t1.getTasks().size(); ++j) {
                                VideoderTask t = t1.getTasks().get(j);
                                if (t.isSameTask(videoderTask)) {
                                    if(listener != null)
                                        listener.onTaskFound(0, i, j, videoderTask);
                                }
                            }
                        }
                    }

                    if(!VideoderUtils.isNullOrEmpty(tasks.getPrimaryTasks())) {
                        for (int i = 0; i < tasks.getPrimaryTasks().size(); ++i) {
                            MediaDownloadTasks t1 = tasks.getPrimaryTasks().get(i);
                            for (int j = 0; j < t1.getTasks().size(); ++j) {
                                VideoderTask t = t1.getTasks().get(j);
                                if (t.isSameTask(videoderTask)) {
                                    if(listener != null)
                                        listener.onTaskFound(1, i, j, videoderTask);

                                }
                            }
                        }
                    }

                    if(!VideoderUtils.isNullOrEmpty(tasks.getSecondaryTasks())) {
                        for (int i = 0; i < tasks.getSecondaryTasks().size(); ++i) {
                            MediaDownloadTasks t1 = tasks.getSecondaryTasks().get(i);
                            for (int j = 0; j < t1.getTasks().size(); ++j) {
                                VideoderTask t = t1.getTasks().get(j);
                                if (t.isSameTask(videoderTask)) {
                                    if(listener != null)
                                        listener.onTaskFound(2, i, j, videoderTask);
                                }
                            }
                        }
                    }

                }
            }catch (Exception e){
                e.printStackTrace();
                Crashlytics.logException(e);
            }

        }
    };

    /**
     * The cache key is the media's web page URL. Task lists handed in already expired are dropped,
     * so they are rebuilt on the first load.
     */
    public MediaDetailPresenter(@Nullable MediaDetailVideoderTasks tasks,
                                @NonNull MediaDetailMedia media) {
        this.tasks = tasks;
        this.media = media;
        this.cache = new MediaDetailCache(media.getMedia().getWebPageUrl());
        if(this.tasks != null && this.tasks.isExpired())
            this.tasks = null;
    }

    @Override
    public void attach(Context context, MediaDetailLoaderCallback listener) {
        // Any extractor or size loader from an earlier attachment is cancelled before the new
        // listener is stored.
        cancelLoaders();
        this.listener = listener;

        // A stored error with code 1 is cleared when the network is now available, so loading is
        // tried again. Any other stored error is replayed to the listener without loading.
        if(error != null
                && error.getErrorCode() == 1
                && AppUtils.NetworkUtils.isNetworkAvailable(context)){
            error = null;
        }

        if(error != null){
            if(listener != null)
                listener.onError(error);
        }else{
            loadMediaInfo(context);
        }
    }

    private void loadMediaInfo(Context context) {
        cache.load(new MediaDetailCache.LoadCallback() {
            @Override
            public void onMiss() {
                if(listener != null)
                    resolveStreams(context, media.getMedia(), null);
            }

            @Override
            public void onFound(IEResult result) {
                // A cached result is applied on a new thread because applyResult is meant for
                // worker threads. fromCache true keeps the result from being saved again and lets
                // an unusable entry be removed.
                new Thread(){
                    @Override
                    public void run() {
                        if(listener != null)
                            applyResult(result, true);
                    }
                }.start();
                // For this one site config id a fresh extractor is also started, but its response
                // is ignored: it updates neither the screen nor the cache. It is kept in
                // streamResolver, so cancelLoaders cancels it.
                if(result.getSiteConfigId().equals("Youtube")){
                    streamResolver = new MediaExtractor(context, media.getMedia());
                    streamResolver.setCallback(new AsyncOperation.ResponseCallback() {
                        @Override
                        public void onResponse(Object response) {
                            onResult((ExtractionResponse) response);
                        }

                        public void onResult(ExtractionResponse response) {
                            //ignore
                        }
                    });
                    streamResolver.start();
                }
            }
        });
    }

    /**
     * The extractor is built from media when that is non-null, otherwise from altUrl; tryRecover
     * passes null media with the error's alternate URL. The current media is shown first, and
     * unexpired task lists are reused without a new extraction.
     */
    private void resolveStreams(Context context, Media media, String altUrl){
        loading = true;
        MediaDetailLoaderCallback listener = this.listener;
        if(this.media != null
                && listener != null){
            listener.onMediaReady(this.media);
        }
        if(tasks != null
                && tasks.isExpired())
            tasks = null;
        if(tasks != null){
            if(listener != null)
                listener.onTasksReady(tasks);
        }else{
            streamResolver = media != null ? new MediaExtractor(context, media) : new MediaExtractor(context, altUrl);
            streamResolver.setCallback(this);
            streamResolver.start();
        }
    }

    public void onStreamResolved(ExtractionResponse response) {
        minelio.norderia.com.internal.storage.ads.RemoveAdsPrompt.getInstance().showIfNeeded(streamResolver.getContext());
        if(response.isSuccess())
            applyResult(response.getResult(), false);
        else
            reportError(response.getError());
    }

    @WorkerThread
    private void applyResult(IEResult result, boolean fromCache) {
        MediaDetailLoaderCallback listener = this.listener;
        // Non-blank thumbnail and preview URLs already on the current media override those in the
        // result, so the view keeps the images it already shows.
        if(!AppUtils.StringUtils.isBlankOrInvalid(media.getMedia().getThumbnailMediumResUrl()))
            result.getMedia().setAllThumbnailUrls(media.getMedia().getThumbnailMediumResUrl());

        if(!AppUtils.StringUtils.isBlankOrInvalid(media.getMedia().getPreviewThumbnail()))
            result.getMedia().setPreviewThumbnail(media.getMedia().getPreviewThumbnail());

        media.setMedia(result.getMedia());

        if(listener != null)
            listener.onMediaReady(media);

        MediaDownloadTaskFactory taskFactory = new MediaDownloadTaskFactory();
        MediaDetailVideoderTasks tasks = taskFactory.createTasks(result, media.getMedia(),
                AppPreferences.getDefaultDownloadLocation(), AppPreferences.getDefaultChunksCount());

        // A result with no tasks reports error 8 through reportError. If that result came from the
        // cache, its entry is deleted, so the next load extracts again.
        if(tasks == null || tasks.hasNoTasks()){
            reportError(new PlaybackError(8));
            if(fromCache)
                cache.remove();
        }else{
            this.tasks = tasks;
            if(!fromCache)
                cache.save(result);
            if(listener != null)
                listener.onTasksReady(tasks);
        }
    }

    /**
     * The error is stored and reported only when neither recovery path starts a new load and a
     * listener is still attached. With no listener the error is dropped, not stored.
     */
    private void reportError(PlaybackError error) {
        if(!tryRecover(error)
                && !refreshIfStale()) {
            MediaDetailLoaderCallback listener = this.listener;
            if(listener != null) {
                this.error = error;
                listener.onError(error);
            }
        }
    }

    private boolean tryRecover(PlaybackError error) {
        Context context = currentContext();
        // Error code 11 is retried through resolveStreams with the error's alternate URL, but only
        // while a listener can supply a context.
        if(error.getErrorCode() == 11
                && context != null){
            resolveStreams(context, null, error.getAltUrl());
            return true;
        }
        return false;
    }

    private boolean refreshIfStale() {
        // 45l * 60l * 1000l = 2700000 ms, so at most one refresh attempt runs per 45 minutes. The
        // check time is saved before the attempt, so a failed attempt also waits the full
        // interval.
        if(System.currentTimeMillis() - AppPreferences.getLastUpdateCheckTime() >= 45l * 60l * 1000l){
            AppPreferences.setLastUpdateCheckTime(System.currentTimeMillis());
            Context context = currentContext();
            if(context != null){
                // These loaders run synchronously on the calling thread, and the context is read
                // again after each blocking call because the listener may have detached meanwhile.
                // The plugin fetch runs only when the config load reports failure, and streams are
                // resolved again only when the fetch reports an update.
                InitResult bumpResult = (InitResult) new ConfigLoader(context, false).executeSync();
                if(!bumpResult.isSuccess()){
                    context = currentContext();
                    if(context != null) {
                        boolean updated = (Boolean) new MineLioFetcher.PluginFetchTask(context,
                                MineLioConfig.getCurrent()).executeSync();
                        if (updated) {
                            context = currentContext();
                            if(context != null) {
                                MineLioConfig.saveCached(MineLioConfig.getCurrent());
                                resolveStreams(context, media.getMedia(), null);
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    private Context currentContext() {
        MediaDetailLoaderCallback listener = this.listener;
        return listener != null ? listener.getContext() : null;
    }

    @Override
    public MediaDetailMedia getMedia() {
        return media;
    }

    @Override
    public void updateMedia(Media media) {
        // The new media replaces the shown one at once; the cached result is updated only if a
        // valid entry already exists.
        this.media.setMedia(media);
        cache.saveWithMedia(media);
    }

    @Override
    public PlaybackError getError() {
        return error;
    }

    @Override
    public void clearError(){
        this.error = null;
    }

    @Override
    public void detach() {
        this.listener = null;
        cancelLoaders();
    }

    private void cancelLoaders() {
        loading = false;
        if(streamResolver != null) {
            streamResolver.cancel();
            streamResolver.setCallback(null);
            streamResolver.setContext(null);
        }
        if(taskLoader != null)
            taskLoader.cancel();
    }

    @Override
    public void loadTasks(List<VideoderTask> task, MediaDetailLoaderCallback listener) {
        if(this.taskLoader != null)
            taskLoader.cancel();
        this.listener = listener;
        taskLoader = new DownloadSizeLoader(listener.getContext(), task, taskCallback);
        taskLoader.start();
    }

}
