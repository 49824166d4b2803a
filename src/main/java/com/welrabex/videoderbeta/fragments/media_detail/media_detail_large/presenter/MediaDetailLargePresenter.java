/*
 * Presents one media item's detail screen. It drives a loading controller, a nullable detail view,
 * an info adapter (media header, download links, related "up next" rows) and a playlist adapter,
 * and places ads in both lists. The constructor builds the ad options and binds a
 * MediaDetailResult. attachView then replays whatever the controller already holds into fresh
 * adapters. resume starts loading, and the controller's callbacks fill the lists in order: media,
 * then tasks, then related, plus the playlist or an error. pause unregisters from the host
 * settings and resets the controller. Nearly every method checks the shared `view` field for null,
 * because callbacks can arrive while no view is attached.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.presenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ads.utils.AdRequestScheduler;
import com.welrabex.videoderbeta.appinit.config.remote.RemoteConfig;
import com.welrabex.videoderbeta.base.DualCallback;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.base.NamedCallback;
import com.welrabex.videoderbeta.download.VideoDownloadDialog;
import com.welrabex.videoderbeta.fragments.downloads.TaskListenerHub;
import com.welrabex.videoderbeta.fragments.downloads.TaskRequest;
import com.welrabex.videoderbeta.fragments.home.feed.model.MediaViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.dialogs.SubtitleOptionsDialog;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.DownloadLinksSectionViewModel2;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.DownloadLinksSectionViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.LinkItemViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.MediaDetailPlaylistMediaViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.MediaItemViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.MediaListViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.MediaSubtitleOptionViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.PlaceholderViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.model.MediaDetailLargeAdapterItem;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.model.MediaDetailLargePlaylistAdapterItem;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.presenter.adapter.info.MediaDetailLargeAdapter;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.presenter.adapter.info.MediaDetailLargeInfoView;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.playlist.presenter.MediaDetailPlaylistPresenter;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.playlist.presenter.MediaDetailPlaylistView;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.mapper.MediaDetailMapper;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.mapper.PreviewInfoBuilder;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.MediaDetailView;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.helpers.BannerHelper;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.helpers.PreviewViewHelper;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailMedia;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailResult;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailVideoderTasks;
import com.welrabex.videoderbeta.fragments.media_detail.presenter.MediaDetailPresenter;
import com.welrabex.videoderbeta.fragments.media_detail.presenter.MediaDetailPresenterImpl;
import com.welrabex.videoderbeta.fragments.playlistdownload.PlaylistDownloadDialog;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.taskmanager.TaskEventDispatcher;
import com.welrabex.videoderbeta.taskmanager.database.TaskLoader;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.download.PreferredDownload;
import com.welrabex.videoderbeta.ui.animation.CustomToast;
import com.welrabex.videoderbeta.utils.PlaylistActions;
import com.welrabex.videoderbeta.utils.VideoOptionMenu;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.crashlytics.android.Crashlytics;
import com.norderia.ads.feed.FeedAdPlacer;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.yt_api.impl.playlist.model.PlaylistDetailError;
import minelio.norderia.com.internal.api.yt_api.impl.playlist.model.PlaylistDetailResult;
import minelio.norderia.com.internal.api.yt_api.impl.related.model.RelatedMediasError;
import minelio.norderia.com.internal.api.yt_api.impl.related.model.RelatedMediasResult;
import minelio.norderia.com.internal.api.yt_api.impl.serviceendpoint.processor.model.YTServiceOption;
import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.MediaList;
import minelio.norderia.com.internal.model.MediaWithOptionsWrapper;
import minelio.norderia.com.internal.model.PlaybackError;
import minelio.norderia.com.internal.model.SectionItem;
import minelio.norderia.com.internal.model.Uploader;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays three roles at once: a named listener on the host's download settings, the controller's
 * load callback target, and the view-facing presenter whose methods the detail view calls for user
 * actions.
 */
public class MediaDetailLargePresenter implements NamedCallback,
        MediaDetailPresenter.MediaDetailViewCallback, MediaDetailLargeView {

    /**
     * Replaced on every bindDetailResult, with the old instance reset first. It owns the loading
     * flags, the loaded media, tasks, related and playlist results, and the current error.
     */
    private MediaDetailPresenter detailController;
    /**
     * Null before attachView, after attachView(null), and whenever the screen is gone; host,
     * context and adapter access all go through it.
     */
    @Nullable
    private MediaDetailView view;
    /**
     * Turns controller results into the row view models placed in both adapters.
     */
    private MediaDetailMapper viewModelFactory;
    /**
     * Snapshot of the auto-start-preview preference, taken in bindDetailResult; isLandscape reads
     * it, so a preference change applies only from the next bind.
     */
    private boolean settingEnabled;
    private VideoOptionMenu optionHandler;
    /**
     * Recreated on every bindDetailResult, so info rows never carry over between media; bindView
     * refills it from the controller.
     */
    private MediaDetailLargeInfoView mediaAdapter;

    /**
     * Receives the shared MediaDetailResult after nearly every state change, so the owner can
     * persist or react to it; it may be null.
     */
    private DetailResultListener callback;
    private VideoDownloadDialog taskStarter;


    /**
     * Returned by getName, identifying this listener when registered with the host settings.
     */
    private String name = "MediaDetailLarge";


    /**
     * Gives the info adapter two answers it cannot compute itself: whether a download id is
     * already chosen in the host settings, and the text for the links placeholder row.
     */
    private MediaDetailLargeAdapter.OptionKeyProvider linkSource = new MediaDetailLargeAdapter.OptionKeyProvider() {
        @Override
        public boolean isDownloadSelected(String downloadId) {
            // Selection lives in the host's settings, reached through the view's context, so with
            // no view nothing can be reported as selected.
            if (view == null || getPlayerCallback() == null)
                return false;

            return getPlayerCallback().getSettings().containsDownloadId(downloadId);
        }

        @Override
        public String getPlaceholderText() {
            // Returns an empty string when no view is attached. Otherwise it shows the live-stream
            // text when the current media is live, else the link-generating text.
            return view == null ? "" :
                    view.getContext().getString(detailController.getMedia() != null && detailController.getMedia().getMedia().isLive() ? R.string.starting_live_stream : R.string.generating_download_link);
        }
    };

    /**
     * Playlist counterpart of linkSource. getCurrentMediaId gives the playlist presenter the web
     * id of the playing media, so it can mark that row; it returns an empty string before any
     * media is set.
     */
    private MediaDetailPlaylistPresenter.UserProvider playlistLinkSource = new MediaDetailPlaylistPresenter.UserProvider() {
        @Override
        public boolean isDownloadSelected(String downloadId) {
            if (view == null || getPlayerCallback() == null)
                return false;

            return getPlayerCallback().getSettings().containsDownloadId(downloadId);
        }

        @Override
        public String getCurrentMediaId() {
            return detailController.getMedia() != null ? detailController.getMedia().getMedia().getWebId() : "";
        }
    };

    /**
     * One placer per list. Both are created fresh in bindView and released when the view detaches,
     * and each asks its FeedHost below where ads may go.
     */
    private FeedAdPlacer upNextPlacer, playlistPlacer;
    private AdRequestScheduler upNextAdController, playlistAdController;

    /**
     * A held ad that went to the view's dedicated slot rather than into a list. A non-null value
     * makes the matching isFull return true, and bindView re-shows it after a rebind.
     */
    private BaseAd upNextAd, playlistAd;

    /**
     * FeedHost for the info (up-next) list. Its layout queries return -99 while no view is
     * attached, a value the placer receives as is.
     */
    private FeedAdPlacer.FeedHost upNextAdListener = new FeedAdPlacer.FeedHost() {

        @Override
        public int getAdCount() {
            return view == null ? -99 : view.getFeedAdapter().getVisibleItemCount();
        }

        @Override
        public int getFirstVisiblePosition() {
            return view == null ? -99 :
                    view.getFeedAdapter().getFirstVisiblePosition();
        }

        @Override
        public View getViewAt(int position) {
            return view == null ? null : view.getFeedAdapter().getViewAt(position);
        }

        @Override
        public int getAdPosition() {
            return mediaAdapter.getPosition();
        }

        @Override
        public void fillAd(int position, BaseAd ad) {
            // Ads with slot id 3, a min width other than 1 and a min height of 1 are kept in
            // upNextAd and shown through the view's own ad slot. Every other ad is inserted into
            // the info adapter at the given position.
            if (view != null && ad.getInfo().getSlotId() == 3
                    && ad.getInfo().getMinWidth() != 1
                    && ad.getInfo().getMinHeight() == 1) {
                upNextAd = ad;
                view.showAd(ad);
                // Posted with a 10 ms delay, so trackMainScreen runs after the view has taken the
                // ad; the host is looked up again then, because the view may have detached in
                // between.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getPlayerCallback() != null)
                            getPlayerCallback().trackMainScreen();
                    }
                }, 10);
            } else
                mediaAdapter.selectPosition(ad, position);
        }

        @Override
        public boolean isFull() {
            return upNextAd != null;
        }

        @Override
        public boolean isFeedEmpty() {
            // The feed counts as empty until the result holds media with a title that is not
            // blank, so ads are not placed around a header with no content.
            return detailController.getResult().getMedia() == null || detailController.getResult().getMedia().getMedia() == null || AppUtils.StringUtils.isBlankOrInvalid(detailController.getResult().getMedia().getMedia().getTitle());
        }

        @Override
        public int getItemCount() {
            return view == null ? -99 : view.getFirstVisiblePosition();
        }
    };

    /**
     * Same contract as upNextAdListener, but reading the view's secondary feed adapter and filling
     * the playlist adapter; its held ad goes to playlistAd.
     */
    private FeedAdPlacer.FeedHost playlistAdListener = new FeedAdPlacer.FeedHost() {

        @Override
        public int getAdCount() {
            return view == null ? -99 : view.getSecondaryFeedAdapter().getVisibleItemCount();
        }

        @Override
        public int getFirstVisiblePosition() {
            return view == null ? -99 :
                    view.getSecondaryFeedAdapter().getFirstVisiblePosition();
        }

        @Override
        public View getViewAt(int position) {
            return view == null ? null : view.getSecondaryFeedAdapter().getViewAt(position);
        }

        @Override
        public int getAdPosition() {
            return playlistAdapter.getPosition();
        }

        @Override
        public void fillAd(int position, BaseAd ad) {
            if (view != null && ad.getInfo().getSlotId() == 3
                    && ad.getInfo().getMinWidth() != 1
                    && ad.getInfo().getMinHeight() == 1) {
                playlistAd = ad;
                view.removeAd(ad);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getPlayerCallback() != null)
                            getPlayerCallback().trackMainScreen();
                    }
                }, 10);
            } else
                playlistAdapter.selectPosition(ad, position);
        }

        @Override
        public boolean isFull() {
            return playlistAd != null;
        }

        @Override
        public boolean isFeedEmpty() {
            // Empty while the result has no playlist or the playlist has no items.
            return detailController.getResult().getPlaylist() == null || VideoderUtils.isNullOrEmpty(detailController.getResult().getPlaylist().getItems());
        }

        @Override
        public int getItemCount() {
            return view == null ? -99 : view.getScrollOffset();
        }
    };

    /**
     * Built once in the constructor from slot types 12 and 13. The same objects are passed to the
     * adapters, the placers, the schedulers and the ad interval methods.
     */
    private AdResponse upNextAdOptions, playlistAdOptions;

    /**
     * Set before leaving through openUpNextItem and consumed once by scrollToSavedPosition.
     */
    private Pair<Integer, Integer> scrollPosition;

    /**
     * Unlike mediaAdapter, its item pairs survive a rebind: bindDetailResult copies
     * getPlaylistPairs from the old instance into the new one.
     */
    private MediaDetailPlaylistView playlistAdapter;
    /**
     * Created on the first playlist result that has a media list and then updated in place, so its
     * expanded flag persists across playlist pages.
     */
    private MediaListViewModel infoViewModel;
    /**
     * Only one playlist download dialog is kept; downloadPlaylist dismisses the previous one
     * before creating another.
     */
    private PlaylistDownloadDialog playlistHelper;


    /**
     * The scheduler reports back with the adapter position given to load as its id. The ad
     * replaces the row only if that position is still in range and still holds a type-999 item;
     * otherwise the rows have changed since the request and the ad is dropped.
     */
    private AdRequestScheduler.ResultListener upNextAdLoadListener = new AdRequestScheduler.ResultListener() {
        @Override
        public void onResult(int id, BaseAd ad) {
            if (id >= mediaAdapter.getItemCount() || id < 0)
                return;

            MediaDetailLargeAdapterItem item = mediaAdapter.getItem(id);
            if (item == null || item.getType() != 999)
                return;

            mediaAdapter.setItem(id, (MediaDetailLargeAdapterItem) mediaAdapter.createAdItem(ad));
        }
    };


    /**
     * Playlist version of the same position-and-type-999 check, so a late ad never overwrites a
     * real playlist row.
     */
    private AdRequestScheduler.ResultListener playlistAdLoadListener = new AdRequestScheduler.ResultListener() {
        @Override
        public void onResult(int id, BaseAd ad) {
            if (id >= playlistAdapter.getItemCount() || id < 0)
                return;

            MediaDetailLargePlaylistAdapterItem item = playlistAdapter.getItem(id);
            if (item == null || item.getType() != 999)
                return;

            playlistAdapter.setItem(id, (MediaDetailLargePlaylistAdapterItem) playlistAdapter.createAdItem(ad));
        }
    };

    /**
     * The ad options must exist before bindDetailResult runs, because the adapter constructors
     * take them. View is still null here, so the bind does not replay anything into a view.
     */
    public MediaDetailLargePresenter(@Nullable DetailResultListener detailListener, MediaDetailResult result) {
        super();
        this.callback = detailListener;

        upNextAdOptions = VideoderUtils.getAdModel(getUpNextAdSlotType());
        playlistAdOptions = VideoderUtils.getAdModel(getPlaylistAdSlotType());

        bindDetailResult(result);
    }

    /**
     * Replaces the controller and the helpers for a new or changed result. It is used by both the
     * constructor and playMedia, so everything media-specific starts clean except the playlist
     * rows.
     */
    private void bindDetailResult(MediaDetailResult result) {
        // Resetting the outgoing controller first, so its pending loads are stopped before a new
        // controller takes over the same result object.
        if (detailController != null)
            detailController.reset();
        detailController = new MediaDetailPresenterImpl(result);
        settingEnabled = AppPreferences.isAutoStartPreviewEnabled();

        optionHandler = new VideoOptionMenu();
        viewModelFactory = new MediaDetailMapper();
        taskStarter = new VideoDownloadDialog();

        mediaAdapter = new MediaDetailLargeAdapter(upNextAdOptions, linkSource);

        // Detaching the old playlist adapter first and keeping its pairs lets the new playlist
        // presenter start with the rows already shown. This avoids an empty playlist flash when
        // moving between items.
        List<Pair<MediaDetailLargePlaylistAdapterItem, Integer>> lastPairs = null;
        if (playlistAdapter != null) {
            playlistAdapter.detach();
            lastPairs = playlistAdapter.getPlaylistPairs();
        }

        playlistAdapter = new MediaDetailPlaylistPresenter(playlistAdOptions, lastPairs, playlistLinkSource);

        // With a view attached, the new empty adapters are refilled right away from whatever the
        // new controller already holds.
        if (view != null)
            bindView(view); // reattach view
    }

    @Override
    public void playMedia(Media media, String source) {
        // The same MediaDetailResult object is reused rather than replaced, so the playlist,
        // pinned flag and mode stay. Only the media, related, tasks and source change, and that is
        // what lets the playlist section survive a playPlaylistItem or playNext within a playlist.
        MediaDetailResult result = detailController.getResult();
        // Cache invalidation comes before the new media is set, so nothing cached for the previous
        // media is served for the new one.
        result.invalidateCache();
        result.setMedia(new MediaDetailMedia(media));
        result.setRelated((RelatedMediasResult) null);
        result.setTasks((MediaDetailVideoderTasks) null);
        result.setSourceId(source);

        bindDetailResult(result);

        // The listener sees the cleared result before loading starts, so it never keeps the
        // previous media's tasks or related list.
        if (callback != null)
            callback.onResult(result);
        // Tasks were just set to null and the new controller is idle, so loadIfNeeded's first
        // condition holds and a detail load starts, as long as a view is attached.
        loadIfNeeded();

        // A preview already on screen belongs to the previous media, so it is reloaded; a hidden
        // preview is left alone.
        if (view != null && view.isPreviewShowing()) {
            view.reloadPreview();
        }
    }

    @Override
    public MediaDetailLargeInfoView getInfoView() {
        return mediaAdapter;
    }

    @Override
    public MediaDetailPlaylistView getPlaylistView() {
        return playlistAdapter;
    }

    @Override
    public void setDetailListener(@Nullable DetailResultListener detailListener) {
        this.callback = detailListener;
    }

    /**
     * Registers with the host settings, matching the removal in pause(), and points the ad
     * schedulers at the current context.
     */
    @Override
    public void resume() {
        if (getPlayerCallback() != null)
            getPlayerCallback().getSettings().addListener(this);

        if (view != null) {
            if (upNextAdController != null)
                upNextAdController.loadDelayed(view.getContext());

            if (playlistAdController != null)
                playlistAdController.loadDelayed(view.getContext());
        }

        // pause resets the controller, so this is where a load is started again after the screen
        // comes back.
        loadIfNeeded();

        // The previous and next buttons depend on the playlist and related data, which may have
        // changed while paused.
        updateActionState();
    }

    /**
     * Does nothing without a view. Java binds && before ||, so a load starts when (detail is idle
     * and there are no tasks) or (playlist is idle and more pages exist). Example: after
     * playMedia, tasks are null and nothing loads, so the first group is true and load runs.
     */
    private void loadIfNeeded() {
        if (view == null)
            return;

        if (!detailController.isDetailLoading() && (detailController.getTasks() == null || detailController.getTasks().hasNoTasks())
                || !detailController.isPlaylistLoading() && detailController.canLoadMorePlaylist()) {
            // Loading rows are prepared before load starts, because the controller may call back
            // at once with cached data.
            updateAdapterState();
            detailController.load(getContext(), this);
        }

        // Refreshes the info section whether or not a load started.
        view.refreshInfo();
    }

    /**
     * An empty info adapter stops the playlist scroll. Otherwise the loading row depends on
     * whether a type-3 row exists: one is added if it does and removed if not. A playlist loading
     * row is added while the playlist is loading.
     */
    private void updateAdapterState() {
        if (mediaAdapter.getItemCount() == 0) {
            if (view != null)
                view.stopPlaylistScroll();
        } else {
            if (mediaAdapter.hasItemOfType(3))
                mediaAdapter.addLoadingItem();
            else
                mediaAdapter.removeLoadingItem();
        }

        if (detailController.isPlaylistLoading())
            playlistAdapter.addLoadingItem();
    }

    @Override
    public boolean hasComments() {
        MediaDetailLargeInfoView infoAdapter = getInfoView();

        // Comments are only considered once the info list has rows.
        boolean matchingPattern = infoAdapter != null && getInfoView().getItemCount() > 0;
        if (!matchingPattern)
            return false;

        RemoteConfig remoteConfig = RemoteConfig.getInstance();
        // All of these must hold: the remote config general section exists and enables comments,
        // the result has media, the media's web page URL is supported by the named plugin, and its
        // comments data is not blank.
        if (remoteConfig.getGeneralConfig() != null &&
                remoteConfig.getGeneralConfig().isShowYTComments() &&
                getDetailResult() != null &&
                getDetailResult().getMedia() != null &&
                getDetailResult().getMedia().getMedia() != null &&
                VideoderUtils.isUrlSupportedByPlugin(getDetailResult().getMedia().getMedia().getWebPageUrl(), "Youtube") &&
                !AppUtils.StringUtils.isBlankOrInvalid(getDetailResult().getMedia().getMedia().getCommentsData())) {
            return true;
        }
        return false;
    }

    @Nullable
    @Override
    public PreviewViewHelper.PreviewInfo createPreviewInfo(@Nullable Context context, boolean needPreview) {
        // The builder needs an Activity, so a plain or null context yields no preview.
        if (context == null || !(context instanceof Activity)) {
            return null;
        }

        PreviewInfoBuilder builder = new PreviewInfoBuilder();
        PreviewViewHelper.PreviewInfo info = builder.buildPreviewInfo((Activity) context, detailController.getResult(), getNextMedia() != null, hasNavigation(), needPreview);
        if (info != null) {
            // The saved watch position is consumed once. It becomes the preview's resume position,
            // then the cache time is set to -99 so a later preview starts from the beginning, and
            // the listener is told of the cleared value.
            info.setResumePosition(detailController.getResult().getCacheTime());
            detailController.getResult().setCacheTime(-99L);
            if (callback != null) callback.onResult(detailController.getResult());
        }
        return info;
    }

    /**
     * True when a previous playlist item exists or the result is pinned; updateActionState and
     * createPreviewInfo pass this as the back-navigation flag.
     */
    private boolean hasNavigation() {
        if (getPreviousMedia() != null)
            return true;

        if (detailController.getResult().isPinned())
            return true;

        return false;
    }

    /**
     * With neither stream info nor tasks this is always true. Otherwise it is true only while a
     * load runs and neither exists. showDownloadLinks uses it to show a toast instead of the dialog.
     */
    @Override
    public boolean isDownloading() {
        if (detailController.getDetailError() == null && detailController.getTasks() == null)
            return true;

        // Example: tasks exist but are empty, the playlist is still loading and there is no error,
        // so this returns true and the links still show as being generated.
        return (detailController.isPlaylistLoading() || detailController.isDetailLoading())
                && detailController.getDetailError() == null
                && (detailController.getTasks() == null || detailController.getTasks().hasNoTasks());
    }

    @Override
    public PlaybackError getDetailError() {
        return detailController.getDetailError();
    }

    @Override
    public void pause() {
        if (getPlayerCallback() != null)
            getPlayerCallback().getSettings().removeListener(this);
        release();
    }

    private void release() {
        if (detailController != null)
            detailController.reset();
        releaseViews();
    }

    /**
     * Returns the lists to a neutral state: view told loading ended, info loading row restored,
     * any message row dropped, playlist fully cleared. onDetailError and onPlaylistError call this
     * before putting their message in place.
     */
    private void releaseViews() {
        if (view != null)
            view.onDataLoaded();
        mediaAdapter.showLoadingItem();
        mediaAdapter.removeMessageItem();
        playlistAdapter.clearItems(true);
    }

    @Override
    public void dismissDetailError() {
        // After the error is cleared and tasks are still missing, loadIfNeeded starts a fresh
        // load.
        detailController.clearDetailError();
        loadIfNeeded(); // update UI
    }

    /**
     * The view's context is cast to MainView, so the host Activity must implement it; null is
     * returned only when no view is attached.
     */
    private MainView getPlayerCallback() {
        if (view != null)
            return (MainView) view.getContext();
        return null;
    }

    @Override
    public void onResult(Object isAd) {
        if (mediaAdapter != null)
            mediaAdapter.updateSelectionState();
        if (playlistAdapter != null)
            playlistAdapter.updateSelectionState();
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Builds the header model from the whole result, not only the argument. toggleLike,
     * toggleDislike and bindView call it again to redraw the header after a change.
     */
    @Override
    public void onMediaLoaded(MediaDetailMedia mediaWithOptions) {
        MediaDetailLargeInfoView infoAdapter = mediaAdapter;

        MediaItemViewModel mediaViewModel = viewModelFactory.buildDetailViewModel(detailController.getResult());
        if (mediaViewModel != null) {
            // set the section
            infoAdapter.setMediaItem(mediaViewModel);

            // While the detail load still runs with no tasks yet, the view is told loading ended
            // and the adapter's loading rows are reset, so the header shows alone until the links
            // arrive.
            if (detailController.isDetailLoading()
                    && (detailController.getTasks() == null || detailController.getTasks().hasNoTasks())) {

                if (view != null)
                    view.onDataLoaded();

                infoAdapter.showLoadingItem();
                infoAdapter.removeLoadingItem();
            }

            if (view != null && mediaViewModel.getMedia() != null
                    && !AppUtils.StringUtils.isBlankOrInvalid(mediaViewModel.getMedia().getThumbnailMediumResUrl())) {
                view.onDataLoaded();

                BannerHelper helper = this.view.getBannerHelper();

                // When the preview thumbnail is a supported media URL, both images are given to
                // the banner. Otherwise only the medium-res thumbnail is passed, in the second
                // argument, with null in the first.
                if (view.getContext() != null && VideoderUtils.isSupportedMediaUrl(getContext(), mediaViewModel.getMedia().getPreviewThumbnail()))
                    helper.setImageUrl(mediaViewModel.getMedia().getThumbnailMediumResUrl(), mediaViewModel.getMedia().getPreviewThumbnail());
                else
                    helper.setImageUrl(null, mediaViewModel.getMedia().getThumbnailMediumResUrl());

                // A black placeholder is set only when isLandscape is false.
                if (!isLandscape())
                    helper.setPlaceholder(new ColorDrawable(Color.BLACK));
            }
        }

        // The playlist re-marks the current row, since the media shown may have changed.
        playlistAdapter.updateCurrentItem();

        if (callback != null)
            callback.onResult(detailController.getResult());
    }

    /**
     * Works only with a view and context, though the listener is told either way. Section ids 1
     * (audio, primary), 2 (video, secondary, with subtitles) and 0 (image, extra) are the same
     * type ids that startDownload and collectDownloadTasks use. Live media gets state 998
     * instead of link sections. The related load starts only after tasks arrive.
     */
    @Override
    public void onTasksLoaded(MediaDetailVideoderTasks tasks) {
        if (view != null && getContext() != null) {
            view.onDataLoaded();
            view.refreshInfo();

            List<DownloadLinksSectionViewModel> linkTasks = new ArrayList<>();

            // getMedia is not checked for null here; tasks arrive only after the media they belong
            // to.
            if (!detailController.getMedia().getMedia().isLive()) {
                if (!VideoderUtils.isNullOrEmpty(tasks.getPrimaryTasks())) {
                    String audioTitle = getContext().getString(R.string.audio_download_links);
                    linkTasks.add(viewModelFactory.buildDownloadLinksSection(1, audioTitle, R.drawable.ic_music_note_black_24px, tasks.getPrimaryTasks()));
                }

                if (!VideoderUtils.isNullOrEmpty(tasks.getSecondaryTasks())) {
                    linkTasks.add(viewModelFactory.buildDownloadLinksSection(2, getContext().getString(R.string.video_download_links), R.drawable.ic_video_library_black_24px, tasks.getSecondaryTasks(), tasks.getSubtitles()));
                }

                if (!VideoderUtils.isNullOrEmpty(tasks.getExtraTasks())) {
                    linkTasks.add(viewModelFactory.buildDownloadLinksSection(0, getContext().getString(R.string.image_download_links), R.drawable.ic_photo_black_24px, tasks.getExtraTasks()));
                }

                // Links are set only when at least one section was built. collectDownloadTasks
                // must come after setDownloadLinks, because it reads each section's selected index
                // from the adapter.
                if (linkTasks.size() > 0) {
                    mediaAdapter.setDownloadLinks(linkTasks);
                    collectDownloadTasks();
                    view.onInfoTabReselected();
                }
            } else {
                // For live media, rows of type 998 are removed instead of adding link sections.
                mediaAdapter.removeItemsOfType(998);
            }

            if (detailController.getMedia().getMedia().isLive() && !isLandscape())
                view.startPreview();

            // A loading row is shown before the related load starts, and onRelatedLoaded or
            // onRelatedError takes it out.
            mediaAdapter.addLoadingItem();

            detailController.loadRelated(getContext(), this);
        }

        if (callback != null)
            callback.onResult(detailController.getResult());
    }

    /**
     * For each section id (1 primary, 0 extra, 2 secondary) this takes the group at the index
     * selected in the adapter and watches all of its tasks. That index must lie within the
     * section's list. It runs again from setSelectedLinkIndex, so the watched tasks follow the user's
     * selection. An empty list is passed when there are no tasks.
     */
    private void collectDownloadTasks() {
        List<VideoderTask> allTasks = new ArrayList<>();
        // Example: primary holds three quality groups and the adapter's selected index for section
        // 1 is 2, so only the tasks of the third primary group are watched, plus the selected
        // groups of the other sections.
        MediaDetailVideoderTasks tasks = detailController.getTasks();

        if (tasks != null && !tasks.hasNoTasks()) {
            if (!VideoderUtils.isNullOrEmpty(tasks.getPrimaryTasks())) {
                int index = mediaAdapter.getPositionOf(1);
                List<VideoderTask> downloadTasks = tasks.getPrimaryTasks().get(index).getTasks();
                if (!VideoderUtils.isNullOrEmpty(downloadTasks)) {
                    allTasks.addAll(downloadTasks);
                }
            }

            if (!VideoderUtils.isNullOrEmpty(tasks.getExtraTasks())) {
                int index = mediaAdapter.getPositionOf(0);
                List<VideoderTask> downloadTasks = tasks.getExtraTasks().get(index).getTasks();
                if (!VideoderUtils.isNullOrEmpty(downloadTasks)) {
                    allTasks.addAll(downloadTasks);
                }
            }

            if (!VideoderUtils.isNullOrEmpty(tasks.getSecondaryTasks())) {
                int index = mediaAdapter.getPositionOf(2);
                List<VideoderTask> downloadTasks = tasks.getSecondaryTasks().get(index).getTasks();
                if (!VideoderUtils.isNullOrEmpty(downloadTasks)) {
                    allTasks.addAll(downloadTasks);
                }
            }
        }

        detailController.loadTasks(allTasks, this);
    }

    @Override
    public void onTaskStateChanged(int type, int section, int item, VideoderTask task) {
        DownloadLinksSectionViewModel2 taskViewModel = viewModelFactory.buildTaskViewModel(task);
        mediaAdapter.setOptionOf(type, section, item, taskViewModel);
    }

    @Override
    public void loadMoreRelated() {
        // More related items are requested only after a first non-empty page, when the controller
        // reports more to load and none is already loading.
        if (view != null && detailController.getResult() != null && detailController.getRelatedResult() != null
                && detailController.canLoadMoreRelated() && !detailController.isRelatedLoading()
                && !VideoderUtils.isNullOrEmpty(detailController.getRelatedResult().getItems())) {
            mediaAdapter.addLoadingItem();
            detailController.loadRelated(view.getContext(), this);
        }
    }

    @Override
    public void onRelatedLoaded(List<MediaWithOptionsWrapper> relatedMedia) {
        if (view != null && getContext() != null) {
            view.onDataLoaded();

            mediaAdapter.showLoadingItem();

            // The autoplay toggle is shown only for a non-live media outside a playlist that has
            // related items; otherwise type-4 rows are removed.
            if (detailController.getPlaylistResult() == null && !detailController.getMedia().getMedia().isLive() && !VideoderUtils.isNullOrEmpty(relatedMedia)) {
                mediaAdapter.setAutoPlayToggle(viewModelFactory.buildEmptyState());
            } else {
                mediaAdapter.removeItemsOfType(4);
            }

            // show the related items
            if (!VideoderUtils.isNullOrEmpty(relatedMedia))
                mediaAdapter.addMedia(relatedMedia);
        }

        // update callback and fill placer
        if (callback != null) callback.onResult(detailController.getResult());
        // Next media may have just become available, so the navigation buttons are updated.
        updateActionState();
        // New rows change where ads can go, so the placer checks the scroll position again.
        upNextPlacer.checkScroll();
    }

    /**
     * Rebuilds the whole playlist section from the result on every call, including after
     * loadMorePlaylist: it clears items, drops loading rows, ensures the header and re-adds all
     * items.
     */
    @Override
    public void onPlaylistLoaded(PlaylistDetailResult result) {
        if (view != null)
            view.onDataLoaded();

        if (result.getMediaList() != null) {
            if (infoViewModel == null)
                infoViewModel = new MediaListViewModel(result.getMediaList());
            infoViewModel.setMediaList(result.getMediaList());
        }

        if (view != null)
            view.setMediaList(infoViewModel);


        // setup adapter
        playlistAdapter.clearItems(true);
        playlistAdapter.removeLoadingItems();

        // The header row is added only when no type-2 row exists yet.
        if (playlistAdapter.findItemByType(2) == null)
            playlistAdapter.setHeader(new PlaceholderViewModel());

        // An empty playlist gets one "no results" row without retry, unless a type-3 row is
        // already present.
        if (VideoderUtils.isNullOrEmpty(result.getItems())) {
            // show error
            if (playlistAdapter.findItemByType(3) == null && view != null) {
                String message = view.getContext().getString(R.string.no_results_found);
                LinkItemViewModel item = new LinkItemViewModel(message, false, 0);
                playlistAdapter.addSection(item);
            }
        } else {
            playlistAdapter.addMedia(result.getItems());
        }

        // After the rows are rebuilt, the row of the playing media has to be marked again.
        playlistAdapter.updateCurrentItem();

        if (callback != null)
            callback.onResult(detailController.getResult());

        updateActionState();

        // Playlist rows changed, so the playlist placer checks the scroll position again.
        playlistPlacer.checkScroll();
    }

    private void updateActionState() {
        // The first flag comes from hasNavigation (previous item or pinned), the second from
        // whether getNextMedia finds anything.
        boolean hasDownloads = hasNavigation();
        boolean hasNextMedia = getNextMedia() != null;

        if (view != null)
            view.setPreviewNavigationEnabled(hasDownloads, hasNextMedia);
    }

    @Override
    public void onPlaylistError(PlaylistDetailError result) {
        if (view != null) {
            playlistAdapter.clearItems(true);
            playlistAdapter.removeLoadingItems();

            String message = null;
            boolean hasRetry;
            // Code 1 gives the no-connection text and code 2 the unknown-error text, both with
            // retry. Any other code sets no text and no retry.
            switch (result.getCode()) {
                case 1:
                    message = view.getContext().getString(R.string.no_internet_connection);
                    hasRetry = true;
                    break;
                case 2:
                    message = view.getContext().getString(R.string.unknown_error);
                    hasRetry = true;
                    break;
                default:
                    hasRetry = false;
            }

            LinkItemViewModel errorItem = new LinkItemViewModel(message, hasRetry, 0);
            playlistAdapter.addSection(errorItem);

            // if also media is empty, show the error in place of the media
            if (detailController.getResult().getMedia() == null) {
                releaseViews();
                mediaAdapter.setMessageItem(new LinkItemViewModel(message, true, MediaDetailLargeAdapter.primaryLinkType));
            }
        }

        if (callback != null)
            callback.onResult(detailController.getResult());
    }

    @Override
    public void post(Runnable runnable) {
        if (view != null)
            view.post(runnable);
    }

    /**
     * Called when stream info arrives. If the current item is a private video inside a playlist,
     * playNext() is evaluated last in the condition, so it runs only when the earlier checks
     * pass. Its side effect starts the next playlist item, and in that case only a toast is shown.
     * If no next item exists, the playback error is shown as usual.
     */
    @Override
    public void onDetailError(PlaybackError mediaStreams) {
        if (getContext() == null)
            return;

        // a private video inside a playlist is skipped in favour of the next item
        if (detailController.getPlaylistResult() != null && detailController.getMedia() != null
                && VideoderUtils.isPrivateVideoMedia(detailController.getMedia().getMedia()) && playNext()) {
            CustomToast.makeText(getContext(), R.string.skipping_private_video).show();
            return;
        }

        // The lists are reset before the error row goes in, so no stale links or related rows
        // remain next to it.
        releaseViews();

        mediaAdapter.setMessageItem(viewModelFactory.buildErrorViewModel(mediaStreams, getContext()));

        if (view != null)
            view.refreshInfo();

        if (callback != null)
            callback.onResult(detailController.getResult());
    }

    @Override
    public boolean isLandscape() {
        // True when any of these holds: the auto-start-preview snapshot, the result's enabled
        // flag, the media being live, or a playlist being present. It reads the result's media
        // without a null check.
        return settingEnabled ||
                detailController.getResult().isEnabled() ||
                detailController.getResult().getMedia().getMedia().isLive() ||
                detailController.getPlaylistResult() != null;
    }

    @Override
    public void onRelatedError(RelatedMediasError result) {
        // A related error only clears the loading state; no message row is added.
        mediaAdapter.showLoadingItem();
    }

    @Nullable
    @Override
    public Context getContext() {
        return view == null ? null : view.getContext();
    }

    private MediaItemViewModel getSelectedMediaViewModel() {
        // The first type-1 row supplies the media model that toggleLinksHidden, shareMedia and
        // openUploader act on; without it they do nothing.
        MediaDetailLargeAdapterItem item = mediaAdapter.findItemByType(1);
        return item != null ? item.getMediaItem() : null;
    }

    @Override
    public void toggleLinksHidden() {
        MediaItemViewModel model = getSelectedMediaViewModel();
        if (model != null) {
            // The model is changed in place, then set again so the adapter redraws the header.
            model.setHidden(!model.isHidden());
            mediaAdapter.setMediaItem(model);
        }
    }

    @Override
    public void toggleLike() {
        try {
            MediaDetailMedia media = detailController.getMedia();
            if (media != null) {
                boolean currentLiked = media.getMedia().isLiked();
                // Already liked uses the tertiary option, else the primary one. currentLiked is
                // captured for onCompleted, which sets the opposite value and clears dislike.
                final YTServiceOption option = currentLiked ? media.getTertiaryOption() : media.getPrimaryOption();

                if (option != null) {
                    optionHandler.performOption(option, getContext(), new VideoOptionMenu.NoOpOptionListener() {
                        @Override
                        public void onCompleted() {
                            // The media is read again on completion, since the controller may have
                            // moved on while the option ran. The header is redrawn and the change
                            // is passed back to the controller.
                            MediaDetailMedia media = detailController.getMedia();
                            if (media != null) {
                                media.getMedia().setLiked(!currentLiked);
                                media.getMedia().setDisliked(false);
                                onMediaLoaded(detailController.getMedia());
                                detailController.updateMedia(media.getMedia());
                            }
                        }

                        @Override
                        public void runOnHost(Runnable runnable) {
                            // block run if view state is lost
                            if (view != null)
                                view.post(runnable);
                        }

                        @Override
                        public MainView getHost() {
                            return getPlayerCallback();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Dislike counterpart of toggleLike: uses the tertiary option when already disliked, else the
     * secondary one, and clears like on completion.
     */
    @Override
    public void toggleDislike() {
        try {
            MediaDetailMedia media = detailController.getMedia();
            if (media != null) {
                boolean currentDisliked = media.getMedia().isDisliked();
                final YTServiceOption option = currentDisliked ? media.getTertiaryOption() : media.getSecondaryOption();

                if (option != null) {
                    optionHandler.performOption(option, getContext(), new VideoOptionMenu.NoOpOptionListener() {
                        @Override
                        public void onCompleted() {
                            MediaDetailMedia media = detailController.getMedia();
                            if (media != null) {
                                media.getMedia().setDisliked(!currentDisliked);
                                media.getMedia().setLiked(false);
                                onMediaLoaded(detailController.getMedia());
                                detailController.updateMedia(media.getMedia());
                            }
                        }

                        @Override
                        public void runOnHost(Runnable runnable) {
                            // block run if view state is lost
                            if (view != null)
                                view.post(runnable);
                        }

                        @Override
                        public MainView getHost() {
                            return getPlayerCallback();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void shareMedia() {
        MediaItemViewModel model = getSelectedMediaViewModel();
        // Needs a header model with media and an attached host, because sharing goes through the
        // host.
        if (model == null || model.getMedia() == null || getPlayerCallback() == null)
            return;

        SectionItem item = new SectionItem(new MediaWithOptionsWrapper(model.getMedia()));
        optionHandler.openShareUrl(item, getPlayerCallback());
    }

    @Override
    public void showDownloadLinks() {
        if (view == null || getContext() == null)
            return;

        // While links are still being generated a toast is shown; otherwise the view switches to
        // the info tab, where the links are.
        if (isDownloading())
            CustomToast.makeText(getContext(), R.string.generating_download_link).show();
        else
            view.onInfoTabReselected();
    }

    @Override
    public void addToWatchLater() {
        try {
            MediaDetailMedia media = detailController.getMedia();
            if (media != null) {
                // Only the quaternary option is run. The listener has no completion handler, so
                // nothing on screen changes afterwards.
                final YTServiceOption option = media.getQuaternaryOption();
                if (option != null) {
                    optionHandler.performOption(option, getContext(), new VideoOptionMenu.NoOpOptionListener() {
                        @Override
                        public void runOnHost(Runnable runnable) {
                            // block run if view state is lost
                            if (view != null)
                                view.post(runnable);
                        }

                        @Override
                        public MainView getHost() {
                            return getPlayerCallback();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void handlePlaybackError(int position) {
        PlaybackError streamInfo = detailController.getDetailError();
        // Only error codes 14 and 3 lead to the host's showMedia for the current media; the
        // position argument is not used.
        if (streamInfo != null && (streamInfo.getCode() == 14 || streamInfo.getCode() == 3) && getPlayerCallback() != null) {
            getPlayerCallback().showMedia(detailController.getMedia().getMedia());
        }
    }

    @Override
    public void openInExternalAppAt(int position) {
        PlaybackError streamInfo = detailController.getDetailError();
        // A toast is shown only when the external-app helper reports failure; nothing happens
        // without an error.
        if (getContext() != null && streamInfo != null
                && !VideoderUtils.openInExternalApp(getContext(), detailController.getMedia().getMedia().getWebPageUrl(), streamInfo)) {
            CustomToast.makeText(getContext(), R.string.app_unavail).show();
        }
    }

    @Override
    public void retryDetail(int position) {
        // A retry is ignored while a detail load runs or once non-empty tasks exist.
        if (view == null || getContext() == null || detailController.isDetailLoading()
                || detailController.getTasks() != null && !detailController.getTasks().hasNoTasks())
            return;

        // Order matters: the message row is removed, loading rows are prepared, then the error is
        // cleared before load, so callbacks start from a clean error state.
        mediaAdapter.removeMessageItem();
        updateAdapterState();
        detailController.clearDetailError();
        detailController.load(getContext(), this);

        if (view.isPreviewShowing())
            view.startPreview();
    }

    @Override
    public void setAutoPlayNext(boolean enabled) {
        // The preference is saved first, so the rebuilt toggle row reads the new value.
        AppPreferences.setAutoPlayNextVideo(enabled);
        mediaAdapter.setAutoPlayToggle(viewModelFactory.buildEmptyState());
    }

    @Override
    public void startDownload(int type, int section, int item) {
        MediaDetailVideoderTasks tasks = detailController.getTasks();
        if (tasks == null || tasks.hasNoTasks())
            return;

        VideoderTask task = null;
        // Type 0 is extra, 1 primary and 2 secondary. Section and item must be valid indices into
        // that list, else get throws; any other type leaves the task null and nothing happens.
        if (type == 0) {
            task = tasks.getExtraTasks().get(section).getTasks().get(item);
        } else if (type == 1) {
            task = tasks.getPrimaryTasks().get(section).getTasks().get(item);
        } else if (type == 2) {
            task = tasks.getSecondaryTasks().get(section).getTasks().get(item);
        }

        if (task != null && getContext() != null && getContext() instanceof AppCompatActivity) {
            // The timestamp is set before the dialog, so the task carries the time of the user's
            // choice.
            task.setMajorChangeTimeStamp(System.currentTimeMillis());
            taskStarter.show(task, mediaAdapter.getSubtitleOptions(), (AppCompatActivity) getContext(), new DualCallback() {
                @Override
                public void onSuccess(Object result) {
                    if (view != null && getContext() != null) {
                        // On success the task saved and announced is the one the result's tasks
                        // return from getTask. After a refresh request is sent to download
                        // listeners, a pinned detail closes and any other one minimizes.
                        VideoderTask queuedTask = detailController.getResult().getTasks().getTask();
                        if (queuedTask != null) {
                            new TaskLoader().saveTask(queuedTask);
                            TaskEventDispatcher.getInstance().notifyTasksAdded(null, queuedTask);
                        }
                        TaskListenerHub.getInstance().dispatchUpdate(new TaskRequest(0, true));
                        if (detailController.getResult().isPinned())
                            view.close();
                        else
                            view.minimizePlayer();
                    }
                }

                @Override
                public void onError(Object result) {
                }
            });
        }
    }

    @Override
    public void openUpNextItem(int position) {
        if (getPlayerCallback() == null)
            return;

        // The watch position and scroll position are saved before leaving, so a return can restore
        // both.
        saveWatchPosition();
        saveScrollPosition();

        MediaDetailResult result = new MediaDetailResult(getMediaViewModel(position).getMedia().getMedia(), "media_detail_up_next");
        // The new detail is pinned, with autoplay following the auto-start-preview preference.
        // Being pinned makes hasNavigation true and makes a successful download close it rather
        // than minimize it.
        result.setMode(1);
        result.setEnabled(false);
        result.setAutoPlay(AppPreferences.isAutoStartPreviewEnabled());
        result.setPinned(true);

        getPlayerCallback().showMediaDetail(result);
    }

    private void saveScrollPosition() {
        // Only the first element is checked on restore; see scrollToSavedPosition.
        if (view != null)
            scrollPosition = view.getScrollPosition();
    }

    private void scrollToSavedPosition() {
        // Posted, so rows inserted during bindView are laid out first. The restore runs only if
        // the saved first index is below the current row count, and the saved value is cleared
        // either way.
        if (view != null)
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (view != null && scrollPosition != null && scrollPosition.first < mediaAdapter.getItemCount()) {
                        view.restoreScrollPosition(scrollPosition);
                    }

                    scrollPosition = null;
                }
            });
        else
            scrollPosition = null;
    }

    @Override
    public void startUpNextDragSelect(int position) {
        if (view != null)
            view.setInfoDragSelectActive(true, position);
    }

    @Override
    public void quickDownloadUpNextItem(int position, View anchor) {
        // The anchor must contain the quick-download view; its bounds become the start point for
        // the player.
        openPlayer(anchor.findViewById(R.id.view_for_quick_download_width), getMediaViewModel(position).getMedia().getMedia());
    }

    private void openPlayer(View target, Media media) {
        if (getPlayerCallback() == null)
            return;

        int[] location = new int[2];
        // The target's screen position, scale and width let the host start the player from where
        // the tapped view is.
        target.getLocationOnScreen(location);

        getPlayerCallback().showPlayer(media, false,
                target.getScaleX(),
                target.getScaleY(),
                location[0],
                location[1],
                target.getWidth()
        );
    }

    @Override
    public void showUpNextItemMenu(int position, View anchor) {
        // Passes false so that a removal through the menu deletes the row from the info adapter.
        showItemMenu(false, position, anchor, new SectionItem(getMediaViewModel(position).getMedia()));
    }

    @Override
    public void queueUpNextItemDownload(int position) {
        queueDownload(getMediaViewModel(position).getMedia().getMedia());
    }

    @Override
    public void toggleUpNextItemPreview(int position) {
        MediaViewModel model = getMediaViewModel(position);
        model.setExpanded(!model.isExpanded());
        // The row is replaced with a new item around the same model, so the adapter redraws it
        // expanded or collapsed.
        mediaAdapter.setItem(position, new MediaDetailLargeAdapterItem(model));
    }

    private void queueDownload(final Media media) {
        if (getPlayerCallback() == null)
            return;

        // The download is built from the host's preferred type and the saved location, fallback
        // and chunk preferences. The true flag is passed to addIfAbsent.
        getPlayerCallback().getSettings().addIfAbsent(
                new PreferredDownload(
                        media,
                        getPlayerCallback().getSettings().getPreferredType(),
                        AppPreferences.isFallbackLogicForPreferredDownloadsEnabled(),
                        AppPreferences.getDefaultDownloadLocation(),
                        AppPreferences.getDefaultChunksCount(),
                        null
                ),
                true
        );
    }

    private void showItemMenu(boolean removeOnComplete, final int id, View anchor, SectionItem item) {
        if (view == null || getPlayerCallback() == null)
            return;

        new VideoOptionMenu().showOverflowMenu(anchor, item, view.getContext(), new VideoOptionMenu.NoOpOptionListener() {
            @Override
            public void runOnHost(Runnable runnable) {
                // block run if view state is lost
                if (view != null)
                    view.post(runnable);
            }

            @Override
            public MainView getHost() {
                return getPlayerCallback();
            }

            @Override
            public void onRemoved() {
                super.onRemoved();
                // removeOnComplete picks the adapter: true removes the row by position from the
                // playlist, false from the info list.
                if (removeOnComplete) {
                    playlistAdapter.removeItem(id);
                } else {
                    mediaAdapter.removeItem(id);
                }
            }
        });
    }

    private MediaViewModel getMediaViewModel(int position) {
        // The position must point to a row that has a media view model.
        return mediaAdapter.getItem(position).getMediaViewModel();
    }

    @Override
    public void setUpNextItemSelected(int position, boolean isEnabled) {
        if (getPlayerCallback() == null)
            return;

        // id represents adapter position
        MediaViewModel model = getMediaViewModel(position);

        if (model == null)
            return;

        final Media media = model.getMedia().getMedia();
        // Selecting adds a preferred download at index 0 with the flag false; deselecting removes
        // any entry for the same media.
        if (isEnabled) {
            getPlayerCallback().getSettings().addAt(
                    new PreferredDownload(
                            media,
                            getPlayerCallback().getSettings().getPreferredType(),
                            AppPreferences.isFallbackLogicForPreferredDownloadsEnabled(),
                            AppPreferences.getDefaultDownloadLocation(),
                            AppPreferences.getDefaultChunksCount(),
                            null
                    ),
                    0,
                    false
            );
        } else {
            getPlayerCallback().getSettings().removeByMedia(
                    media,
                    false
            );
        }
    }

    @Override
    public boolean isUpNextItemSelectable(int position) {
        // Only type-6 rows whose media is not live can be selected.
        return mediaAdapter.getItem(position).getType() == 6 &&
                !mediaAdapter.getItem(position).getMediaViewModel().getMedia().getMedia().isLive();
    }

    @Override
    public void clearPreferredDownloads() {
        if (getPlayerCallback() != null)
            getPlayerCallback().getSettings().clearAll();
    }

    @Override
    public void togglePlaylistExpanded() {
        // The list model may not exist yet; the view still gets the current value, which may be
        // null.
        if (infoViewModel != null)
            infoViewModel.setExpanded(!infoViewModel.isExpanded());

        if (view != null)
            view.setMediaList(infoViewModel);
    }

    @Override
    public MediaDetailResult getDetailResult() {
        return detailController.getResult();
    }

    @Override
    public void openUploader() {
        MediaItemViewModel model = getSelectedMediaViewModel();
        if (model == null || model.getMedia() == null || getPlayerCallback() == null)
            return;

        Media media = model.getMedia();

        String name = media.getUploaderName();
        String webId = media.getUploaderWebId();
        String url = media.getUploaderUrl();
        boolean subscribed = media.isUploaderFollowed();
        String subscribeData = media.getUploaderSubscribeData();
        String imageUrls = media.getUploaderImageUrl();
        long count = media.getUploaderFollowersCount();
        String countString = media.getUploaderFollowersCountString();

        // An uploader cannot be opened without both a web id and a URL; the other fields are
        // optional and are copied as they are.
        if (AppUtils.StringUtils.isBlankOrInvalid(webId) || AppUtils.StringUtils.isBlankOrInvalid(url))
            return;

        Uploader uploader = new Uploader(webId, url);
        uploader.setTitle(name);
        uploader.setFollowed(subscribed);
        uploader.setSubscribeData(subscribeData);
        uploader.setAllThumbnailUrls(imageUrls);
        uploader.setFollowersCount(count);
        uploader.setFollowersCountString(countString);

        // The host is made visible before the uploader screen is shown.
        getPlayerCallback().setVisible(true);
        getPlayerCallback().showUploader(uploader);
    }

    private MediaViewModel getPlaylistMediaViewModel(int position) {
        return playlistAdapter.getItem(position).getPlaylistMedia();
    }

    @Override
    public void loadMorePlaylist() {
        // Another page is requested only after a non-empty first page, when more are available and
        // none is loading.
        if (view == null || detailController.getResult() == null || detailController.getPlaylistResult() == null ||
                !detailController.canLoadMorePlaylist() || detailController.isPlaylistLoading()
                || VideoderUtils.isNullOrEmpty(detailController.getPlaylistResult().getItems()))
            return;

        playlistAdapter.addLoadingItem();
        detailController.loadPlaylist(view.getContext(), this);
    }

    @Override
    public void setPlaylistItemSelected(int playlistPosition, boolean isEnabled) {
        if (getPlayerCallback() == null)
            return;

        MediaViewModel model = getPlaylistMediaViewModel(playlistPosition);

        if (model == null)
            return;

        final Media media = model.getMedia().getMedia();
        if (isEnabled) {
            getPlayerCallback().getSettings().addAt(
                    new PreferredDownload(
                            media,
                            getPlayerCallback().getSettings().getPreferredType(),
                            AppPreferences.isFallbackLogicForPreferredDownloadsEnabled(),
                            AppPreferences.getDefaultDownloadLocation(),
                            AppPreferences.getDefaultChunksCount(),
                            null
                    ),
                    0,
                    false
            );
        } else {
            getPlayerCallback().getSettings().removeByMedia(
                    media,
                    false
            );
        }
    }

    @Override
    public boolean isPlaylistItemSelectable(int playlistPosition) {
        // Only type-3 playlist rows whose media is not live can be selected.
        return playlistAdapter.getItem(playlistPosition).getType() == 3 &&
                !playlistAdapter.getItem(playlistPosition).getPlaylistMedia().getMedia().getMedia().isLive();
    }

    @Override
    public void playPlaylistItem(int position) {
        // playMedia keeps the playlist in the result, so the section stays and next and previous
        // keep working.
        playMedia(getPlaylistMediaViewModel(position).getMedia().getMedia(), "media_detail_playlist_item");
    }

    @Override
    public void startPlaylistDragSelect(int position) {
        if (view != null)
            view.setPlaylistDragSelectActive(true, position);
    }

    @Override
    public void quickDownloadPlaylistItem(int playlistPosition, View anchor) {
        openPlayer(anchor.findViewById(R.id.view_for_quick_download_width), getPlaylistMediaViewModel(playlistPosition).getMedia().getMedia());
    }

    @Override
    public void showPlaylistItemMenu(int playlistPosition, View anchor) {
        showItemMenu(true, playlistPosition, anchor, new SectionItem(getPlaylistMediaViewModel(playlistPosition).getMedia()));
    }

    @Override
    public void queuePlaylistItemDownload(int position) {
        queueDownload(getPlaylistMediaViewModel(position).getMedia().getMedia());
    }

    @Override
    public void togglePlaylistItemPreview(int position) {
        MediaViewModel model = getPlaylistMediaViewModel(position);
        model.setExpanded(!model.isExpanded());
        // The new wrapper is passed false, so updateCurrentItem runs afterwards to mark the
        // playing row again.
        playlistAdapter.setItem(position, new MediaDetailLargePlaylistAdapterItem(new MediaDetailPlaylistMediaViewModel(model, false)));
        playlistAdapter.updateCurrentItem();
    }

    @Override
    public void downloadPlaylist() {
        if (view == null || detailController.getPlaylistResult() == null)
            return;

        List<Media> titles = new ArrayList<>();
        MediaList mediaList = detailController.getPlaylistResult().getMediaList();
        String nextToken = null, chunk = null;
        List<MediaWithOptionsWrapper> wrappers = detailController.getPlaylistResult().getItems();
        if (wrappers != null) {
            // Every loaded item's media is collected. The token and continuation values read in
            // the loop come from the playlist result, not from the item, so they end as its
            // previous URL and continuation data; both stay null when no items exist.
            for (int i = 0; i < detailController.getPlaylistResult().getItems().size(); i++) {
                titles.add(detailController.getPlaylistResult().getItems().get(i).getMedia());
                nextToken = detailController.getPlaylistResult().getPreviousUrl();
                chunk = detailController.getPlaylistResult().getContinuationData();
            }
        }

        if (playlistHelper != null)
            playlistHelper.dismissDialog();

        // ask user for download options
        playlistHelper = new PlaylistDownloadDialog(mediaList, titles, nextToken, chunk, new PlaylistDownloadDialog.Host() {
            @Override
            public Context getContext() {
                return view == null ? null : view.getContext();
            }

            @Override
            public void runOnUiThread(Runnable runnable) {
                if (view != null)
                    view.post(runnable);
            }

            @Override
            public void onDismissRequested() {
                if (view != null)
                    view.close();
            }
        });

        playlistHelper.show();
    }

    @Override
    public void sharePlaylist() {
        if (view == null || detailController.getPlaylistResult() == null)
            return;

        MediaList mediaList = detailController.getPlaylistResult().getMediaList();

        // A playlist without a media list cannot be shared; the text is built from its web page
        // URL and title.
        if (mediaList == null || view == null)
            return;

        if (getPlayerCallback() != null)
            getPlayerCallback().shareText(view.getContext().getString(R.string.playlist_share_string, mediaList.getWebPageUrl(), mediaList.getTitle()));
    }

    @Override
    public void retryPlaylist() {
        if (view == null || getContext() == null || detailController.isPlaylistLoading())
            return;

        // A loading row is added and the error is cleared before the load, so the callback
        // replaces the error row.
        playlistAdapter.addLoadingItem();
        detailController.clearPlaylistError();
        detailController.loadPlaylist(getContext(), this);
    }

    @Override
    public void showNextMedia() {
        // A playlist plays its next item at once. With only related items, the first one is
        // offered through the view's up-next UI instead of being played. With neither, nothing
        // happens.
        if (getDetailResult().getPlaylist() != null) {
            followingMedia();
        } else if (getDetailResult().getRelated() != null) {
            showFollowingMedia();
        }
    }

    private void followingMedia() {
        Media media = findNextPlaylistMedia();
        if (media == null)
            return;
        playMedia(media, "media_detail_playlist_item");
    }

    private void showFollowingMedia() {
        Media media = getUpNextMedia();
        if (media == null)
            return;

        if (view != null)
            view.showUpNext(media);
    }

    @Override
    public void enableAutoPlay() {
        // Only the flag on the shared result changes; the listener is told so the owner can act on
        // it.
        detailController.getResult().setAutoPlay(true);
        if (callback != null)
            callback.onResult(detailController.getResult());
    }

    @Override
    public void playPrevious() {
        // When the detail is pinned it is minimized whether or not a previous item was found.
        Media media = findPreviousPlaylistMedia();
        if (media != null)
            playMedia(media, "media_detail_prev");

        if (detailController.getResult().isPinned()) {
            if (view != null)
                view.minimizePlayer();
        }
    }

    @Override
    public boolean playNext() {
        // Returns true only when playback of another item started. A playlist swaps media in
        // place; related items open a new pinned detail with autoplay on. onDetailError depends on
        // this result to skip private videos.
        if (getDetailResult().getPlaylist() != null) {
            Media media = findNextPlaylistMedia();
            if (media != null) {
                playMedia(media, "media_detail_next");
                return true;
            }
        } else if (getDetailResult().getRelated() != null) {
            Media media = getUpNextMedia();
            if (media != null && getPlayerCallback() != null) {
                saveWatchPosition();
                MediaDetailResult result = new MediaDetailResult(media, "media_detail_next");
                result.setMode(1);
                result.setEnabled(false);
                result.setAutoPlay(true);
                result.setPinned(true);
                getPlayerCallback().showMediaDetail(result);
                return true;
            }
        }

        return false;
    }

    private void saveWatchPosition() {
        // The preview's scroll offset is saved as cache time only when positive and a listener
        // exists; createPreviewInfo turns it into the resume position.
        if (view != null && view.isPreviewShowing()) {
            int position = view.getScrollOffset();
            if (position > 0 && callback != null) {
                detailController.getResult().setCacheTime((long) position);
                callback.onResult(detailController.getResult());
            }
        }
    }

    private Media getNextMedia() {
        // The playlist takes priority over related items, matching showNextMedia and playNext.
        return getDetailResult().getPlaylist() != null ? findNextPlaylistMedia() :
                getDetailResult().getRelated() != null ?
                        getUpNextMedia() :
                        null;
    }

    private Media findNextPlaylistMedia() {
        boolean validPlaylist = detailController.getPlaylistResult() != null && !VideoderUtils.isNullOrEmpty(detailController.getPlaylistResult().getItems()) && detailController.getMedia() != null;
        if (!validPlaylist)
            return null;

        List<MediaWithOptionsWrapper> medias = detailController.getPlaylistResult().getItems();

        // Items are matched by web id. Example: items A, B, C with B playing gives C. With C
        // playing the loop breaks and gives null, as it does when the media is not in the list.
        for (int i = 0; i < medias.size(); i++) {
            if (!medias.get(i).getMedia().getWebId().equals(detailController.getResult().getMedia().getMedia().getWebId()))
                continue; // still havent selected

            if (i < medias.size() - 1) {
                return medias.get(i + 1).getMedia();
            } else
                break;
        }

        return null;
    }

    private Media getPreviousMedia() {
        return findPreviousPlaylistMedia();
    }

    private Media findPreviousPlaylistMedia() {
        boolean validPlaylist = detailController.getPlaylistResult() != null && !VideoderUtils.isNullOrEmpty(detailController.getPlaylistResult().getItems()) && detailController.getMedia() != null;
        if (!validPlaylist)
            return null;

        // Example: items A, B, C with B playing gives A. With A playing no earlier item exists and
        // the scan gives null.
        List<MediaWithOptionsWrapper> medias = detailController.getResult().getPlaylist().getItems();

        for (int i = 0; i < medias.size(); i++) {
            if (!medias.get(i).getMedia().getWebId().equals(detailController.getResult().getMedia().getMedia().getWebId()))
                continue; // still havent selected

            if (i != 0)
                return medias.get(i - 1).getMedia();
        }

        return null;
    }

    private Media getUpNextMedia() {
        // Returns the first related item. Callers check that a related result exists, since its
        // items are read without a null check on the result.
        if (view == null || VideoderUtils.isNullOrEmpty(getDetailResult().getRelated().getItems()))
            return null;

        return getDetailResult().getRelated().getItems().get(0).getMedia();
    }

    @Override
    public void showPlaylistActions() {
        if (view != null && view.getContext() != null && detailController.getPlaylistResult() != null && detailController.getPlaylistResult().getMediaList() != null) {
            new PlaylistActions().show(view.getContext(), detailController.getPlaylistResult().getMediaList(), detailController.getPlaylistResult());
        }
    }

    @Override
    public void logUpNextAdMessage(int position, String message) {
        VideoderUtils.logMessage(message);
    }

    @Override
    public void loadUpNextAd(BaseAd ad, int position) {
        if (view != null) {
            // Only one scheduler runs per list; the previous request is released before a new one
            // starts.
            if (upNextAdController != null)
                upNextAdController.release(); // release last controller

            upNextAdController = new AdRequestScheduler();
            upNextAdController.load(upNextAdOptions, upNextAdLoadListener, position);
        }
    }

    @Override
    public void setOffset(int position) {
        // Only the host's selection is cleared; the position is not used.
        if (getPlayerCallback() != null)
            getPlayerCallback().clearSelection();
    }

    @Override
    public void logPlaylistAdMessage(int position, String message) {
        VideoderUtils.logMessage(message);
    }

    /**
     * Playlist counterpart of loadUpNextAd, feeding playlistAdLoadListener.
     */
    @Override
    public void loadPlaylistAd(BaseAd ad, int position) {
        if (view != null) {
            if (playlistAdController != null)
                playlistAdController.release(); // release last controller

            playlistAdController = new AdRequestScheduler();
            playlistAdController.load(playlistAdOptions, playlistAdLoadListener, position);
        }
    }

    @Override
    public void setAlpha(int position) {
        if (getPlayerCallback() != null)
            getPlayerCallback().clearSelection();
    }

    @Override
    public void onPlaylistSectionVisibilityChanged(boolean visible) {
        if (visible)
            playlistPlacer.setActive(true);
    }

    @Override
    public void openInExternalApp() {
        PlaybackError streamInfo = detailController.getDetailError();

        if (getContext() == null || streamInfo == null || detailController.getMedia() == null || detailController.getMedia().getMedia() == null)
            return;

        if (!VideoderUtils.openInExternalApp(getContext(), detailController.getMedia().getMedia().getWebPageUrl(), streamInfo)) {
            CustomToast.makeText(getContext(), R.string.app_unavail).show();
        }
    }

    @Override
    public int getUpNextAdInterval(int position) {
        // Example: no options gives 3. Min delay 0 and max 5 gives 5. Min 2 and max 6 gives 2 for
        // positions before the first ad and 6 after it.
        if (upNextAdOptions == null)
            return 3;

        if (upNextAdOptions.getMinDelay() <= 0)
            return upNextAdOptions.getMaxDelay();

        return mediaAdapter.isBeforeFirstAd(position) ?
                upNextAdOptions.getMinDelay() :
                upNextAdOptions.getMaxDelay();
    }

    /**
     * Same rule as getUpNextAdInterval, applied to the playlist ad options and the playlist adapter.
     */
    @Override
    public int getPlaylistAdInterval(int position) {
        if (playlistAdOptions == null)
            return 3;

        if (playlistAdOptions.getMinDelay() <= 0)
            return playlistAdOptions.getMaxDelay();

        return playlistAdapter.isBeforeFirstAd(position) ?
                playlistAdOptions.getMinDelay() :
                playlistAdOptions.getMaxDelay();
    }

    @Override
    public void releaseAds() {
        // Ads are taken out of both lists, and any held banner ads are destroyed.
        playlistAdapter.removeAds();
        mediaAdapter.removeAds();

        if (playlistAd != null)
            playlistAd.destroy();

        if (upNextAd != null)
            upNextAd.destroy();
    }

    @Override
    public void showSubtitleOptions() {
        if (view == null)
            return;
        // The dialog opens with the adapter's current subtitle choice, and the choice is stored
        // back there. startDownload passes those options to the download dialog.
        new SubtitleOptionsDialog(mediaAdapter.getSubtitleOptions()).show(view.getContext(), new SubtitleOptionsDialog.Callback() {
            @Override
            public void onOptionsSelected(MediaSubtitleOptionViewModel options) {
                mediaAdapter.setSubtitleOptions(options);
            }
        });
    }

    @Override
    public void onPlaylistSectionScrolled(int position) {
        upNextPlacer.onScrolled(position);
    }

    @Override
    public void onInfoListScrolled(int position) {
        playlistPlacer.onScrolled(position);
    }

    /**
     * The position is an adapter position and only view type 3 rows are changed. After the row is updated,
     * the watched tasks are collected again so they match the new selection.
     */
    @Override
    public void setSelectedLinkIndex(int position, int selectedIndex) {
        if (view == null || position >= mediaAdapter.getItemCount())
            return;

        MediaDetailLargeAdapterItem item = mediaAdapter.getItem(position);
        if (item.getType() != 3)
            return;

        // update link index to track what user wants
        item.getLinksSection().setSelectedIndex(selectedIndex);
        view.getFeedAdapter().notifyItemChanged(position);

        collectDownloadTasks();
    }

    @Override
    public void showProgress() {

    }

    @Override
    public int getUpNextAdSlotType() {
        // Used in the constructor to build upNextAdOptions.
        return 12;
    }

    @Override
    public int getPlaylistAdSlotType() {
        // Used in the constructor to build playlistAdOptions.
        return 13;
    }


    @Override
    public void attachView(@Nullable MediaDetailView view) {
        this.view = view;
        bindView(view);
    }

    private void bindView(@Nullable MediaDetailView v) {
        if (v != null) {
            // New placers are made on every bind. The up-next placer is activated now, and the
            // playlist placer only when onPlaylistSectionVisibilityChanged reports the section as
            // visible.
            upNextPlacer = new FeedAdPlacer(upNextAdListener, upNextAdOptions);
            playlistPlacer = new FeedAdPlacer(playlistAdListener, playlistAdOptions);
            upNextPlacer.setActive(true);
            // Info rows are cleared, then the cached results are replayed in load order: media,
            // tasks, related. Replaying onTasksLoaded also starts a new related load, and each
            // replay notifies the listener again.
            mediaAdapter.clearItems(true);

            // reattach previous content
            if (detailController.getMedia() != null) {
                onMediaLoaded(detailController.getMedia());
            }

            if (detailController.getTasks() != null && !detailController.getTasks().hasNoTasks()) {
                onTasksLoaded(detailController.getTasks());
            }

            if (detailController.getRelatedResult() != null && !VideoderUtils.isNullOrEmpty(detailController.getRelatedResult().getItems())) {
                onRelatedLoaded(detailController.getRelatedResult().getItems());
            }

            mediaAdapter.insertAds();

            // Playlist rows are fully cleared only when no pairs were carried over from the
            // previous adapter.
            playlistAdapter.clearItems(VideoderUtils.isNullOrEmpty(playlistAdapter.getPlaylistPairs()));
            if (detailController.getPlaylistResult() != null) {
                onPlaylistLoaded(detailController.getPlaylistResult());
            }

            playlistAdapter.insertAds();

            v.onDataLoaded();


            // The feed adapters are attached only after the content is in place, followed by the
            // scroll restore.
            mediaAdapter.setFeedAdapter(v.getFeedAdapter());
            playlistAdapter.setFeedAdapter(v.getSecondaryFeedAdapter());

            scrollToSavedPosition();

            // Held banner ads are shown again through fillAd at position 2, which sends them back
            // to the view's own slot.
            if (upNextAd != null)
                upNextAdListener.fillAd(2, upNextAd);

            if (playlistAd != null)
                playlistAdListener.fillAd(2, playlistAd);
        } else {
            // suspend adapters
            mediaAdapter.detach();
            playlistAdapter.detach();

            // The held ads are destroyed and the placers and schedulers released, so no ad work
            // continues without a view; any of them may be null if no view was ever attached.
            if (upNextAd != null)
                upNextAd.destroy();

            if (playlistAd != null)
                playlistAd.destroy();

            if (upNextPlacer != null)
                upNextPlacer.release();

            if (playlistPlacer != null)
                playlistPlacer.release();

            if (upNextAdController != null)
                upNextAdController.release();

            if (playlistAdController != null)
                playlistAdController.release();
        }
    }
}
