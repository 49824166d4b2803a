/*
 * Runs a playlist detail screen: it builds a PlaylistDetailModel from the given MediaList, asks it
 * to load pages, and feeds each result into a PlaylistPresenterImpl adapter that also carries feed
 * ads. resume registers with the host's download settings and starts a first load if needed, while
 * pause unregisters and detaches the model, so loading follows the visible lifecycle. The model
 * reports back through onResult and onError, which reset the loading indicators and then fill the
 * list or show an error view. Item selection writes PreferredDownload entries into the host
 * settings, and isSelected reads them back when the adapter draws its checks.
 */
package com.welrabex.videoderbeta.fragments.playlist.presenter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ads.utils.feed.FeedAdBinder;
import com.welrabex.videoderbeta.ads.utils.adapter.AdAdapter;
import com.welrabex.videoderbeta.ads.utils.feed2.FeedAdView;
import com.welrabex.videoderbeta.analytics.EventTracker;
import com.welrabex.videoderbeta.analytics.ScreenTracker;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.base.NamedCallback;
import com.welrabex.videoderbeta.fragments.playlistdownload.PlaylistDownloadDialog;
import com.welrabex.videoderbeta.fragments.home.feed.model.MediaViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailMedia;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailResult;
import com.welrabex.videoderbeta.fragments.playlist.data.PlaylistDetailModel;
import com.welrabex.videoderbeta.fragments.playlist.data.PlaylistDetailModelImpl;
import com.welrabex.videoderbeta.fragments.playlist.model.MediaListAdapterItem;
import com.welrabex.videoderbeta.fragments.playlist.presenter.impl.PlaylistPresenter;
import com.welrabex.videoderbeta.fragments.playlist.presenter.impl.PlaylistPresenterImpl;
import com.welrabex.videoderbeta.fragments.playlist.view.PlaylistView;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.taskmanager.model.download.PreferredDownload;
import com.welrabex.videoderbeta.utils.ErrorReporter;
import com.welrabex.videoderbeta.utils.VideoOptionMenu;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.yt_api.impl.playlist.model.PlaylistDetailError;
import minelio.norderia.com.internal.api.yt_api.impl.playlist.model.PlaylistDetailResult;
import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.MediaList;
import minelio.norderia.com.internal.model.MediaListWithOptionsWrapper;
import minelio.norderia.com.internal.model.MediaWithOptionsWrapper;
import minelio.norderia.com.internal.model.SectionItem;

import java.util.ArrayList;
import java.util.List;

public class PlaylistDetailPresenter extends FeedAdBinder<MediaListAdapterItem, FeedAdView, PlaylistPresenter> implements NamedCallback, PlaylistDetailModel.Callback, MediaListPresenter, PlaylistPresenterImpl.SelectionChecker {

    /**
     * The currently open download dialog, if any; it is kept so that opening a new one, or
     * detaching the view, dismisses the old one first.
     */
    private PlaylistDownloadDialog playlistLoader;

    /**
     * Holds the playlist's MediaList, the loaded result and the paging state; every load, share,
     * play and download action reads from it.
     */
    private PlaylistDetailModel playlistRepository;

    @Override
    public void attachView(@Nullable FeedAdView newView) {
        // A non-null view must be a PlaylistView; the cast routes the call to the overload that
        // also dismisses the download dialog when the view goes away.
        attachView((PlaylistView) newView);
    }

    @Override
    protected PlaylistPresenter createAdapter() {
        // The adapter comes from the overridable factory newPlaylistAdapter.
        return newPlaylistAdapter();
    }

    public PlaylistDetailPresenter(MediaList ml) {
        super(11);

        // The model is created once per presenter, so a loaded result survives the view being
        // detached and attached again.
        playlistRepository = new PlaylistDetailModelImpl(ml);
    }

    /**
     * Accepts a list only when it is non-null, its title is not blank or invalid, and its id is
     * not exactly "WL"; otherwise onAttach does not set the header from it.
     */
    private boolean isValidPlaylist(MediaList ml) {
        return ml != null && !AppUtils.StringUtils.isBlankOrInvalid(new String[]{ml.getTitle()}) && !ml.getId().equals("WL");
    }

    @Override
    public boolean isSelected(String url) {
        // With no view or no host nothing counts as selected; otherwise the URL is checked against
        // the download ids in the host's settings.
        return view != null && getHost() != null && getHost().getSettings().containsDownloadId(url);
    }

    @Override
    public boolean isFeedEmpty() {
        // Empty means either no result has been loaded yet or the result's media list is null or
        // empty.
        return playlistRepository.getResult() == null || VideoderUtils.isNullOrEmpty(playlistRepository.getResult().getMedias());
    }

    public void attachView(@Nullable PlaylistView newView) {
        super.attachView(newView);

        // A null view means detach, so an open download dialog is closed rather than left over a
        // screen that is gone.
        if (newView == null) {
            if (playlistLoader != null) playlistLoader.dismissDialog();
        }
    }

    @Override
    protected void onAttach() {
        // On attach the header is restored and any cached non-empty result is replayed, so a
        // reattached view shows its data without a new load.
        if (isValidPlaylist(playlistRepository.getMediaList())) {
            adapter.setPlaylist(playlistRepository.getMediaList());
        }

        if (playlistRepository.getResult() != null && !VideoderUtils.isNullOrEmpty(playlistRepository.getResult().getMedias())) {
            onResult(playlistRepository.getResult());
        }
    }

    protected PlaylistPresenter newPlaylistAdapter() {
        // Passing this as the selection checker lets the adapter call back into isSelected for
        // each row.
        return new PlaylistPresenterImpl(adResponse, this);
    }

    private void clearPlaylist() {
        if (null != playlistRepository) {
            // Detaching the model before resetState means an in-flight load is dropped while its
            // loading indicators are cleared.
            playlistRepository.detach();
        }
        resetState();
    }

    private void updateEmptyState() {
        if (view != null) {
            // With an empty adapter the whole view shows loading; once rows exist, a loading row
            // is appended instead, as for a next page.
            if (adapter.getItemCount() == 0) {
                ((PlaylistView) view).showLoading();
            } else {
                adapter.addLoadingItem();
            }
        }
    }

    /**
     * Undoes both forms used by updateEmptyState: the full-view loader and any loading rows.
     */
    private void resetState() {
        if (view != null) {
            ((PlaylistView) view).hideLoading();
        }
        adapter.removeLoadingItems();
    }

    @Override
    public void setItemSelected(int position, boolean selected) {
        if (getHost() != null) {
            MediaViewModel item = getItemModel(position);
            if (item != null) {
                Media mediaUrl = item.getMedia().getMedia();

                if (selected) {
                    // Selecting adds a PreferredDownload at index 0, built from the host's
                    // preferred type and the current app preferences; deselecting removes the
                    // entry for the same media.
                    getHost().getSettings().addAt(new PreferredDownload(mediaUrl, getHost().getSettings().getPreferredType(), AppPreferences.isFallbackLogicForPreferredDownloadsEnabled(), AppPreferences.getDefaultDownloadLocation(), AppPreferences.getDefaultChunksCount(), null), 0, false);
                } else {
                    getHost().getSettings().removeByMedia(mediaUrl, false);
                }
            }
        }
    }

    private MediaViewModel getItemModel(int position) {
        return adapter.getItem(position).getMediaViewModel();
    }

    @Override
    public boolean canSelect(int position) {
        // Only adapter items of type 2 whose media is not private can be selected, so headers and
        // other row types never enter a drag selection.
        return adapter.getItem(position).getType() == 2 && !adapter.getItem(position).getMediaViewModel().getMedia().getMedia().isPrivate();
    }

    @Override
    public void notifySelectionListeners() {
        if (getHost() != null) {
            // Tells the host's settings listeners that the selection changed, after a batch of
            // setItemSelected calls.
            getHost().getSettings().notifyListeners();
        }
    }

    @Override
    public void loadMore() {
        // Paging starts only after a first page with at least one media exists; the first page
        // comes from loadIfNeeded or reload.
        if (view != null && playlistRepository.getResult() != null && playlistRepository.getResult().getMedias() != null && playlistRepository.getResult().getMedias().size() > 0) {
            // shouldLoad and isLoading together keep a second page request from starting while one
            // is in flight or when the model reports nothing more to load.
            if (playlistRepository.shouldLoad() && !playlistRepository.isLoading()) {
                adapter.addLoadingItem();
                playlistRepository.load(((PlaylistView) view).getContext(), this);
            }
        }
    }

    @Override
    public void reload() {
        // The pending load is detached and the result and error are reset before the adapter is
        // cleared, so the load below starts from an empty result and the list has no stale rows.
        playlistRepository.detach();
        playlistRepository.resetResult();
        playlistRepository.clearError();
        adapter.clearItems(false);

        // Without a view the state is still cleared; the later resume then loads, because
        // loadIfNeeded sees a null result.
        if (view != null) {
            updateEmptyState();
            updateTitle();
            playlistRepository.load(((PlaylistView) view).getContext(), this);
        }
    }

    @Override
    public void showError() {
        // Retrying after an error is a full reload.
        reload();
    }

    private void updateTitle() {
        if (view != null) {
            // Watch Later is checked before Mix, so a list that reports both gets the Watch Later
            // title.
            int title = R.string.playlist;
            if (playlistRepository.getMediaList().isWatchLater()) {
                title = R.string.watch_later;
            } else if (playlistRepository.getMediaList().isMix()) {
                title = R.string.mix;
            }

            ((PlaylistView) view).setTitle(((PlaylistView) view).getContext().getString(title));
        }
    }

    @Override
    public void onBackPressed() {
        // The view's context is cast to Activity, so this expects the view to live directly in an
        // Activity.
        if (view != null) ((Activity) ((PlaylistView) view).getContext()).onBackPressed();
    }

    @Override
    public void openSearch() {
        if (getHost() != null) {
            getHost().showSearch(null, true, false, true);
        }
    }

    @Override
    public void openBrowser() {
        if (getHost() != null) {
            EventTracker.trackBrowserOpened("from_browser_icon");
            getHost().showBrowser(false);
        }
    }

    @Override
    public void openDownloadsSearch() {
        if (getHost() != null) {
            getHost().openDownloadsSearch(null);
        }
    }

    @Override
    public void playItem(int position) {
        if (getHost() != null) {
            Media media = getItemModel(position).getMedia().getMedia();
            // The detail request carries the whole loaded playlist result with autoplay on and
            // related items hidden, so the detail screen can continue through the playlist from
            // the tapped media.
            MediaDetailResult mdr = new MediaDetailResult();
            mdr.setAutoPlay(true);
            mdr.setSourceType(1);
            mdr.setShowRelated(false);
            mdr.setSource("media_list");
            mdr.setFromPlaylist(true);
            mdr.setPlaylistResult(playlistRepository.getResult());
            mdr.setMedia(new MediaDetailMedia(media));
            if (getHost() != null) getHost().showMediaDetail(mdr);
        }
    }

    @Override
    public void quickDownloadItem(int position, View view) {
        // Despite the name, this opens the player animated from the row's view; it does not queue
        // a download.
        openPlayerFromView(view, getItemModel(position).getMedia().getMedia());
    }

    private void openPlayerFromView(View sharedView, Media media) {
        if (getHost() != null) {
            int[] coord = new int[2];
            // getLocationOnScreen fills coord with x then y; these, the view's scale and its width
            // give the player the row's on-screen geometry.
            sharedView.getLocationOnScreen(coord);
            getHost().showPlayer(media, false, sharedView.getScaleX(), sharedView.getScaleY(), coord[0], coord[1], sharedView.getWidth());
        }
    }

    @Override
    public void openItemMenu(int position, View view) {
        showItemMenu(view, getItemModel(position).getMedia());
    }

    @Override
    public void downloadItem(int position) {
        MediaViewModel model = getItemModel(position);
        // Uses addIfAbsent, so tapping download twice on the same media does not queue it twice.
        downloadMedia(model.getMedia().getMedia());
    }

    private void downloadMedia(Media media) {
        if (getHost() != null) {
            getHost().getSettings().addIfAbsent(new PreferredDownload(media, getHost().getSettings().getPreferredType(), AppPreferences.isFallbackLogicForPreferredDownloadsEnabled(), AppPreferences.getDefaultDownloadLocation(), AppPreferences.getDefaultChunksCount(), null), true);
        }
    }

    private void showItemMenu(View anchor, final MediaWithOptionsWrapper mvm) {
        if (view != null && getHost() != null) {
            // The menu gets a listener that routes work onto the view and refreshes this list when
            // an item is removed.
            new VideoOptionMenu().showOverflowMenu(anchor, new SectionItem(mvm), ((PlaylistView) view).getContext(), new VideoOptionMenu.OptionListener() {
                @Override
                public void runOnHost(Runnable runnable) {
                    // Posted work is dropped if the view has gone away by the time the menu acts.
                    if (view != null) {
                        ((PlaylistView) view).post(runnable);
                    }
                }

                @Override
                public MainView getHost() {
                    return PlaylistDetailPresenter.this.getHost();
                }

                @Override
                public void onCompleted() {
                }

                @Override
                public void onRemoved() {
                    try {
                        // The media is removed from the adapter and from the result's own list;
                        // i-- compensates for the shift after remove, so adjacent duplicates are
                        // removed too, for example ids [a, b, b, c] with b removed become [a, c].
                        adapter.removeMedia(mvm.getMedia().getId());
                        if (playlistRepository.getResult() != null && !VideoderUtils.isNullOrEmpty(playlistRepository.getResult().getMedias())) {
                            List<MediaWithOptionsWrapper> media = playlistRepository.getResult().getMedias();
                            for (int i = 0; i < media.size(); i++) {
                                if (media.get(i).getMedia().getId().equals(mvm.getMedia().getId()))
                                    media.remove(i--);
                            }
                        }
                        // Once the last media is gone, replaying the now empty result makes
                        // onResult show the no-results message; any exception in this handler is
                        // swallowed.
                        if (VideoderUtils.isNullOrEmpty(playlistRepository.getResult().getMedias())) {
                            onResult(playlistRepository.getResult());
                        }
                    } catch (Exception e) {
                        // ignored
                    }
                }
            });
        }
    }

    @Override
    public void toggleItemPreview(int position) {
        MediaViewModel wrapper = getItemModel(position);
        // The expanded flag is toggled on the model, and the row is replaced with a fresh item so
        // the adapter rebinds it.
        wrapper.setExpanded(!wrapper.isExpanded());

        adapter.setItem(position, new MediaListAdapterItem(wrapper));
    }

    @Override
    public void startDragSelect(int position) {
        if (view != null) {
            ((PlaylistView) view).setDragSelectActive(true, position);
        }
    }

    @Override
    public void sharePlaylist() {
        // When the model has no MediaList, the list from the loaded result is shared instead; with
        // neither, nothing happens.
        MediaList listUnknown = playlistRepository.getMediaList();
        if (listUnknown == null) {

            if (playlistRepository.getResult() != null) {
                listUnknown = playlistRepository.getResult().getMediaList();
            }

        }

        if (null != listUnknown && view != null && getHost() != null && view != null) {
            new VideoOptionMenu().openShareUrl(new SectionItem(new MediaListWithOptionsWrapper(listUnknown, null)), getHost());
        }
    }

    @Override
    public void downloadPlaylist() {
        if (view != null) {

            // Media are collected from the loaded result; token and videoToken are only assigned
            // inside the loop, so with an empty media list both stay null when passed to the
            // dialog.
            List<Media> media = new ArrayList<>();
            MediaList ml = playlistRepository.getMediaList();
            PlaylistDetailResult result = playlistRepository.getResult();
            String token = null;
            String videoToken = null;
            if (result != null && playlistRepository.getResult().getMedias() != null) {
                if (ml == null) {
                    // fall back to the list from the loaded result
                    ml = playlistRepository.getResult().getMediaList();
                }

                for (int i = 0; i < playlistRepository.getResult().getMedias().size(); i++) {
                    media.add(playlistRepository.getResult().getMedias().get(i).getMedia());
                    token = playlistRepository.getResult().getToken();
                    videoToken = playlistRepository.getResult().getVideoToken();
                }
            }

            // Only one download dialog is kept open; the previous one is dismissed before the new
            // one replaces it.
            if (playlistLoader != null) playlistLoader.dismissDialog();

            playlistLoader = new PlaylistDownloadDialog(ml, media, token, videoToken, new PlaylistDownloadDialog.Host() {
                @Override
                public Context getContext() {
                    // The dialog may outlive the view, so each host callback re-checks the view
                    // and returns null or drops the runnable once it is gone.
                    return view == null ? null : ((PlaylistView) view).getContext();
                }

                @Override
                public void runOnUiThread(Runnable runnable) {
                    if (view != null) ((PlaylistView) view).post(runnable);
                }

                @Override
                public void onDismissRequested() {

                }
            });
            playlistLoader.show();
        }

    }

    @Override
    public void playAll() {
        // Like playItem but without a starting media, so the detail screen gets only the playlist
        // result and a different source tag.
        MediaDetailResult mdr = new MediaDetailResult();
        mdr.setAutoPlay(true);
        mdr.setSourceType(1);
        mdr.setShowRelated(false);
        mdr.setSource("media_list_play_button");
        mdr.setFromPlaylist(true);
        mdr.setPlaylistResult(playlistRepository.getResult());
        if (getHost() != null) getHost().showMediaDetail(mdr);
    }

    @Override
    public void resume() {
        // Registering here and removing in pause keeps settings callbacks limited to the time the
        // screen is resumed.
        if (getHost() != null) getHost().getSettings().addListener(this);
        if (view != null && scheduler != null) {
            scheduler.loadDelayed(((PlaylistView) view).getContext());
        }
        trackScreen();
        loadIfNeeded();
    }

    private void trackScreen() {
        // Screen views are not tracked while the host's drawer is open.
        if (view != null && getHost() != null && !getHost().isDrawerOpen()) {
            ScreenTracker.trackScreen(getTitle(), ((PlaylistView) view).getContext());
        }
    }

    @Override
    public String getTitle() {
        // Gives the analytics screen name, not the displayed title; the id is compared to "wl"
        // ignoring case, unlike the exact "WL" checks elsewhere.
        return playlistRepository.getMediaList().getId().toLowerCase().equals("wl") ? "Fragment Youtube Watch Later" :
                "Fragment Playlist Detail";
    }

    @Override
    public void pause() {
        if (getHost() != null) getHost().getSettings().removeListener(this);
        // The model is detached but its result is kept, so the next resume only loads again when
        // that result has no media.
        clearPlaylist();
    }

    private void loadIfNeeded() {
        if (view != null) {
            updateTitle();

            // A first load runs only when none is in flight, the model allows loading, and there
            // is no result with media yet.
            if (!playlistRepository.isLoading() && playlistRepository.shouldLoad() && (playlistRepository.getResult() == null || VideoderUtils.isNullOrEmpty(playlistRepository.getResult().getMedias()))) {
                updateEmptyState();
                playlistRepository.load(((PlaylistView) view).getContext(), this);
            }
        }
    }

    @Override
    public void onResult(Object result) {
        // The generic named callback only refreshes the adapter's selection marks.
        if (adapter != null)
            adapter.refreshSelection();
    }

    @Override
    public void onResult(PlaylistDetailResult result) {
        if (view != null) {
            resetState();

            // item of type 999 is kept and put back after the list is rebuilt
            MediaListAdapterItem savedItem = adapter.findItemByType
                    (999);
            boolean containedItem = false;
            // A type 999 item is set aside only when it is the sole row; with other rows it stays
            // where it is.
            if (savedItem != null && adapter.getItemCount() == 1) {
                adapter.removeItem(0);
                containedItem = true;
            }

            // An adapter with at most one row is treated as fresh: an empty "WL" result removes
            // type 1 items, any other result sets the playlist header.
            if (adapter.getItemCount() <= 1) {
                if (result.getMediaList().getId().equals("WL") && VideoderUtils.isNullOrEmpty(result.getMedias())) {
                    adapter.removeItemsOfType(1);
                } else {
                    MediaList list = result.getMediaList();
                    if (list != null) {
                        adapter.setPlaylist(list);
                    }
                }
            }

            if (VideoderUtils.isNullOrEmpty(result.getMedias())) {
                // The error view appears only if the list holds at most one row, so an empty later
                // page leaves the loaded rows in place.
                if (adapter.getItemCount() <= 1) {
                    // The result's own message is shown when it is not blank or invalid, otherwise
                    // the no-results string.
                    String error = !AppUtils.StringUtils.isBlankOrInvalid(new String[]{result.getMessage()}) ? result.getMessage() : ((PlaylistView) view).getContext().getString(R.string.no_results_found);
                    ((PlaylistView) view).showError(error, null, false, -99, false, null, false);
                }
            } else {
                adapter.addMedia(result.getMedias());
            }

            if (containedItem) {
                // The saved item goes back below the first row when there is one, for example at
                // index 1 under the header, else at index 0.
                if (adapter.getItemCount() >= 1) {
                    adapter.insertItem(1, savedItem);
                } else {
                    adapter.insertItem(0, savedItem);
                }
            }
            placer.checkScroll();
        }
    }

    @Override
    public void onError(PlaylistDetailError error) {
        if (view != null) {
            resetState();

            String message = null;
            String subtitle = null;
            boolean closeable = false;
            int image = -99;
            boolean center = false;
            // Type 1 shows the no-internet text, subtitle and image, centered; type 2 shows a
            // closeable unknown-error text; any other type passes a null message with the default
            // image value.
            if (error.getType() == 1) {
                message = ((PlaylistView) view).getContext().getString(R.string.no_internet_connection);
                subtitle = ((PlaylistView) view).getContext().getString(R.string.no_internet_connection_sub);
                image = R.drawable.ic_no_internet;
                center = true;
            } else if (error.getType() == 2) {
                message = ((PlaylistView) view).getContext().getString(R.string.unknown_error);
                closeable = true;
                center = true;
            }
            boolean showImage = false;
            // showImage is passed as true only when the adapter still holds rows.
            if (getAdapter().getItemCount() != 0) {
                showImage = true;
            }
            ((PlaylistView) view).showError(message, subtitle, showImage, image, center, null, closeable);
        }
    }

    @Override
    public void post(Runnable runnable) {
        if (view != null) {
            ((PlaylistView) view).post(runnable);
        }
    }

    @Override
    public void reportError() {
        // The report includes both the MediaList and whatever result has been loaded, which may be
        // null.
        if (view != null && ((PlaylistView) view).getContext() != null) {
            new ErrorReporter().report(((PlaylistView) view).getContext(), playlistRepository.getMediaList(), playlistRepository.getResult());
        }
    }

    private MainView getHost() {
        // The host is the main view held by the base class and may be null, which is why callers
        // check it first.
        return getMainView();
    }

    @Override
    public String getName() {
        // Fixed name this presenter reports as a NamedCallback.
        return "MediaListPresenter";
    }
}
