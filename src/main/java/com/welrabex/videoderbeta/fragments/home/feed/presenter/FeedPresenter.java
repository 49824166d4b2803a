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
    void onSectionMediaClicked(int positionStart,
                         int itemCount);

    void showSectionMediaOptions(int positionStart,
                                 int itemCount,
                                 View view);

    /**
     * The View variants carry the row view along with the position.
     */
    void showMediaOptions(int position,
                     View view);

    void queueDownloadAt(int position,
                     boolean flagSetter);
    /**
     * Counterpart of saveState(Bundle); it reads back what that call wrote into the Bundle.
     */
    void restoreState(Bundle savedState);

    void setAppInit(SiteConfig siteConfig);

    void openSectionMedia(int positionStart,
                         int itemCount);

    void showSectionMediaPopup(int positionStart,
                                 int itemCount,
                                 View view);

    void onMediaViewClicked(int position,
                        View view);

    void setSectionExpanded(int position,
                       boolean adHidden);

    void saveState(Bundle outState);

    void toggleSectionMedia(int positionStart,
                         int itemCount);

    void showSectionUploaderMenu(int positionStart,
                                 int itemCount,
                                 View view);

    void onMediaLongClicked(int position,
                        View view);

    /**
     * Moves use a source and a target position rather than a range.
     */
    void downloadSectionMedia(int fromPosition,
                  int toPosition);

    void showSectionMediaListMenu(int fromPosition,
                          int toPosition,
                          View view);

    void showMediaOptionsAt(int position,
                      View view);

    void openUploaderAt(int position);

    void openSectionUploader(int positionStart,
                         int itemCount);

    void showMediaListOptions(int position,
                        View view);

    boolean isItemVisible(int position);
    void downloadMediaAt(int position);

    void openSectionMediaList(int positionStart,
                         int itemCount);

    void showUploaderOptions(int position,
                        View view);
    void toggleItem(int position);
    void onMediaItemClicked(int position);
    void onSectionMoreClicked(int position);

    void onMediaDetailRequested(int position);
    void onMediaDownloadClicked(int position);

    void toggleMediaAt(int position);
    void onSectionLoadRequested(int position);

    void openMediaListAt(int position);
    void openUploaderListAt(int position);

    void clearAll();
    void openFirstMediaList(int position);

    void clearFeed();
    void openLinkAt(int fromPosition);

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
