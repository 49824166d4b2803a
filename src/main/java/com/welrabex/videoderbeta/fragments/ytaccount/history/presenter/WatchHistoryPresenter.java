/*
 * Runs the watch history screen: pages of history are fetched through a WatchHistoryLoader, placed
 * into a WatchHistoryAdapter, and the user's taps on rows, menus and option buttons are handled
 * here. The loader's held history, the inherited adapter and the inherited view are the shared
 * state; the view and main view can be gone at any time, so nearly every method checks them first.
 * onFragmentResumed registers for settings changes and fetches the first page only when nothing is
 * held, onFragmentPaused unregisters and detaches the loader, and onAttach redraws history still
 * held. Selections and downloads become PreferredDownload entries in the main view's settings, and
 * settings changes refresh the watched marks.
 */
package com.welrabex.videoderbeta.fragments.ytaccount.history.presenter;

import android.app.Activity;
import android.view.View;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ads.utils.feed.FeedAdBinder;
import com.welrabex.videoderbeta.ads.utils.adapter.AdAdapter;
import com.welrabex.videoderbeta.analytics.EventTracker;
import com.welrabex.videoderbeta.analytics.ScreenTracker;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.base.NamedCallback;
import com.welrabex.videoderbeta.fragments.home.feed.model.MediaViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailResult;
import com.welrabex.videoderbeta.fragments.ytaccount.history.presenter.adapter.WatchHistoryAdapter;
import com.welrabex.videoderbeta.fragments.ytaccount.history.presenter.adapter.WatchHistoryAdapterItem;
import com.welrabex.videoderbeta.fragments.ytaccount.history.presenter2.WatchHistoryLoader;
import com.welrabex.videoderbeta.fragments.ytaccount.history.presenter2.WatchHistoryLoaderImpl;
import com.welrabex.videoderbeta.fragments.ytaccount.history.view.HistoryView;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;
import com.welrabex.videoderbeta.taskmanager.model.download.PreferredDownload;
import com.welrabex.videoderbeta.ui.animation.CustomToast;
import com.welrabex.videoderbeta.utils.ErrorReporter;
import com.welrabex.videoderbeta.utils.ServiceOptionHandler;
import com.welrabex.videoderbeta.utils.VideoOptionMenu;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.yt_api.impl.serviceendpoint.processor.model.ServiceError;
import minelio.norderia.com.internal.api.yt_api.impl.serviceendpoint.processor.model.ServiceResponse;
import minelio.norderia.com.internal.api.yt_api.impl.serviceendpoint.processor.model.YTServiceOption;
import minelio.norderia.com.internal.api.yt_api.impl.watch_history.model.WatchHistoryData;
import minelio.norderia.com.internal.api.yt_api.impl.watch_history.model.WatchHistoryError;
import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.MediaWithOptionsWrapper;
import minelio.norderia.com.internal.model.SectionItem;

import java.util.List;

public class WatchHistoryPresenter extends FeedAdBinder<WatchHistoryAdapterItem, HistoryView<SpacedFeedAdapter>
        , com.welrabex.videoderbeta.fragments.ytaccount.history.presenter.adapter.WatchHistoryView>
        implements NamedCallback, WatchHistoryLoader.View2, WatchHistoryView
        , WatchHistoryAdapter.WatchedChecker {

    /**
     * Created once per presenter, so fetched history survives the view being detached and attached
     * again.
     */
    private WatchHistoryLoader historyRepository = new WatchHistoryLoaderImpl();

    public WatchHistoryPresenter() {
        super(0x11);
    }

    @Override
    protected com.welrabex.videoderbeta.fragments.ytaccount.history.presenter.adapter.WatchHistoryView createAdapter() {
        return buildAdapter();
    }

    /**
     * Kept separate from createAdapter and protected, so a subclass can supply another adapter;
     * the adapter receives the inherited ad response and this presenter as its watched checker.
     */
    protected com.welrabex.videoderbeta.fragments.ytaccount.history.presenter.adapter.WatchHistoryView buildAdapter() {
        return new WatchHistoryAdapter(adResponse, this);
    }

    @Override
    public boolean isWatched(String currentId) {
        if (view != null && getMainView() != null) {
            return getMainView().getSettings().containsDownloadId(currentId);
        }
        return false;
    }

    @Override
    protected void onAttach() {
        if (view != null) {
            ((HistoryView)view).setTitle(((HistoryView)view).getContext()
                    .getString(R.string.watch_history));
            // When the view is attached again, history already held is shown without loading. An
            // empty history is left to onFragmentResumed to load.
            if (historyRepository.getHistory() != null
                    && !VideoderUtils.isNullOrEmpty(historyRepository.getHistory().getItems())) {
                onHistoryLoaded(historyRepository.getHistory());
            }
        }
    }

    @Override
    public void onResult(Object o) {
        if (adapter != null) {
            adapter.refreshWatchedStates();
        }
    }

    /**
     * Detaches the loader's view and hides loading indicators but keeps the held history, which
     * onAttach can show again.
     */
    private void resetHistory() {
        if (historyRepository != null) {
            historyRepository.detachView();
        }
        hideLoadingState();
    }

    /**
     * A list with no rows gets the full-screen progress; a list that already has rows, such as the
     * options row, gets a loading row at the end instead.
     */
    private void updateEmptyState() {
        if (view != null) {
            if (adapter.getItemCount() == 0) {
                ((HistoryView)view).showProgress();
            } else {
                adapter.addLoadingItem();
            }
        }
    }

    /**
     * Clears both indicators; the adapter's loading rows are removed even when the view is gone.
     */
    private void hideLoadingState() {
        if (view != null) {
            ((HistoryView)view).hideProgress();
        }
        adapter.removeLoadingItems();
    }

    @Override
    public void onFragmentPaused() {
        // The callback is removed here and added again in onFragmentResumed, so watched marks
        // refresh only between start and stop.
        if (getMainView() != null) {
            getMainView().getSettings().removeListener(this);
        }
        resetHistory();
    }

    @Override
    public void onFragmentResumed() {
        if (getMainView() != null) {
            getMainView().getSettings().addListener(this);
        }

        // The inherited scheduler is only asked to load when both it and the view exist.
        if (view != null && scheduler != null) {
            scheduler.loadDelayed(((HistoryView)view).getContext());
        }

        trackScreenView();
        // Fetches only when nothing is held, so resuming with history already shown does not
        // reload it.
        loadNextPageIfNeeded();
    }

    private void trackScreenView() {
        if (view != null && getMainView() != null && !getMainView().isDrawerOpen()) {
            ScreenTracker.trackScreen("Fragment Youtube Watch History",
                    ((HistoryView)view).getContext());
        }
    }

    @Override
    public void reloadHistory() {
        historyRepository.detachView();
        historyRepository.clearHistory();
        historyRepository.clearError();
        adapter.clearItems(false);

        if (view != null) {
            // Only when a view exists is the loading indicator shown and the fetch started;
            // without a view the cleared state simply waits for the next resume.
            updateEmptyState();
            historyRepository.load(((HistoryView)view).getContext(), this);
        }
    }

    /**
     * Runs only while no items are held, so in practice it fetches the first page; later pages
     * come from loadMore.
     */
    private void loadNextPageIfNeeded() {
        if (view != null && !historyRepository.isLoading() && historyRepository.canLoadMore()
                && (historyRepository.getHistory() == null
                || VideoderUtils.isNullOrEmpty(historyRepository.getHistory().getItems()))) {
            historyRepository.clearHistory();
            historyRepository.clearError();
            adapter.clearItems(false);
            updateEmptyState();
            historyRepository.load(((HistoryView)view).getContext(), this);
        }
    }

    @Override
    public void onBackClicked() {
        if (view != null) {
            ((Activity)((HistoryView)view).getContext()).onBackPressed();
        }
    }

    @Override
    public void openMainSearch() {
        if (getMainView() != null) {
            getMainView().showSearch(null, true, false, true);
        }
    }

    @Override
    public void openBrowser() {
        if (getMainView() != null) {
            EventTracker.trackBrowserOpened("from_browser_icon");
            getMainView().showBrowser(false);
        }
    }

    @Override
    public void openDownloads() {
        if (getMainView() != null) {
            getMainView().showDownloads();
        }
    }

    @Override
    public void openMediaDetail(int vdPos) {
        if (getMainView() != null) {
            // The detail screen receives the underlying media together with the source tag
            // "watch_history".
            getMainView().showMediaDetail(new MediaDetailResult(getMediaViewModel(vdPos).getMedia()
                    .getMedia(), "watch_history"));
        }
    }

    @Override
    public void quickDownloadItem(int pos, View v) {
        // Despite the method name, this opens the player rather than starting a download.
        openMediaWithTransition(v, getMediaViewModel(pos).getMedia().getMedia());
    }

    private void openMediaWithTransition(View v, Media media) {
        if (getMainView() != null) {
            // getLocationOnScreen fills xy with the anchor's left and top in screen coordinates;
            // these, the anchor's scale and its width let the player animate out of the tapped
            // row.
            int[] xy = new int[2];
            v.getLocationOnScreen(xy);
            getMainView().showPlayer(media, false, v.getScaleX(), v.getScaleY(), xy[0], xy[1], v.getWidth());
        }
    }

    @Override
    public void showItemMenu(int pos, View v) {
        showSectionMenu(v, getMediaViewModel(pos).getMedia());
    }

    @Override
    public void downloadItem(int pos) {
        downloadMedia(getMediaViewModel(pos).getMedia().getMedia());
    }

    private void downloadMedia(Media media) {
        if (getMainView() != null) {
            // The entry takes the settings' preferred type plus the app preferences for fallback
            // logic, download location and chunk count.
            getMainView().getSettings().addIfAbsent(
                    new PreferredDownload(media, getMainView().getSettings().getPreferredType(),
                            AppPreferences.isFallbackLogicForPreferredDownloadsEnabled(),
                            AppPreferences.getDefaultDownloadLocation(),
                            AppPreferences.getDefaultChunksCount(), null),
                    true);
        }
    }

    private void showSectionMenu(View anchor, final MediaWithOptionsWrapper wrapper) {
        if (view != null && getMainView() != null) {
            new VideoOptionMenu().showOverflowMenu(anchor,
                    new SectionItem(wrapper),
                    ((HistoryView)view).getContext(), new VideoOptionMenu.NoOpOptionListener() {
                        @Override
                        public void runOnHost(Runnable action) {
                            // Actions are posted to the view's message queue and dropped once the
                            // view is gone.
                            if (view != null) {
                                ((HistoryView)view).post(action);
                            }
                        }

                        @Override
                        public MainView getHost() {
                            return getMainView();
                        }

                        @Override
                        public void onRemoved() {
                            // The removed video is taken out of both the adapter and the loader's
                            // held history, so a later onAttach redraw does not bring it back.
                            try {
                                adapter.removeVideo(wrapper.getMedia().getMediaId());
                                if (historyRepository.getHistory() != null
                                        && !VideoderUtils.isNullOrEmpty(historyRepository.getHistory().getItems())) {
                                    List<MediaWithOptionsWrapper> mediaList = historyRepository.getHistory().getItems();
                                    // Every matching entry is removed; i is decremented after each
                                    // removal so the element that shifted into slot i is checked
                                    // too, e.g. for ids [a, b, b] removing b at 1 sets i to 0,
                                    // then index 1 holds the second b.
                                    for (int i = 0; i < mediaList.size(); i++) {
                                        if (mediaList.get(i).getMedia().getMediaId().equals(wrapper.getMedia().getMediaId())) {
                                            mediaList.remove(i);
                                            i--;
                                        }
                                    }
                                }
                                // Nothing left to show: reload from scratch
                                if (adapter.findItemByType(1) == null) {
                                    adapter.clearItems(false);
                                    reloadHistory();
                                }
                            } catch (Exception e) {

                            }
                        }
            });
        }
    }

    private MediaViewModel getMediaViewModel(int pos) {
        // Assumes the row at pos carries a video; for other row types getVideo is whatever the
        // adapter item returns.
        return adapter.getItem(pos).getVideo();
    }

    @Override
    public boolean isSelectable(int pos) {
        // Only video rows whose media is not live can be selected.
        return adapter.getItem(pos).getType() == 1 &&
                !adapter.getItem(pos).getVideo().getMedia().getMedia().isLive();
    }

    @Override
    public void togglePreview(int pos) {
        MediaViewModel viewModel = getMediaViewModel(pos);
        // The view model is flipped in place and then wrapped in a new adapter item at the same
        // position so the adapter rebinds that row.
        viewModel.setExpanded(!viewModel.isExpanded());
        adapter.setItem(pos, new WatchHistoryAdapterItem(viewModel));
    }

    @Override
    public void startDragSelect(int pos) {
        if (view != null) {
            ((HistoryView)view).setDragSelectActive(true, pos);
        }
    }

    @Override
    public void applyServiceOption(final int position, YTServiceOption option) {
        if (view != null) {
            new ServiceOptionHandler().handleOption(((HistoryView)view).getContext(),
                    option, new ServiceOptionHandler.ServiceOptionCallback() {
                @Override
                public void runOnUiThread(Runnable action) {
                    if (view != null) {
                        ((HistoryView) view).post(action);
                    }
                }

                @Override
                public void onResult(ServiceResponse response) {
                    if (view != null) {
                        if (!response.isSuccess()) {
                            ServiceError serviceError = response.getError();
                            String errorMsg = serviceError.getMessage();
                            // A blank or invalid server message is replaced with localized text:
                            // type 1 gives the no internet message, every other type the generic
                            // error.
                            if (AppUtils.StringUtils.isBlankOrInvalid(errorMsg)) {
                                // 1: no internet connection, 2: internal error
                                switch (serviceError.getType()) {
                                    case 1:
                                        errorMsg = ((HistoryView)view).getContext()
                                                .getString(R.string.no_internet_connection);
                                        break;
                                    case 2:
                                        errorMsg = ((HistoryView)view).getContext().getString(R.string.error);
                                        break;
                                    default:
                                        errorMsg = ((HistoryView)view).getContext().getString(R.string.error);
                                        break;
                                }
                            }
                            CustomToast.makeText(((HistoryView)view).getContext(), errorMsg).show();
                        } else {
                            YTServiceOption serviceOption = response.getResult().getOption();
                            switch (serviceOption.getType()) {
                                case 1:
                                    // A plain button action changes the history itself, so the
                                    // whole list is fetched again from the first page.
                                    reloadHistory();
                                    break;
                                case 2:
                                    // A toggle is flipped locally, stored back at the given
                                    // position of the held history's options list, and the
                                    // continue item is rebuilt from that list so the button shows
                                    // its other title; position must therefore be an index into
                                    // that list.
                                    serviceOption.getToggleButtonServiceOption().setToggled(
                                            !serviceOption.getToggleButtonServiceOption().isToggled()
                                    );
                                    historyRepository.getHistory()
                                            .getOptions().set(position, serviceOption);
                                    adapter.setContinueItem(new WatchHistoryAdapterItem(
                                            historyRepository.getHistory().getOptions()));
                                    break;
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void loadMore() {
        // Fetches the next page only after at least one item is held, more pages exist and no load
        // is running; the empty case belongs to loadNextPageIfNeeded.
        if (view != null && historyRepository.getHistory() != null
                && historyRepository.getHistory().getItems() != null
                && historyRepository.getHistory().getItems().size() > 0
                && historyRepository.canLoadMore() && !historyRepository.isLoading()) {
            adapter.addLoadingItem();
            historyRepository.load(((HistoryView)view).getContext(), this);
        }
    }

    @Override
    public void clearSelection() {
        if (getMainView() != null) {
            // The same settings also hold the entries added by setSelected and downloadMedia.
            getMainView().getSettings().clearAll();
        }
    }

    @Override
    public void onHistoryLoaded(WatchHistoryData watchHistoryData) {
        if (view != null) {
            hideLoadingState();
            // A lone item of type 999 is taken out and put back after the new results
            boolean existingContinueItemRestored = false;
            // This runs when the type 999 item is the only row; e.g. with just that row it is
            // removed now and put back after the new results are added.
            WatchHistoryAdapterItem existingContinueItem = adapter.findItemByType(999);
            if (existingContinueItem != null && adapter.getItemCount() == 1) {
                adapter.removeItem(0);
                existingContinueItemRestored = true;
            }

            // The options row is set only when no continue item exists yet, so later pages do not
            // replace it.
            if (adapter.findContinueItem() == null) {
                List<YTServiceOption> optionList = watchHistoryData.getOptions();
                if (!VideoderUtils.isNullOrEmpty(optionList)) {
                    adapter.setContinueItem(new WatchHistoryAdapterItem(optionList));
                }
            }

            // A server message is shown only when the page has no items.
            if (!AppUtils.StringUtils.isBlankOrInvalid(watchHistoryData.getCustomMessage())
                    && VideoderUtils.isNullOrEmpty(watchHistoryData.getItems())) {
                String customMessage = watchHistoryData.getCustomMessage();
                ((HistoryView)view).showState(customMessage, null, false,
                        -99, false, null, false);
            }

            // With neither a message nor items, "no results" is shown only if at most one row
            // remains, such as the options row alone.
            if (AppUtils.StringUtils.isBlankOrInvalid(watchHistoryData.getCustomMessage())
                    && VideoderUtils.isNullOrEmpty(watchHistoryData.getItems())) {
                if (adapter.getItemCount() <= 1) {
                    String noResultsText = ((HistoryView)view).getContext()
                            .getString(R.string.no_results_found);
                    ((HistoryView)view).showState(noResultsText, null, false,
                            -99, false, null, false);
                }
            } else {
                // Reached whenever items exist or a custom message is set, so items are appended
                // after any rows already present.
                adapter.addVideos(watchHistoryData.getItems());
            }

            if (existingContinueItemRestored) {
                // The item goes back at index 1, after the first row, when any row exists; with an
                // empty adapter it goes to index 0.
                int continueIndex = adapter.getItemCount() >= 1 ? 1 : 0;
                adapter.insertItem(continueIndex, existingContinueItem);
            }

            ((HistoryView) view).nudgeScroll();
        }
    }

    @Override
    public void setSelected(int pos, boolean selected) {
        if (getMainView() != null) {
            MediaViewModel viewModel = getMediaViewModel(pos);
            if (viewModel != null) {
                Media media = viewModel.getMedia().getMedia();
                if (selected) {
                    // Selecting inserts the entry at index 0 of the settings, ahead of earlier
                    // entries; deselecting removes the entry for the same media.
                    getMainView().getSettings()
                            .addAt(
                                    new PreferredDownload(media, getMainView().getSettings().getPreferredType(),
                                            AppPreferences.isFallbackLogicForPreferredDownloadsEnabled(),
                                            AppPreferences.getDefaultDownloadLocation(), AppPreferences.getDefaultChunksCount(),
                                            null),
                                    0,
                                    false);
                } else {
                    getMainView().getSettings()
                            .removeByMedia(media, false);
                }
            }
        }
    }

    @Override
    public void onError(WatchHistoryError watchHistoryError) {
        if (view != null) {
            hideLoadingState();

            String title;
            String subtitle;
            int resId;
            boolean error;
            boolean retryViewBtn;
            // 1: no connection, 2: internal error
            switch (watchHistoryError.getCode()) {
                case 1:
                    title = ((HistoryView)view).getContext()
                            .getString(R.string.no_internet_connection);
                    subtitle = ((HistoryView)view).getContext()
                            .getString(R.string.no_internet_connection_sub);
                    resId = R.drawable.ic_no_internet;
                    error = true;
                    retryViewBtn = false;
                    break;
                case 2:
                    title = ((HistoryView)view).getContext()
                            .getString(R.string.unknown_error);
                    subtitle = null;
                    resId = -99;
                    error = true;
                    retryViewBtn = true;
                    break;
                default:
                    title = null;
                    subtitle = null;
                    resId = -99;
                    error = false;
                    retryViewBtn = false;
                    break;
            }

            ((HistoryView)view).showState(title, subtitle,
                    getAdapter().getItemCount() != 0, resId,
                    error, null, retryViewBtn);
        }
    }

    @Override
    public void runOnUi(Runnable runnable) {
        // Loader callbacks are posted to the view's queue and dropped once the view is gone.
        if (view != null) {
            ((HistoryView)view).post(runnable);
        }
    }

    @Override
    public void reportHistoryError() {
        if (view != null && ((HistoryView)view).getContext() != null) {
            new ErrorReporter().reportWatchHistoryError(((HistoryView)view).getContext());
        }
    }

    @Override
    public String getName() {
        return "WatchHistoryPresenter";
    }

    @Override
    public boolean isFeedEmpty() {
        // Judged from the loader's held history, not the adapter, so an adapter holding only the
        // options row still counts as empty.
        return historyRepository.getHistory() == null
                || VideoderUtils.isNullOrEmpty(historyRepository.getHistory().getItems());
    }
}
