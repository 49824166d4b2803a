package com.welrabex.videoderbeta.fragments.uploader.page.presenter;

import android.os.Bundle;
import android.view.View;

import com.welrabex.videoderbeta.ads.utils.feed.FeedAdHandler;
import com.welrabex.videoderbeta.fragments.uploader.page.model.UploaderPageAdapterItem;
import com.welrabex.videoderbeta.fragments.uploader.page.presenter.adapter.UploaderPageAdapterView;
import com.welrabex.videoderbeta.fragments.uploader.page.view.UploaderPageView;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;

/**
 * Presenter for one uploader page. Through FeedAdHandler it also handles the feed ads mixed into
 * the adapter items.
 */
public interface PagePresenter extends FeedAdHandler<UploaderPageAdapterItem, UploaderPageView<SpacedFeedAdapter>, UploaderPageAdapterView>
{
    void onItemLinkClick(int id);
    void onUploaderInfoClick(View view);
    void onSectionLinkClick(int position);
    void onSectionItemTap(int sectionPosition, int sectionItemIndex);
    void onSectionItemDownload(int sectionPosition, int sectionIndex);
    void onSectionItemLongPress(int sectionPosition, int sectionIndex, View view);
    void onItemPreviewClick(int position, View view);
    void onItemMediaClick(int position);
    void onItemDownloadClick(int position);
    void onUploaderSectionClick(int position);
    void onSectionPlaylistClick(int sectionPosition, int sectionItemIndex);
    void onViewAllClick(int position);
    int getTabIndex();
    void onItemDownloadAction(int i);
    /**
     * The fragment calls these before its own super.onPause and super.onResume.
     */
    void onPause();
    void onResume();
    /**
     * The fragment calls saveState from onSaveInstanceState. It calls restoreState from
     * onViewCreated with a possibly null bundle, before the view is attached.
     */
    void saveState(Bundle bundle);
    void restoreState(Bundle bundle);
    void onRetryClick(int position);
    void onRefresh();
    void onRangeChanged(int position, int itemCount);
    boolean isItemEnabled(int position);
    void setItemExpanded(int sectionPosition, boolean expanded);
    void onHeaderRetry(int position);
    void cancelDownloads();
    void showShareDialog();
    void onSectionItemMenu(int position, int sectionPosition, View view);
    void onSectionUploaderClick(int position, int sectionPosition);
    void onSectionUploaderMenu(int position, int sectionPosition, View view);
    void onSectionPlaylistMenu(int position, int sectionPosition, View view);
    void toggleSelection(int position);
    void onItemListMenu(int position, View view);
    void toggleBookmark(int position);
    void downloadItem(int position, boolean audio);
    void onItemListMenuOpen(int position, View view);
    void onItemOverflowClick(int position, View view);
    void onItemMenuClick(int position, View view);
    void onItemMenuLongClick(int position, View view);
    void onItemDetailClick(int position);
    void toggleSectionItem(int sectionPosition, int index);
}
