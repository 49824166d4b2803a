package com.welrabex.videoderbeta.fragments.search.presenter;

import android.view.View;

import com.welrabex.videoderbeta.ads.utils.feed.FeedAdHandler;
import com.welrabex.videoderbeta.fragments.search.model.SearchAdapterItem;
import com.welrabex.videoderbeta.fragments.search.presenter.adapter.SearchResultsView;
import com.welrabex.videoderbeta.fragments.search.view.SearchView;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;

import minelio.norderia.com.internal.api.yt_api.impl.search.model.filter.FilterOption;

/**
 * Presenter for the search screen, also acting as the FeedAdHandler over SearchAdapterItem rows.
 */
public interface SearchListPresenter extends FeedAdHandler<SearchAdapterItem,
        SearchView<SpacedFeedAdapter>, SearchResultsView> {

    void onItemClick(int position, View thumbnailView);

    void onItemLongClick(int position, View thumbnailView);

    void setItemChecked(int position, boolean check);

    void onMenuClick(final int position, View v);

    void onOverflowClick(final int position, View v);

    void onChannelClick(int position, View channelView);

    void onThumbnailClick(int position, View thumbnailView);

    boolean isItemSelectable(int position);

    void onVideoSelected(FilterOption option);


    void onItemExpanded(int position);

    void onItemCollapsed(int position);

    void onItemHovered(int position);

    void onItemFocused(int position);

    void onItemPlayed(int position);

    void onItemQueued(int position);

    void onItemDownloaded(int position);

    void onItemShared(int position);


    void onViewAttached();

    void onPageLoaded(int position);

    void onItemDismissed(int position);

    void onSearchStarted();

    void onSearchFinished();

    void onSearchCleared();


    /**
     * Called by SearchFragment.setQuery after the fragment arguments already hold the new query.
     */
    void onQueryChanged(String query);

    void onLoadMoreRequested();

    void onRetryRequested();

    void onRefreshRequested();

    void onDetach();

    /**
     * SearchFragment calls onResume and onPause after toggling the download badge and before the
     * super call.
     */
    void onResume();

    void onPause();

    void onStart();

    void onStop();

    void onClear();
}
