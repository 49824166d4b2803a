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

/**
 * Screen contract for the large media detail view. Callers drive it through this interface only,
 * so each method here must be implemented even where a layout has nothing to show.
 */
public interface MediaDetailLargeView {
    void showLoading();

    void hideLoading();

    void showError();

    void hideError();

    void showEmpty();

    void hideEmpty();

    void showProgress();

    void hideProgress();

    void scrollToTop();

    void expandDescription();

    boolean isDescriptionExpanded();

    int getItemIndex(int position);

    /**
     * May return null, so callers must check before use. The validate flag is passed straight to
     * the implementation.
     */
    @Nullable PreviewViewHelper.PreviewInfo createPreviewInfo(Context context, boolean validate);

    void updateRange(int position, int itemCount);

    void updateItemState(int position, int scrollState, int mFromScrollState);

    void attachView(int position, View view);

    void setLabel(int index, String label);

    void setEnabledAt(int position, boolean enabled);

    /**
     * Null is accepted and clears the listener.
     */
    void setDetailListener(@Nullable DetailResultListener detailListener);

    /**
     * The callback is nullable, so implementations must handle a missing detail view.
     */
    void onStreamInfoLoaded(@Nullable MediaDetailView callback);

    void setAdAt(BaseAd ad, int index);

    void playMedia(Media media, String tag);

    void setVisible(boolean visible);

    int getRowHeight(int position);

    void detachView(int position, View view);

    void setSubtitle(int index, String subtitle);

    void setCheckedAt(int i, boolean checked);

    void bindAd(BaseAd ad, int position);

    void setRefreshing(boolean refreshing);

    boolean hasContent();

    void removeAt(int index);

    void replaceView(int position, View view);

    void refresh();

    void removeItem(int position);

    void bindView(int position, View view);

    void onResume();

    void setHeight(int height);

    void onPause();

    void setWidth(int width);

    void onStart();

    void setMargin(int margin);

    int getCount();

    void setPadding(int padding);

    int getState();

    void setState(int state);

    MediaDetailLargeInfoView getInfoView();

    boolean isSelectedAt(int position);

    MediaDetailPlaylistView getTabView();

    boolean isVisibleAt(int index);

    void collapse();

    void scrollTo(int position);

    void expand();

    void setPositionAt(int position);

    void clear();

    void setTint(int resId);

    void refreshAll();

    void setCenter(int center);

    void onStop();

    void setOffset(int offset);

    void showMenu();

    void setAlpha(int i);

    void hideMenu();

    void setScale(int scale);

    void resetScroll();

    void setDuration(int duration);

    void startAnimation();

    void stopAnimation();

    void onBackPressed();

    boolean isLandscape();

    MediaDetailResult getDetailResult();

    boolean isDownloading();

    PlaybackError getPlaybackOptions();

    /**
     * Receives the finished MediaDetailResult once the detail load produces one.
     */
    interface DetailResultListener {
        void onResult(MediaDetailResult mediaDetailResult);
    }
}
