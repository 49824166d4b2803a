/*
 * Declares what the search view and fragment call on their presenter, on top of FeedAdHandler over
 * search items, the search view and the results view. Most methods take a list position: option
 * menus anchored to a view, quick downloads, selection and drag-select, preview, and opening media
 * lists, uploaders, artists, albums and tracks. The rest cover filters, query changes and reload,
 * navigation, the pause and resume the fragment forwards, clearing the selection and reporting
 * errors.
 */
package com.welrabex.videoderbeta.fragments.search.presenter;

import android.view.View;

import com.welrabex.videoderbeta.ads.utils.feed.FeedAdHandler;
import com.welrabex.videoderbeta.fragments.search.model.SearchAdapterItem;
import com.welrabex.videoderbeta.fragments.search.presenter.adapter.SearchResultsView;
import com.welrabex.videoderbeta.fragments.search.view.SearchView;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;

import minelio.norderia.com.internal.api.yt_api.impl.search.model.filter.FilterOption;

public interface SearchListPresenter extends FeedAdHandler<SearchAdapterItem,
        SearchView<SpacedFeedAdapter>, SearchResultsView> {

    void showTrackOptions(int position, View anchor);

    void quickDownloadTrack(int position, View anchor);

    void setSelected(int position, boolean selected);

    void showMediaListOptions(final int position, View anchor);

    void showUploaderOptions(final int position, View anchor);

    void quickDownloadMedia(int position, View anchor);

    void showMediaOptions(int position, View anchor);

    boolean isSelectable(int position);

    void applyFilter(FilterOption option);


    void onMediaItemClicked(int position);

    void onMediaDownloadClicked(int position);

    void togglePreview(int position);

    void openMediaListAt(int position);

    void openUploaderListAt(int position);

    void startDragSelect(int position);

    void openRelatedArtist(int position);

    void openTopTrack(int position);


    void openBrowser();

    void downloadTrack(int position);

    void openAlbum(int position);

    void openSearch();

    void openDownloads();

    void onSearchCleared();


    /**
     * The fragment's setQuery calls this after storing the new query in its arguments.
     */
    void onQueryChanged(String query);

    void reload();

    void goBack();

    void openArtist();

    void openTopTracks();

    void onResume();

    void onPause();

    void clearSelection();

    void showFilterPicker();

    void reportSearchError();
}
