package com.welrabex.videoderbeta.fragments.feed.list;

import android.view.View;

import com.welrabex.videoderbeta.ads.utils.feed.FeedAdHandler;
import com.welrabex.videoderbeta.fragments.feedpage.FeedPageView;
import com.welrabex.videoderbeta.fragments.home.feed.model.AdapterItem;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;

/**
 * The presenter contract for a feed list, built on AdAdapter. FeedFragment creates it in onCreate,
 * attaches its view, and calls pause, resume and destroy from the fragment lifecycle.
 */
public interface FeedListView
        extends FeedAdHandler<AdapterItem, FeedPageView<SpacedFeedAdapter>,
        com.welrabex.videoderbeta.fragments.home.feed.presenter.list.FeedListView> {

    void resume();

    void pause();

    void processQueue();

    void refresh();

    void showProgress();

    void hideProgress();

    void showEmpty();


    /**
     * Range methods take a start position and an item count. The View overloads also pass the
     * affected item view.
     */
    void insertRange(int positionStart, int itemCount);

    void insertRangeView(int positionStart, int itemCount, View insertedView);

    void insertItemView(int position, View insertedView);

    void setItemExpanded(int position, boolean secondUserExpansion);

    void removeRange(int positionStart, int itemCount);

    void removeRangeView(int positionStart, int itemCount, View removedView);

    void removeItemView(int position, View removedView);

    void setItemEnabled(int position, boolean enabled);

    void changeRange(int positionStart, int itemCount);

    void changeRangeView(int positionStart, int itemCount, View changedView);

    void changeItemView(int position, View changedView);

    /**
     * Unlike the other range methods, this takes source and target positions rather than a count.
     */
    void moveRange(int fromPosition, int toPosition);

    void moveRangeView(int fromPosition, int toPosition, View movedView);

    void moveItemView(int position, View movedView);

    boolean canSelectItem(int position);

    void scrollToItem(int position);

    void selectItemView(int position, View selectedView);

    void selectRange(int positionStart, int itemCount);

    void deselectItem(int position);

    void deselectItemView(int position, View deselectedView);

    void deselectRange(int positionStart, int itemCount);

    /**
     * These methods report events for a single item by its position.
     */
    void onItemInserted(int position);

    void onItemRemoved(int position);

    void onItemChanged(int position);

    void onItemMoved(int position);

    void onItemSelected(int position);

    void onItemDeselected(int position);

    void onItemFocused(int position);

    void onItemDismissed(int position);

    void onItemExpanded(int position);

    void clearSelection();

    void ensureVisible(int position);

    void collapseAll();

    void collapseItem(int position);

    void invalidateAll();
}
