/*
 * Contract between the mini detail fragment, its view and the presenter. `attachView` with a view
 * and then with null brackets each view's life, `onResume` and `onPause` start and reset loading,
 * and `release` frees ad resources at destroy. The remaining methods cover sheet actions such as
 * downloads, sharing, subtitles and selection, plus ad spacing and adapter access.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_mini.presenter;

import android.support.annotation.Nullable;

import com.welrabex.videoderbeta.fragments.media_detail.media_detail_mini.adapter.MiniDetailAdapterContract;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_mini.view.MiniDetailView;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailResult;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

public interface MediaDetailMiniPresenter {

    void attachView(@Nullable MiniDetailView view);
    void onResume();
    void onPause();
    void refreshTasks();
    void handlePlaybackError();
    void sendErrorReport();
    void showMediaDetail();
    void openShare();
    boolean hasPlayablePreview();
    void release();
    /**
     * Returns how many items to place between ads for the given view type.
     */
    int getAdInterval(int viewType);
    void markAdShown(BaseAd ad, int position);
    void startDownload(int type, int section, int position);
    MiniDetailAdapterContract getAdapter();
    void showMessage(int id, String msg);
    void clearSelection(int itemIndex);
    void setSelectedIndex(int position, int selectedIndex);
    void showSubtitleOptions();
    int getSlotType();
    MediaDetailResult getMediaDetailResult();
}
