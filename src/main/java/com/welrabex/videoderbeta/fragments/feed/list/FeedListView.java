/*
 * Presenter contract for a feed list: lifecycle hooks, navigation, and per-row actions addressed
 * by adapter position, with section variants that also take the index inside that section. It
 * extends FeedAdHandler over the adapter item type, the page view and the home feed list view,
 * which is where attachView and releaseAds, called by FeedFragment, come from. FeedFragment drives
 * resume and pause, and the page view invokes the row actions.
 */
package com.welrabex.videoderbeta.fragments.feed.list;

import android.view.View;

import com.welrabex.videoderbeta.ads.utils.feed.FeedAdHandler;
import com.welrabex.videoderbeta.fragments.feedpage.FeedPageView;
import com.welrabex.videoderbeta.fragments.home.feed.model.AdapterItem;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;

public interface FeedListView
        extends FeedAdHandler<AdapterItem, FeedPageView<SpacedFeedAdapter>,
        com.welrabex.videoderbeta.fragments.home.feed.presenter.list.FeedListView> {

    /**
     * Called from FeedFragment.onResume once the download badge is registered; pause is called
     * from onPause after it is unregistered.
     */
    void resume();

    void pause();

    /**
     * Acts on the whole list rather than one row, as do refresh and the open navigation methods
     * that take no position.
     */
    void clearSelection();

    void refresh();

    void openSubscriptions();

    void goBack();

    void openSearch();


    /**
     * Section methods take the feed row's position and the index of the item inside that
     * section. The View overloads also pass the view to anchor to.
     */
    void onSectionMediaClicked(int position, int sectionItemIndex);

    void quickDownloadSectionMedia(int position, int sectionItemIndex, View anchor);

    void showMediaOptionsAt(int position, View anchor);

    void setSelected(int position, boolean selected);

    void downloadSectionMedia(int position, int sectionItemIndex);

    void showSectionMediaOptions(int position, int sectionItemIndex, View anchor);

    void quickDownloadMediaAt(int position, View anchor);

    void setSectionExpanded(int position, boolean expanded);

    void queueSectionMedia(int position, int sectionItemIndex);

    void showSectionUploaderMenu(int position, int sectionItemIndex, View anchor);

    void quickDownloadMedia(int position, View anchor);

    void toggleSectionMedia(int position, int sectionItemIndex);

    void showSectionMediaListMenu(int position, int sectionItemIndex, View anchor);

    void showMediaOptions(int position, View anchor);

    boolean isSelectable(int position);

    void downloadMediaAt(int position);

    void showMediaListOptions(int position, View anchor);

    void openSectionUploader(int position, int sectionItemIndex);

    void onMediaDetailRequested(int position);

    void showUploaderOptions(int position, View anchor);

    void openSectionMediaList(int position, int sectionItemIndex);

    /**
     * These methods act on a single row by its position.
     */
    void startDragSelectAt(int position);

    void onMediaItemClicked(int position);

    void onMediaDownloadClicked(int position);

    void togglePreview(int position);

    void startDragSelect(int position);

    void openMediaListAt(int position);

    void openUploaderListAt(int position);

    void openSectionLink(int position);

    void openSubscriptionChannel(int position);

    void openBrowser();

    void openUploaderAt(int position);

    void openDownloads();

    void toggleMediaAt(int position);

    /**
     * Takes no position, so it reports on the feed as a whole rather than on a row.
     */
    void reportFeedError();
}
