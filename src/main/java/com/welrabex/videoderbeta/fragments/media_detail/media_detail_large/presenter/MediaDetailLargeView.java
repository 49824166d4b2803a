/*
 * Declares the operations of the large media-detail screen. They cover playback moves, playlist
 * and up-next list actions keyed by row position, download and selection commands, ad loading and
 * logging, and getters for state such as the detail result, playback error, orientation and
 * download status. Two sub-views come from getInfoView and getPlaylistView. Results reach an
 * optional DetailResultListener that is registered with setDetailListener.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.presenter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;

import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.presenter.adapter.info.MediaDetailLargeInfoView;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.playlist.presenter.MediaDetailPlaylistView;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.MediaDetailView;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.helpers.PreviewViewHelper;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailResult;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.PlaybackError;

public interface MediaDetailLargeView {
    void clearPreferredDownloads();

    void togglePlaylistExpanded();

    void loadMorePlaylist();

    void downloadPlaylist();

    void sharePlaylist();

    void retryPlaylist();

    void showProgress();

    void showPlaylistActions();

    void showNextMedia();

    void enableAutoPlay();

    boolean hasComments();

    int getPlaylistAdInterval(int position);

    @Nullable PreviewViewHelper.PreviewInfo createPreviewInfo(Context context, boolean validate);

    void setSelectedLinkIndex(int position, int selectedIndex);

    void startDownload(int type, int section, int position);

    void quickDownloadUpNextItem(int position, View anchor);

    void logUpNextAdMessage(int position, String message);

    void setUpNextItemSelected(int position, boolean selected);

    /**
     * Null is an allowed argument here.
     */
    void setDetailListener(@Nullable DetailResultListener detailListener);

    /**
     * The view is nullable, so implementations must handle a missing detail view.
     */
    void attachView(@Nullable MediaDetailView view);

    /**
     * The up-next and playlist lists each have a matching set of ad calls: load an ad at a
     * position, log a message for that position, and query an interval and a slot type.
     */
    void loadUpNextAd(BaseAd ad, int position);

    void playMedia(Media media, String tag);

    void setAutoPlayNext(boolean enabled);

    int getUpNextAdInterval(int position);

    void showUpNextItemMenu(int position, View anchor);

    void logPlaylistAdMessage(int position, String message);

    void setPlaylistItemSelected(int position, boolean selected);

    void loadPlaylistAd(BaseAd ad, int position);

    void onPlaylistSectionVisibilityChanged(boolean visible);

    boolean playNext();

    void retryDetail(int position);

    void showPlaylistItemMenu(int position, View anchor);

    void playPrevious();

    void handlePlaybackError(int position);

    void quickDownloadPlaylistItem(int position, View anchor);

    void openInExternalApp();

    void openInExternalAppAt(int position);

    void releaseAds();

    void openUpNextItem(int position);

    void showSubtitleOptions();

    void startUpNextDragSelect(int position);

    int getUpNextAdSlotType();

    void queueUpNextItemDownload(int position);

    int getPlaylistAdSlotType();

    void toggleUpNextItemPreview(int position);

    /**
     * Returns the MediaDetailLargeInfoView row interface, which MediaDetailLargeAdapter
     * implements, so edits to the info list's rows go through it.
     */
    MediaDetailLargeInfoView getInfoView();

    boolean isUpNextItemSelectable(int position);

    MediaDetailPlaylistView getPlaylistView();

    boolean isPlaylistItemSelectable(int position);

    void resume();

    void playPlaylistItem(int position);

    void pause();

    void startPlaylistDragSelect(int position);

    void dismissDetailError();

    void queuePlaylistItemDownload(int position);

    void toggleLinksHidden();

    void togglePlaylistItemPreview(int position);

    void toggleLike();

    void setOffset(int offset);

    void toggleDislike();

    void setAlpha(int i);

    void shareMedia();

    void onInfoListScrolled(int dy);

    void showDownloadLinks();

    void onPlaylistSectionScrolled(int position);

    void addToWatchLater();

    void openUploader();

    void loadMoreRelated();

    boolean isLandscape();

    MediaDetailResult getDetailResult();

    boolean isDownloading();

    PlaybackError getDetailError();

    /**
     * Single-method interface, so a lambda or method reference can be passed to setDetailListener.
     */
    interface DetailResultListener {
        void onResult(MediaDetailResult mediaDetailResult);
    }
}
