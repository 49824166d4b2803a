/*
 * Drives a search results screen: it owns one search data source, starts a load when the screen
 * resumes, and turns each result or error into adapter items or an error view. Results can bring
 * an artist header, a related-artists row, a filter item on top and an empty-state item. Reload, a
 * query change and applying a filter all release, clear and cancel the source, empty the adapter,
 * then start a new search. Taps on list positions are sent to main-view navigation, overflow
 * menus, the player or the download selection held in the main view's settings. Both the view and
 * the main view can be null at any time, so most methods check them first.
 */
package com.welrabex.videoderbeta.fragments.search.presenter;

import android.app.Activity;
import android.view.View;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.analytics.EventTracker;
import com.welrabex.videoderbeta.analytics.ScreenTracker;
import com.welrabex.videoderbeta.ads.utils.feed.FeedAdBinder;
import com.welrabex.videoderbeta.ads.utils.adapter.AdAdapter;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.base.NamedCallback;
import com.welrabex.videoderbeta.fragments.home.feed.model.MediaViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailResult;
import com.welrabex.videoderbeta.fragments.search.data.SearchDataSource;
import com.welrabex.videoderbeta.fragments.search.data.SearchDataSourceImpl;
import com.welrabex.videoderbeta.fragments.search.presenter.adapter.SearchResultsAdapter;
import com.welrabex.videoderbeta.fragments.search.presenter.adapter.SearchResultsView;
import com.welrabex.videoderbeta.fragments.search.presenter.adapter.sources.filters.FiltersSource;
import com.welrabex.videoderbeta.fragments.search.presenter.adapter.sources.filters.ListFiltersSource;
import com.welrabex.videoderbeta.fragments.search.model.FilterGroup;
import com.welrabex.videoderbeta.fragments.search.model.SearchAdapterItem;
import com.welrabex.videoderbeta.fragments.search.model.SearchState;
import com.welrabex.videoderbeta.fragments.search.view.SearchView;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.taskmanager.model.download.PreferredDownload;
import com.welrabex.videoderbeta.utils.ErrorReporter;
import com.welrabex.videoderbeta.utils.VideoOptionMenu;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import minelio.norderia.com.internal.api.yt_api.impl.search.model.ArtistInfo;
import minelio.norderia.com.internal.api.yt_api.impl.search.model.RelatedArtist;
import minelio.norderia.com.internal.api.yt_api.impl.search.model.SearchError;
import minelio.norderia.com.internal.api.yt_api.impl.search.model.SearchResult;
import minelio.norderia.com.internal.api.yt_api.impl.search.model.filter.FilterOption;
import minelio.norderia.com.internal.api.yt_api.impl.search.model.filter.FilterSection;
import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.MediaList;
import minelio.norderia.com.internal.model.MediaWithOptionsWrapper;
import minelio.norderia.com.internal.model.SectionItem;

import java.util.List;

/**
 * One object serves as presenter, search callback, list presenter and adapter filter, so the data
 * source and the adapter both call back into this instance.
 */
public class SearchPresenter extends FeedAdBinder<SearchAdapterItem, SearchView<SpacedFeedAdapter>, SearchResultsView> implements NamedCallback,
        SearchDataSource.SearchCallback, SearchListPresenter, SearchResultsAdapter.Filter {

    /**
     * Holds the query, the current result and the loading and search-needed flags. It is assigned
     * only in the constructor, so it outlives pause and resume.
     */
    private SearchDataSource searchModel;
    /**
     * In onResult this decides whether an empty-state item is added or removed after each result.
     */
    private boolean gridMode;

    /**
     * Delegates to createAdapter, so the ad adapter is the SearchResultsAdapter built from the
     * current adResponse.
     */
    protected AdAdapter onCreateAdAdapter() {
        return createAdapter();
    }

    public SearchPresenter(String query, boolean gridLayout) {
        super(5);
        // No search starts here; the first request is made from onResume through loadNextPage.
        searchModel = new SearchDataSourceImpl(query);
        gridMode = gridLayout;
    }

    /**
     * Called from onPause. Unlike reload, it calls neither clearResult nor cancel on the source;
     * it only releases it and removes the loading indicators.
     */
    private void clearSearch() {
        if (searchModel != null)
            searchModel.release();

        resetAdapterState();
    }

    /**
     * Starts a request only when nothing is loading, the source says a search is needed, and no
     * normal results exist yet. This way a resume with results already present does not fetch
     * again; further pages go through loadMore.
     */
    private void loadNextPage() {
        if (view != null) {
            ((SearchView) view).setTitle(searchModel.getQuery());
            if (!searchModel.isLoading() && searchModel.isSearchNeeded() &&
                    (searchModel.getResult() == null ||
                            VideoderUtils.isNullOrEmpty(searchModel
                                    .getResult().getNormalResults()))) {

                showLoadingState();
                // The null second argument means no filter option; applyFilter passes the option's
                // info in this slot instead.
                searchModel.start(((SearchView) view).getContext(), null, this);
            }
        }
    }

    @Override
    public void onResume() {
        // Registers for settings changes so that selection changes reach onResult(Object), which
        // refreshes media state. onPause removes the listener again.
        if (getMainView() != null)
            getMainView().getSettings().addListener(this);

        if (view != null && scheduler != null) {
            scheduler.loadDelayed(((SearchView) view).getContext());
        }
        trackSearchEvent();
        loadNextPage();
    }

    private void trackSearchEvent() {
        // The screen is tracked only while the drawer is closed.
        if (view != null && getMainView() != null && !getMainView().isDrawerOpen()) {
            ScreenTracker.trackScreen("Fragment Search", ((SearchView) view).getContext());
        }
    }

    @Override
    public void onPause() {
        if (getMainView() != null)
            getMainView().getSettings().removeListener(this);

        clearSearch();
    }

    /**
     * With an empty adapter the view shows a full-screen loader; otherwise a loading row is added
     * so the existing results stay visible.
     */
    private void showLoadingState() {
        if (view != null) {
            if (adapter.getItemCount() == 0)
                ((SearchView) view).showLoading();
            else {
                adapter.addLoadingItem();
            }
        }
    }

    /**
     * Undoes both forms of loading state. It is called first in every onResult and onError.
     */
    private void resetAdapterState() {
        if (view != null)
            ((SearchView) view).hideLoading();

        adapter.removeLoadingItems();
    }

    /**
     * Releases, clears and cancels the source, in the same order as onQueryChanged and
     * applyFilter, before emptying the adapter.
     */
    @Override
    public void reload() {
        searchModel.release();
        searchModel.clearResult();
        searchModel.cancel();

        // After this the item count is 0, so the showLoadingState call below picks the full-screen
        // loader rather than a loading row.
        adapter.clearItems(false);

        if (view != null) {
            showLoadingState();
            ((SearchView) view).setTitle(searchModel.getQuery());
            searchModel.start(((SearchView) view).getContext(), null, this);
        }
    }

    @Override
    public void onQueryChanged(String query) {
        searchModel.release();
        // The query is set before the restart, so the title set below already shows the new query.
        searchModel.setQuery(query);
        searchModel.clearResult();
        searchModel.cancel();

        adapter.clearItems(false);

        if (view != null) {
            getMainView().hideKeyboard();
            showLoadingState();
            ((SearchView) view).setTitle(searchModel.getQuery());
            searchModel.start(((SearchView) view).getContext(), null, this);
        }
    }

    /**
     * Fills the adapter from a page of results. The steps are: loading state removed, optional
     * artist header, sections or an empty message, optional related-artists row, filter item on
     * top, empty-state toggle, then scroll checks.
     */
    @Override
    public void onResult(SearchResult result) {
        if (view == null)
            return;

        resetAdapterState();

        boolean reAddLoadingItem = false;

        // Looks up the item of type 999. If it is the only item left, it is removed here, and its
        // selection is written back through setSelected at position 1 after the filter item has
        // been placed on top.
        SearchAdapterItem loadingItem = adapter.findItemByType(999);

        if (loadingItem != null && adapter.getItemCount() == 1) {
            adapter.removeItem(0);
            reAddLoadingItem = true;
        }

        // The artist header is added only while adapter.getFilters() returns null, and only if the
        // artist info has content.
        if (adapter.getFilters() == null) {
            ArtistInfo artistInfo = result.getArtistInfo();
            if (artistInfo != null && artistInfo.hasContent(false)) {
                adapter.addSearchHeader(artistInfo);
            }
        }

        // Empty results show a message only when the adapter still holds nothing. If earlier items
        // are present, nothing is reported.
        if (VideoderUtils.isNullOrEmpty(result.getNormalResults())) {
            if (adapter.getItemCount() == 0) {
                // When filters are applied, the error carries an action labelled to remove filters
                // and retry. Otherwise a plain no-results message with no action is shown.
                if (hasFilteredResults()) {
                    String msg = ((SearchView) view).getContext().getString(R.string.no_filtered_results_found);
                    String actionName = ((SearchView) view).getContext().getString(R.string.remove_filters_an_retry);
                    ((SearchView) view).showError(msg, null,
                            false, -99, true, actionName, false);
                } else {
                    String msg = ((SearchView) view).getContext().getString(R.string.no_results_found);
                    ((SearchView) view).showError(msg, null, false, -99
                            , false, null, false);
                }
            }

        } else {
            adapter.setSections(result.getNormalResults());

            // The related-artists row is added only when the adapter has none yet and the result
            // lists related artists.
            if (adapter.getTopTracks() == null && result.getArtistInfo() != null && !VideoderUtils.isNullOrEmpty(result.getArtistInfo().getRelatedArtists())) {
                // The insert position comes from the view's getSpanSize(8). A negative value skips
                // the row, and a value past the end is clamped. For example, 12 with 7 items
                // inserts at position 7, the end of the list.
                int pos = ((SearchView) view).getSpanSize(8);
                if (pos >= 0) {
                    if (pos >= adapter.getItemCount())
                        pos = adapter.getItemCount();

                    adapter.insertItem(pos, new SearchAdapterItem(result.getArtistInfo().getRelatedArtists()));
                }
            }

            scheduleViewUpdate();
        }

        // Builds the filter item, or null when the result has no filters.
        SearchAdapterItem filterItem = buildSuggestionItem();

        adapter.addItemAtTop(filterItem);

        if (gridMode)
            adapter.addEmptyState();
        else
            adapter.removeEmptyState();

        if (reAddLoadingItem) {
            setSelected(1, loadingItem.getMediaViewModel().isSelected());
        }

        ((SearchView) view).nudgeScroll();

        placer.checkScroll();
    }

    /**
     * The tooltip is deferred through post. The view is checked again inside the runnable because
     * the presenter may have been detached by the time it runs.
     */
    private void scheduleViewUpdate() {
        if (view != null) {
            ((SearchView) view).post(new Runnable() {
                @Override
                public void run() {
                    if (SearchPresenter.this.view != null)
                        ((SearchView) SearchPresenter.this.view).showTooltip();
                }
            });
        }
    }

    /**
     * True only when the stored result has a filter section with at least one applied filter. Each
     * link in the chain is null-checked.
     */
    private boolean hasFilteredResults() {
        return searchModel.getResult() != null && searchModel.getResult().getFilters()
                != null && searchModel.getResult().getFilters().getAppliedFilters() != null &&
                searchModel.getResult().getFilters().getAppliedFilters().size() > 0;
    }

    /**
     * Any exception is swallowed, including the one thrown when there is no result yet, and null
     * is returned.
     */
    private SearchAdapterItem buildSuggestionItem() {
        try {
            FilterSection filter = searchModel.getResult().getFilters();
            if (filter != null && !VideoderUtils.isNullOrEmpty(filter.getFilters())) {
                FilterGroup group = new FilterGroup(filter);
                return new SearchAdapterItem(group);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    @Override
    public void onError(SearchError error) {
        if (view != null) {
            resetAdapterState();

            int errorCode = error.getCode();

            String errorMsg = null;
            String errorExtra = null;
            boolean showRetryButton = false;
            boolean allowViewWithAd = false;
            int vectorId = -99;

            // Code 1 gives the no-internet message with subtext, icon and retry. Code 2 gives an
            // unknown-error message with retry and allows the view to keep showing the ad. Any
            // other code passes a null message, no retry and -99 as the icon.
            switch (errorCode) {
                case 1:
                    errorMsg = ((SearchView) view).getContext().getString(R.string.no_internet_connection);
                    errorExtra = ((SearchView) view).getContext().getString(R.string.no_internet_connection_sub);
                    showRetryButton = true;
                    vectorId = R.drawable.ic_no_internet;
                    break;
                case 2:
                    errorMsg = ((SearchView) view).getContext().getString(R.string.unknown_error);
                    showRetryButton = true;
                    allowViewWithAd = true;
                    break;
            }

            // Tells the view whether results are already on screen, so the error can be shown
            // alongside them.
            boolean hasData = getAdapter().getItemCount() != 0;

            ((SearchView) view).showError(errorMsg, errorExtra, hasData, vectorId, showRetryButton, null, allowViewWithAd);
        }
    }

    @Override
    public void goBack() {
        if (view != null)
            ((Activity) ((SearchView) view).getContext()).onBackPressed();
    }

    @Override
    public void openSearch() {
        if (getMainView() != null)
            getMainView().showSearch(searchModel.getQuery(), true, false, true);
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
    public void openTopTracks() {
        if (getMainView() != null) {
            // Reads the top tracks from the state of the adapter item at position 1.
            getMainView().showMediaList(adapter.getItem(1).getState().getTopTracks());
        }
    }

    @Override
    public void openArtist() {
        if (getMainView() != null && searchModel.getResult() != null && searchModel.getResult().getArtistInfo() != null
                && searchModel.getResult().getArtistInfo().getArtist() != null) {
            getMainView().showUploader(searchModel.getResult().getArtistInfo().getArtist());
        }
    }

    @Override
    public void openAlbum(int pos) {
        if (getMainView() != null) {
            SearchState state = adapter.getFilters();
            if (state != null) {
                // The album comes from the filter listener of the adapter's search state; the
                // track actions below use its page listener instead.
                MediaList list = state.getFilterListener().getAlbum(pos).getMediaList();
                getMainView().showMediaList(list);
            }
        }
    }

    @Override
    public void openTopTrack(int pos) {
        if (getMainView() != null) {
            SearchState state = adapter.getFilters();
            if (state != null) {
                Media media = state.getPageListener().getTrack(pos).getMediaViewModel().getMedia().getMedia();
                getMainView().showMediaDetail(new MediaDetailResult(media, "search_results_top_tracks"));
            }
        }
    }

    @Override
    public void showTrackOptions(int pos, View anchorView) {
        MediaWithOptionsWrapper wrapper = getWrapperAt(pos);
        if (wrapper != null)
            showItemMenu(pos, anchorView, new SectionItem(wrapper));
    }

    @Override
    public void quickDownloadTrack(int pos, View anchorView) {
        MediaWithOptionsWrapper wrapper = getWrapperAt(pos);
        if (wrapper != null)
            playMedia(anchorView, wrapper.getMedia());
    }

    @Override
    public void downloadTrack(int pos) {
        MediaWithOptionsWrapper wrapper = getWrapperAt(pos);
        if (wrapper != null)
            downloadMedia(wrapper.getMedia());
    }

    /**
     * Returns null when the main view or the search state is missing; each caller then does
     * nothing.
     */
    private MediaWithOptionsWrapper getWrapperAt(int pos) {
        if (getMainView() != null) {
            SearchState state = adapter.getFilters();
            if (state != null)
                return state.getPageListener().getTrack(pos).getMediaViewModel().getMedia();
        }
        return null;
    }

    @Override
    public void togglePreview(int pos) {
        MediaViewModel model = getViewModelAt(pos);
        // Flips the expanded flag and replaces the item with a new SearchAdapterItem so the
        // adapter rebinds that row.
        model.setExpanded(!model.isExpanded());
        adapter.setItem(pos, new SearchAdapterItem(model));
    }

    @Override
    public void onMediaDownloadClicked(int pos) {
        MediaViewModel model = getViewModelAt(pos);
        downloadMedia(model.getMedia().getMedia());
    }

    @Override
    public void onMediaItemClicked(int pos) {
        if (getMainView() != null) {
            MediaViewModel model = getViewModelAt(pos);
            MediaDetailResult result = new MediaDetailResult(model.getMedia().getMedia(), "search_results");
            getMainView().showMediaDetail(result);
        }
    }

    @Override
    public void startDragSelect(int pos) {
        if (view != null)
            ((SearchView) view).setDragSelectActive(true, pos);
    }

    @Override
    public void showMediaOptions(int pos, View anchorView) {
        MediaViewModel model = getViewModelAt(pos);
        showItemMenu(pos, anchorView, new SectionItem(model.getMedia()));
    }

    @Override
    public void quickDownloadMedia(int pos, View anchorView) {
        MediaViewModel model = getViewModelAt(pos);
        playMedia(anchorView, model.getMedia().getMedia());
    }

    @Override
    public void openMediaListAt(int pos) {
        if (getMainView() != null)
            getMainView().showMediaList(adapter.getItem(pos).getMediaListWrapper().getMediaList());
    }

    @Override
    public void showMediaListOptions(int pos, View anchorView) {
        SearchAdapterItem item = adapter.getItem(pos);
        showItemMenu(pos, anchorView, new SectionItem(item.getMediaListWrapper()));
    }

    private MediaViewModel getViewModelAt(int pos) {
        return adapter.getItem(pos).getMediaViewModel();
    }

    /**
     * Builds the download from the preferred type in settings and the app's default fallback,
     * location and chunk count, the same values setSelected uses.
     */
    private void downloadMedia(Media media) {
        if (getMainView() != null) {
            PreferredDownload preferredDownload = new PreferredDownload(media, getMainView().getSettings().getPreferredType(),
                    AppPreferences.isFallbackLogicForPreferredDownloadsEnabled(),
                    AppPreferences.getDefaultDownloadLocation(), AppPreferences.getDefaultChunksCount(), null);
            getMainView().getSettings().addIfAbsent(preferredDownload, true);
        }
    }

    private void playMedia(View anchorView, Media media) {
        if (getMainView() != null) {
            int[] loc = new int[2];
            // The anchor's screen position, together with its scale and width, is passed to
            // showPlayer.
            anchorView.getLocationOnScreen(loc);
            getMainView().showPlayer(media, false, anchorView.getScaleX(), anchorView.getScaleY(), loc[0], loc[1], anchorView.getWidth());
        }
    }

    /**
     * pos is final because onRemoved, which may run later from the menu, removes that adapter
     * position.
     */
    private void showItemMenu(final int pos, View anchorView, SectionItem item) {
        if (view != null && getMainView() != null) {
            new VideoOptionMenu().showOverflowMenu(anchorView, item, ((SearchView) view).getContext(),
                    new VideoOptionMenu.NoOpOptionListener() {
                        @Override
                        public void runOnHost(Runnable runnable) {
                            // Work asked of the host is posted to the view only while a view is
                            // attached; otherwise it is dropped.
                            if (SearchPresenter.this.view != null)
                                ((SearchView) SearchPresenter.this.view).post(runnable);
                        }

                        @Override
                        public MainView getHost() {
                            return SearchPresenter.this.getMainView();
                        }

                        @Override
                        public void onRemoved() {
                            super.onRemoved();
                            SearchPresenter.this.adapter.removeItem(pos);
                        }
                    });
        }
    }

    @Override
    public void openUploaderListAt(int pos) {
        if (getMainView() != null) {
            SearchAdapterItem item = adapter.getItem(pos);
            getMainView().showUploader(item.getUploaderWrapper().getUploader());
        }
    }

    @Override
    public void showUploaderOptions(int pos, View anchorView) {
        SearchAdapterItem item = adapter.getItem(pos);
        showItemMenu(pos, anchorView, new SectionItem(item.getUploaderWrapper()));
    }

    @Override
    public void openRelatedArtist(int pos) {
        if (getMainView() != null) {
            List<RelatedArtist> list = adapter.getTopTracks();
            if (!VideoderUtils.isNullOrEmpty(list)) {
                // pos indexes the related-artist list from adapter.getTopTracks(), not an adapter
                // position. Opening one starts a new search with that artist's query.
                getMainView().showSearchResults(list.get(pos).getQuery(), true);
            }
        }
    }

    @Override
    public void post(Runnable runnable) {
        if (view != null)
            ((SearchView) view).post(runnable);
    }

    @Override
    public boolean isSelected(String link) {
        // A link counts as selected when the settings hold a download with that id; without a view
        // or a main view it is never selected.
        if (view != null && getMainView() != null)
            return getMainView().getSettings().containsDownloadId(link);
        else
            return false;
    }

    @Override
    protected void onAttach() {
        // Replays a stored non-empty result into a newly attached view, so the list is refilled
        // without a new request.
        if (searchModel.getResult() != null && !VideoderUtils.isNullOrEmpty(searchModel.getResult().getNormalResults())) {
            onResult(searchModel.getResult());
        }
    }

    protected SearchResultsView createAdapter() {
        return new SearchResultsAdapter(adResponse, this);
    }

    /**
     * Settings-listener callback: any change to the download selection refreshes the media state
     * shown by the adapter.
     */
    @Override
    public void onResult(Object data) {
        if (this.adapter != null) {
            this.adapter.refreshMediaState();
        }
    }

    @Override
    public void loadMore() {
        // More pages are requested only after a first page with normal results exists. A loading
        // row is added directly because the list is not empty.
        if (view != null && searchModel.getResult() != null
                && searchModel.getResult().getNormalResults() != null
                && searchModel.getResult().getNormalResults().size() > 0) {
            if (searchModel.isSearchNeeded() && !searchModel.isLoading()) {
                adapter.addLoadingItem();
                searchModel.start(((SearchView) view).getContext(), null, this);
            }
        }
    }

    @Override
    public void showFilterPicker() {
        if (view != null && searchModel.getResult() != null && searchModel.getResult().getFilters() != null) {
            FilterSection filterSection = searchModel.getResult().getFilters();
            // Wraps the result's filter section in a list source for the picker, which is titled
            // with the section's title.
            FiltersSource source = new ListFiltersSource();
            source.setFilters(filterSection);
            ((SearchView) view).showFilterPicker(filterSection.getTitle(), source);
        }
    }

    @Override
    public void applyFilter(FilterOption option) {
        searchModel.release();
        searchModel.clearResult();
        searchModel.cancel();

        adapter.clearItems(false);

        if (view != null) {
            getMainView().hideKeyboard();
            showLoadingState();
            ((SearchView) view).setTitle(searchModel.getQuery());
            // The query stays the same; only the option's info is passed to the new search.
            searchModel.start(((SearchView) view).getContext(), option.getApplicationInfo(), this);
        }
    }

    @Override
    public void clearSelection() {
        if (getMainView() != null)
            getMainView().getSettings().clearAll();
    }

    /**
     * Checking inserts a download for the row's media at index 0 of the settings; unchecking
     * removes it by media. isSelected reads the same settings.
     */
    @Override
    public void setSelected(int pos, boolean checked) {
        if (getMainView() != null) {
            MediaViewModel model = getViewModelAt(pos);
            if (model != null) {
                Media media = model.getMedia().getMedia();

                if (checked) {
                    PreferredDownload preferredDownload = new PreferredDownload(media, getMainView().getSettings().getPreferredType(),
                            AppPreferences.isFallbackLogicForPreferredDownloadsEnabled(),
                            AppPreferences.getDefaultDownloadLocation(), AppPreferences.getDefaultChunksCount(), null);
                    getMainView().getSettings().addAt(preferredDownload, 0, false);
                } else {
                    getMainView().getSettings().removeByMedia(media, false);
                }
            }
        }
    }

    @Override
    public boolean isSelectable(int pos) {
        // Only items of type 4 whose media is not private can be selected.
        return adapter.getItem(pos).getType() == 4
                && !adapter.getItem(pos).getMediaViewModel().getMedia().getMedia().isPrivate();
    }

    @Override
    public void reportSearchError() {
        if (view != null && ((SearchView) view).getContext() != null) {
            ErrorReporter errorReporter = new ErrorReporter();
            errorReporter.reportSearchError(((SearchView) view).getContext(),
                    searchModel.getQuery(), searchModel.getResult());
        }
    }

    @Override
    public boolean isFeedEmpty() {
        // Uses the same emptiness test as loadNextPage: no result, or no normal results.
        return searchModel.getResult() == null || VideoderUtils.isNullOrEmpty(searchModel.getResult().getNormalResults());
    }

    @Override
    public String getName() {
        return "SearchPresenter";
    }

    @Override
    public void onSearchCleared() {
        //NoOp
    }
}
