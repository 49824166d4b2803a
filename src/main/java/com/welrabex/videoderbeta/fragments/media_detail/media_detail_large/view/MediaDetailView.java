package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.util.Pair;

import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.MediaListViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.helpers.BannerHelper;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

import minelio.norderia.com.internal.model.Media;

/**
 * What the large media detail screen's view offers: sizing and offsets, pager and tabs, ads,
 * loading and error states, and lifecycle callbacks.
 */
public interface MediaDetailView {

    /**
     * Supplied by the owner of the view. It provides the pager adapter, the fullscreen and tablet
     * flags, and the hosting Activity.
     */
    interface MediaDetailHost {
        MediaDetailPagerAdapter getPagerAdapter();

        boolean isFullscreenMode();

        boolean isTablet();

        Activity getActivity();
    }

    int getTopOffset();

    int getBottomOffset();

    void updateLayout();

    void onConfigurationChanged(Configuration newConfig);

    void setSize(Pair<Integer, Integer> size);

    void bindMediaList(MediaListViewModel viewModel);

    void showAd(BaseAd ad);

    void bindMedia(Media media);

    /**
     * Both post calls run the runnable later on the view's message queue, the second after delay
     * milliseconds.
     */
    void post(Runnable runnable);

    void postDelayed(Runnable runnable, long delay);

    void setLoading(boolean loading);

    void setTabVisibility(boolean visible, int index);

    void setSwipeEnabled(boolean to, boolean fromRecyclerView);

    void clearAd();

    void removeAd(BaseAd ad);

    void setFooterVisibility(boolean visibility, int type);

    void notifyDataChanged();

    void onResume();

    void onPause();

    void onDestroyView();

    Context getContext();

    SpacedFeedAdapter getInfoAdapter();

    SpacedFeedAdapter getCommentsAdapter();

    BannerHelper getBannerHelper();

    void scrollToTop();

    boolean isLoading();

    void resetState();

    boolean isFullscreen();

    boolean isAttached();

    void showRelated();

    void showComments();

    void showLoading();

    void hideLoading();

    void showError();

    void refreshPager();

    int getCurrentPage();

    void saveState();

    Pair<Integer, Integer> getSize();

    void onDataReady();

    boolean isPlaying();
}
