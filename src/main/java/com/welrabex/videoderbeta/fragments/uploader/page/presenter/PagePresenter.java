/*
 * Defines the actions an uploader page's presenter accepts: opening, sharing, queuing, downloading
 * and showing menus for media, media lists, uploaders and section entries. It also covers
 * selection, preview toggling, refresh, error reporting, and hooks for pause, resume and Bundle
 * state. Through FeedAdHandler it is tied to three types: UploaderPageAdapterItem as the row type,
 * a page view over a SpacedFeedAdapter, and UploaderPageAdapterView as the adapter that builds
 * rows from tab items. Rows are addressed by adapter position. Methods that also take
 * sectionItemIndex address an entry inside the row at that position.
 */
package com.welrabex.videoderbeta.fragments.uploader.page.presenter;

import android.os.Bundle;
import android.view.View;

import com.welrabex.videoderbeta.ads.utils.feed.FeedAdHandler;
import com.welrabex.videoderbeta.fragments.uploader.page.model.UploaderPageAdapterItem;
import com.welrabex.videoderbeta.fragments.uploader.page.presenter.adapter.UploaderPageAdapterView;
import com.welrabex.videoderbeta.fragments.uploader.page.view.UploaderPageView;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;

public interface PagePresenter extends FeedAdHandler<UploaderPageAdapterItem, UploaderPageView<SpacedFeedAdapter>, UploaderPageAdapterView>
{
    void openUploaderAt(int position);
    void shareUploader(View anchor);
    void openSectionLink(int position);
    void queueSectionMedia(int position, int sectionItemIndex);
    void downloadSectionMedia(int position, int sectionItemIndex);
    void showSectionMediaOptions(int position, int sectionItemIndex, View view);
    void quickDownloadMediaAt(int position, View view);
    void onMediaItemClicked(int position);
    void onMediaDownloadClicked(int position);
    void openUploaderListAt(int position);
    void openSectionMediaList(int position, int sectionItemIndex);
    void openMediaListAt(int position);
    int getTabIndex();
    void downloadMediaAt(int position);
    void onPause();
    void onResume();
    void saveState(Bundle bundle);
    void restoreState(Bundle bundle);
    void startDragSelectAt(int position);
    void onRefresh();
    void onSectionMediaClicked(int position, int sectionItemIndex);
    boolean isSelectable(int position);
    void setSectionExpanded(int position, boolean expanded);
    void startDragSelect(int position);
    void clearSelection();
    void reportPageError();
    void quickDownloadSectionMedia(int position, int sectionItemIndex, View view);
    void openSectionUploader(int position, int sectionItemIndex);
    void showSectionUploaderMenu(int position, int sectionItemIndex, View view);
    void showSectionMediaListMenu(int position, int sectionItemIndex, View view);
    void togglePreview(int position);
    void showMediaListOptions(int position, View view);
    void toggleMediaAt(int position);
    void setSelected(int position, boolean selected);
    void showUploaderOptions(int position, View view);
    void showMediaOptionsAt(int position, View view);
    void quickDownloadMedia(int position, View view);
    void showMediaOptions(int position, View view);
    void onMediaDetailRequested(int position);
    void toggleSectionMedia(int position, int sectionItemIndex);
}
