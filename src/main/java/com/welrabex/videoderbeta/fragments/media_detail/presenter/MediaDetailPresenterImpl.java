/*
 * Coordinates three loaders for the media detail screen (media with its tasks, related medias, and
 * a playlist) and merges their output into one MediaDetailResult that the getters read. Each
 * loader reports back through the callback interfaces this class implements. Each handler clears
 * its loading flag, stores data into the result, then forwards to the current view callback,
 * directly on the main thread or posted otherwise. When only a playlist is given, its first item
 * becomes the media once items are known. reset() drops the view and stops the loaders but keeps
 * the result.
 */
package com.welrabex.videoderbeta.fragments.media_detail.presenter;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailMedia;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailResult;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailVideoderTasks;
import com.welrabex.videoderbeta.fragments.media_detail.a.a.a.MediaDetailContract;
import com.welrabex.videoderbeta.fragments.media_detail.related.RelatedMediasLoader;
import com.welrabex.videoderbeta.fragments.media_detail.related.RelatedMediasLoaderImpl;
import com.welrabex.videoderbeta.fragments.playlist.data.PlaylistDetailModel;
import com.welrabex.videoderbeta.fragments.playlist.data.PlaylistDetailModelImpl;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import minelio.norderia.com.internal.api.yt_api.impl.playlist.model.PlaylistDetailError;
import minelio.norderia.com.internal.api.yt_api.impl.playlist.model.PlaylistDetailResult;
import minelio.norderia.com.internal.api.yt_api.impl.related.model.RelatedMediasError;
import minelio.norderia.com.internal.api.yt_api.impl.related.model.RelatedMediasResult;
import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.MediaWithOptionsWrapper;
import minelio.norderia.com.internal.model.PlaybackError;

import java.util.List;

public class MediaDetailPresenterImpl implements MediaDetailPresenter, MediaDetailContract.MediaDetailLoaderCallback, RelatedMediasLoader.RelatedMediasListener, PlaylistDetailModel.Callback {

    /**
     * Created only when the result holds media, in the constructor or later from the first
     * playlist item; otherwise null, so callers check it first.
     */
    @Nullable
    private MediaDetailContract detailLoader;
    @Nullable
    private RelatedMediasLoader relatedLoader;
    /**
     * Assigned only in initLoaders, so whether a playlist exists is fixed at construction.
     */
    @Nullable
    private PlaylistDetailModel playlistLoader;

    /**
     * Shared cache of everything loaded so far: loader callbacks write into it and the getters
     * read it; reset() leaves it intact so a new view can reuse it.
     */
    private MediaDetailResult result;

    /**
     * Each flag is set when its load starts and cleared by its reset helper or its success or
     * error handler; for detail that means onTasksReady or onError, not onMediaReady.
     */
    private boolean detailLoading;
    private boolean playlistLoading;
    private boolean relatedLoading;

    /**
     * Last view callback given to a load method; cleared by reset() and read again inside posted
     * runnables, because it can change between posting and running.
     */
    private MediaDetailViewCallback callback;

    public MediaDetailPresenterImpl(@NonNull MediaDetailResult result) {
        this.result = result;
        initLoaders();
    }

    /**
     * The related loader is seeded from the cached related result when there is one, otherwise
     * from the media alone.
     */
    private void initLoaders() {
        if (result.getMedia() != null) {
            detailLoader = new com.welrabex.videoderbeta.fragments.media_detail.a.a.a.MediaDetailPresenter(result.getTasks(), result.getMedia());
            if (result.getRelated() == null) {
                relatedLoader = new RelatedMediasLoaderImpl(result.getMedia().getMedia());
            } else {
                relatedLoader = new RelatedMediasLoaderImpl(result.getRelated());
            }
        }

        if (result.getPlaylist() != null) {
            playlistLoader = new PlaylistDetailModelImpl(result.getPlaylist());
        }
    }

    @Override
    public void load(Context context, MediaDetailViewCallback callback) {
        this.callback = callback;

        // The playlist is fetched here only when it has no items yet; a playlist with cached items
        // is reused as is.
        if (playlistLoader != null && VideoderUtils.isNullOrEmpty(playlistLoader.getResult().getItems())) {

            resetPlaylist();

            playlistLoading = true;
            playlistLoader.load(context, this);

        }

        // With a detail loader, attach restarts it; without one, a playlist that already has items
        // supplies the media through its first item.
        if (detailLoader != null) {
            resetDetail();

            detailLoading = true;
            detailLoader.attach(context, this);
        } else if (playlistLoader != null && !VideoderUtils.isNullOrEmpty(playlistLoader.getResult().getItems())) {
            selectFirstPlaylistItem(playlistLoader.getResult(), callback);
        }

        // Runs last so the check sees the loaders set up above; if the playlist loader reports it
        // is still loading, the check is skipped.
        loadPlaylistIfMissing(context, callback);
    }

    // Reloads the playlist when the current media is not among its items.
    private void loadPlaylistIfMissing(Context context, MediaDetailViewCallback callback) {
        // Needs both loaders and an idle playlist loader that still wants to load. Example: items
        // with web ids X and Y while the media has web id Z gives no match, so the playlist
        // reloads; a null or empty item list also counts as missing.
        if (detailLoader != null && playlistLoader != null && !playlistLoader.isLoading() && playlistLoader.shouldLoad()) {

            List<MediaWithOptionsWrapper> playlistItems = playlistLoader.getResult().getItems();
            boolean missingFromPlaylist = VideoderUtils.isNullOrEmpty(playlistItems);

            if (!missingFromPlaylist) {
                Media media = detailLoader.getMedia().getMedia();
                missingFromPlaylist = true;
                for (int i = 0; i < playlistItems.size(); i++) {
                    if (playlistItems.get(i).getMedia().getWebId().equals(media.getWebId())) {
                        missingFromPlaylist = false;
                        break;
                    }
                }
            }

            if (missingFromPlaylist) {
                loadPlaylist(context, callback);
            }

        }
    }

    @Override
    public void loadRelated(Context context, MediaDetailViewCallback callback) {

        // Runs even without a loader, so the loading flag is cleared either way.
        resetRelated();

        if (relatedLoader != null) {
            relatedLoader.cancel();

            this.callback = callback;

            relatedLoading = true;
            relatedLoader.load(context, this);
        }
    }



    @Override
    public void loadPlaylist(Context context, MediaDetailViewCallback callback) {

        // The flag is cleared first; if there is no loader it stays false and the previous view
        // callback is kept.
        resetPlaylist();

        if (playlistLoader != null) {

            playlistLoader.detach();

            this.callback = callback;

            playlistLoading = true;
            playlistLoader.load(context, this);
        }
    }

    @Override
    public void loadTasks(List<VideoderTask> media, MediaDetailViewCallback callback) {
        // Tasks are resolved by the detail loader for the current media, so nothing happens before
        // a media is known.
        if (detailLoader != null) {
            this.callback = callback;
            detailLoader.loadTasks(media, this);
        }
    }

    private void resetPlaylist() {
        playlistLoading = false;
        if (playlistLoader != null) {
            playlistLoader.detach();
        }
    }

    private void resetDetail() {
        detailLoading = false;
        if (detailLoader != null) {
            detailLoader.detach();
        }
    }

    private void resetRelated() {
        relatedLoading = false;
        if (relatedLoader != null) {
            relatedLoader.cancel();
        }
    }

    @Override
    public void reset() {
        // Clearing the callback first makes handlers that arrive afterwards, and runnables already
        // posted, skip the view.
        callback = null;
        resetPlaylist();
        resetDetail();
        resetRelated();
    }

    @Override
    public boolean isDetailLoading() {
        return detailLoading;
    }

    @Override
    public boolean isPlaylistLoading() {
        return playlistLoading;
    }

    @Override
    public boolean isRelatedLoading() {
        return relatedLoading;
    }

    @Override
    public boolean canLoadMoreRelated() {
        return relatedLoader != null && relatedLoader.canLoadMore();
    }

    @Override
    public boolean canLoadMorePlaylist() {
        // Uses the loader's shouldLoad, the same test loadPlaylistIfMissing applies before
        // reloading.
        return playlistLoader != null && playlistLoader.shouldLoad();
    }

    @Override
    public MediaDetailMedia getMedia() {
        return result.getMedia();
    }

    @Override
    public PlaylistDetailResult getPlaylistResult() {
        return result.getPlaylist();
    }

    @Override
    public MediaDetailVideoderTasks getTasks() {
        return result.getTasks();
    }

    @Override
    public RelatedMediasResult getRelatedResult() {
        return result.getRelated();
    }

    @Override
    public PlaybackError getDetailError() {
        // Unlike the other getters, the error is read from the loader, not from the cached result.
        return detailLoader == null ? null : detailLoader.getError();
    }

    @Override
    public void clearPlaylistError() {
        if (playlistLoader != null) {
            playlistLoader.clearError();
        }
    }

    @Override
    public void clearDetailError() {
        if (detailLoader != null) {
            detailLoader.clearError();
        }
    }

    @Override
    public MediaDetailResult getResult() {
        return result;
    }

    @Override
    public Context getContext() {
        // Returns null once reset() has cleared the view callback.
        return callback != null ? callback.getContext() : null;
    }

    @Override
    public void onTaskFound(final int type, final int section, final int position, final VideoderTask task) {
        // A missing callback is checked before posting as well, and again when the runnable runs,
        // since reset() may clear it in between.
        if (isMainThread()) {
            if (callback != null) {
                callback.onTaskStateChanged(type, section, position, task);
            }
        } else {
            if (callback != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onTaskStateChanged(type, section, position, task);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void post(Runnable runnable) {
        // On the main thread the runnable runs at once; off it, the callback is copied to a local
        // so a concurrent reset() cannot null it between the check and the call, and the runnable
        // is dropped when there is no view.
        if (isMainThread()) {
            runnable.run();
        } else {
            MediaDetailViewCallback current = callback;
            if (current != null) {
                current.post(runnable);
            }
        }
    }

    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @Override
    public void onMediaReady(final MediaDetailMedia media) {
        // Stores the media but leaves detailLoading set; the detail load counts as finished only
        // when tasks or an error arrive.
        result.setMedia(media);
        if (callback != null) {
            if (isMainThread()) {
                callback.onMediaLoaded(media);
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onMediaLoaded(media);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onTasksReady(final MediaDetailVideoderTasks tasks) {
        // Ends the detail load and caches the tasks before the view is told, so getTasks already
        // returns them inside onTasksLoaded.
        detailLoading = false;
        result.setTasks(tasks);
        if (callback != null) {
            if (isMainThread()) {
                callback.onTasksLoaded(tasks);
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onTasksLoaded(tasks);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onError(final PlaybackError error) {
        // Only the flag changes here; the error itself stays on the loader and is read through
        // getDetailError.
        detailLoading = false;
        if (callback != null) {
            if (isMainThread()) {
                callback.onDetailError(error);
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onDetailError(error);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onResult(final PlaylistDetailResult result) {
        playlistLoading = false;

        if (playlistLoader != null) {
            this.result.setPlaylist(playlistLoader.getResult());
        }

        final MediaDetailViewCallback current = callback;
        if (current != null) {
            // Selecting the first item and the missing-media check run before the view is told, so
            // a media picked from the playlist starts loading first.
            selectFirstPlaylistItem(result, current);
            loadPlaylistIfMissing(getContext(), this.callback);
            if (isMainThread()) {
                callback.onPlaylistLoaded(result);
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onPlaylistLoaded(result);
                        }
                    }
                });
            }
        }
    }

    /**
     * Acts only when no detail loader exists and the playlist has items: for items A and B the
     * media becomes A, detail and related loaders are built for A (related from the cached result
     * if any), and the detail load starts. The callback must be non-null, since its context is
     * used.
     */
    private void selectFirstPlaylistItem(PlaylistDetailResult playlistDetailResult, MediaDetailViewCallback callback) {
        if (detailLoader == null && !VideoderUtils.isNullOrEmpty(playlistDetailResult.getItems())) {
            this.result.setMedia(new MediaDetailMedia(playlistDetailResult.getItems().get(0).getMedia()));
            detailLoader = new com.welrabex.videoderbeta.fragments.media_detail.a.a.a.MediaDetailPresenter(this.result.getTasks(), this.result.getMedia());
            if (this.result.getRelated() == null) {
                relatedLoader = new RelatedMediasLoaderImpl(this.result.getMedia().getMedia());
            } else {
                relatedLoader = new RelatedMediasLoaderImpl(this.result.getRelated());
            }

            // Clears the flag and detaches the new loader before attaching, the same start
            // sequence load() uses.
            resetDetail();
            detailLoading = true;
            detailLoader.attach(callback.getContext(), this);
        }
    }

    @Override
    public void onError(final PlaylistDetailError error) {
        // Mirrors the detail error path: only the flag is cleared, and the error goes to the view.
        playlistLoading = false;
        if (callback != null) {
            if (isMainThread()) {
                callback.onPlaylistError(error);
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onPlaylistError(error);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onSuccess(final List<MediaWithOptionsWrapper> items) {
        // Copies the loader's result into the cache, while the view receives just the items passed
        // to this call.
        relatedLoading = false;
        if (relatedLoader != null) {
            this.result.setRelated(relatedLoader.getResult());
        }
        if (callback != null) {
            if (isMainThread()) {
                callback.onRelatedLoaded(items);
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onRelatedLoaded(items);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onError(final RelatedMediasError error) {
        // Clears the flag so isRelatedLoading lets the view offer another request after the error.
        relatedLoading = false;
        if (callback != null) {
            if (isMainThread()) {
                callback.onRelatedError(error);
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onRelatedError(error);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void updateMedia(Media media) {
        // Updates the media inside the cached wrapper in place, then forwards it to the detail
        // loader so both hold the same media.
        if (getResult().getMedia() != null) {
            getResult().getMedia().setMedia(media);
        }
        if (detailLoader != null) {
            detailLoader.updateMedia(media);
        }
    }
}
