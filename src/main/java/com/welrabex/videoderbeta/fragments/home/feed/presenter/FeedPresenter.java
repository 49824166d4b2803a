/*
 * Declares what a home-feed tab presenter offers its fragment and rows, and binds it through
 * FeedAdHandler to AdapterItem rows, a FeedView holding a SpacedFeedAdapter, and a FeedListView
 * such as FeedListPresenter. Row actions are addressed by adapter position, and section actions
 * also take an index inside that section. Lifecycle hooks, Bundle save and restore, selection and
 * drag-select, site and subscription navigation, and reload calls complete the contract. The
 * interface carries no behaviour of its own, so every rule about order or state sits in the
 * implementing class.
 */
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
 * The type arguments fix the ad handler to AdapterItem rows, to the FeedView that wraps a
 * SpacedFeedAdapter, and to the FeedListView row-list interface.
 */
public interface FeedPresenter extends FeedAdHandler<AdapterItem, com.welrabex.videoderbeta.fragments.home.feed.view.FeedView<SpacedFeedAdapter>, FeedListView> {
    /**
     * Both hooks take no arguments, so any state they rely on must already be held by the
     * implementation.
     */
    void onFragmentResumed();
    void onFragmentPaused();
    /**
     * Section calls take the feed row's position and the index of the item inside that section.
     */
    void onSectionMediaClicked(int position,
                         int sectionItemIndex);

    /**
     * The View parameter on these calls is the row's view that was acted on. The position alone
     * still identifies the data.
     */
    void quickDownloadSectionMedia(int position,
                                 int sectionItemIndex,
                                 View view);

    void showMediaOptions(int position,
                     View view);

    /**
     * Works on the same row positions as isSelectable(int), startDragSelect(int) and
     * clearSelection().
     */
    void setSelected(int position,
                     boolean selected);
    /**
     * Counterpart of restoreState(Bundle); it writes what that call reads back from the Bundle.
     */
    void saveState(Bundle outState);

    void openSite(SiteConfig siteConfig);

    void queueSectionMedia(int position,
                         int sectionItemIndex);

    void showSectionMediaOptions(int position,
                                 int sectionItemIndex,
                                 View view);

    void quickDownloadMedia(int position,
                        View view);

    /**
     * Takes a feed row position, not a section item index, so it applies to the section row as a
     * whole.
     */
    void setSectionExpanded(int position,
                       boolean expanded);

    void restoreState(Bundle savedState);

    void toggleSectionMedia(int position,
                         int sectionItemIndex);

    void showSectionUploaderMenu(int position,
                                 int sectionItemIndex,
                                 View view);

    void quickDownloadMediaAt(int position,
                        View view);

    void downloadSectionMedia(int position,
                  int sectionItemIndex);

    void showSectionMediaListMenu(int position,
                          int sectionItemIndex,
                          View view);

    void showMediaOptionsAt(int position,
                      View view);

    void openUploaderAt(int position);

    void openSectionUploader(int position,
                         int sectionItemIndex);

    void showMediaListOptions(int position,
                        View view);

    /**
     * Returns a value rather than acting, so it can be checked before setSelected or a drag-select
     * starts on that row.
     */
    boolean isSelectable(int position);
    void downloadMediaAt(int position);

    void openSectionMediaList(int position,
                         int sectionItemIndex);

    void showUploaderOptions(int position,
                        View view);
    void togglePreview(int position);
    void onMediaItemClicked(int position);
    void startDragSelectAt(int position);

    void onMediaDetailRequested(int position);
    void onMediaDownloadClicked(int position);

    void toggleMediaAt(int position);
    void startDragSelect(int position);

    void openMediaListAt(int position);
    void openUploaderListAt(int position);

    void reload();
    void openSubscriptionChannel(int position);

    void showAllSites();
    void openSectionLink(int position);

    void dismissNewSites();
    void showManageSites();

    void clearSelection();

    /**
     * Unlike the row methods, getPosition and getHomeTab take no row argument and report values
     * held by the presenter itself.
     */
    int getPosition();

    void openSubscriptions();

    HomeTab getHomeTab();

    /**
     * Pull-to-refresh, the feed header's error report and the ad refresh check.
     */
    void refresh();
    void reportTabError();
    void reloadAdIfDue();
}
