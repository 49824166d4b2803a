package com.welrabex.videoderbeta.fragments.home.feed.presenter;

import android.os.Bundle;
import android.view.View;

import com.welrabex.videoderbeta.ads.utils.feed.FeedAdHandler;
import com.welrabex.videoderbeta.appinit.config.SiteConfig;
import com.welrabex.videoderbeta.fragments.home.feed.model.AdapterItem;
import com.welrabex.videoderbeta.fragments.home.feed.presenter.list.FeedListView;
import com.welrabex.videoderbeta.fragments.home.model.HomeTab;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;

/**
 * Presenter for one home tab's feed. It also handles ads, typed against the feed view and the
 * FeedListView that holds the rows.
 */
public interface FeedPresenter extends FeedAdHandler<AdapterItem, com.welrabex.videoderbeta.fragments.home.feed.view.FeedView<SpacedFeedAdapter>, FeedListView> {
    void showProgress();
    void hideProgress();
    /**
     * Range calls take a start position and a count of items from that start.
     */
    void updateItemRange(int positionStart,
                         int itemCount);

    void updateItemRangeWithView(int positionStart,
                                 int itemCount,
                                 View view);

    /**
     * The View variants carry the row view along with the position.
     */
    void updateItemView(int position,
                     View view);

    void setItemFlag(int position,
                     boolean flagSetter);
    /**
     * Counterpart of saveState(Bundle); it reads back what that call wrote into the Bundle.
     */
    void restoreState(Bundle savedState);

    void setAppInit(SiteConfig siteConfig);

    void removeItemRange(int positionStart,
                         int itemCount);

    void removeItemRangeWithView(int positionStart,
                                 int itemCount,
                                 View view);

    void removeItemView(int position,
                        View view);

    void setItemHidden(int position,
                       boolean adHidden);

    void saveState(Bundle outState);

    void insertItemRange(int positionStart,
                         int itemCount);

    void insertItemRangeWithView(int positionStart,
                                 int itemCount,
                                 View view);

    void insertItemView(int position,
                        View view);

    /**
     * Moves use a source and a target position rather than a range.
     */
    void moveItem(int fromPosition,
                  int toPosition);

    void moveItemWithView(int fromPosition,
                          int toPosition,
                          View view);

    void moveItemView(int position,
                      View view);

    void removeItemAt(int position);

    void changeItemRange(int positionStart,
                         int itemCount);

    void changeItemView(int position,
                        View view);

    boolean isItemVisible(int position);
    void selectItemAt(int position);

    void selectItemRange(int positionStart,
                         int itemCount);

    void selectItemView(int position,
                        View view);
    void toggleItem(int position);
    void expandItem(int position);
    void collapseItem(int position);

    void pinItem(int position);
    void unpinItem(int position);

    void hideItem(int position);
    void showItem(int position);

    void playItem(int position);
    void stopItem(int position);

    void clearAll();
    void scrollToItem(int position);

    void clearFeed();
    void focusItem(int fromPosition);

    void refresh();
    void showEmpty();

    void showError();

    int getPosition();

    void hideEmpty();

    /**
     * The tab this presenter's feed belongs to.
     */
    HomeTab getHomeTab();

    /**
     * Lifecycle hooks named after the Android component callbacks.
     */
    void onStart();
    void onStop();
    void onResume();
}
