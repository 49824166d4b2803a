/*
 * Declares the operations that a large media detail screen offers to the code driving it. These
 * cover reading and restoring the scroll position, the primary and secondary SpacedFeedAdapter
 * lists and the banner helper. They also control the preview player and its expanded or collapsed
 * state, show or remove ads and the up-next card, and toggle loading and drag-select modes. The
 * nested MediaDetailHost is the other side: through it the view reaches the enclosing pager
 * adapter, back handling, foreground state and activity. getScrollPosition and
 * restoreScrollPosition both use a Pair of two integers, so a value read from one can be handed
 * back to the other.
 */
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

public interface MediaDetailView {

    interface MediaDetailHost {
        MediaDetailPagerAdapter getPagerAdapter();

        boolean onBackPressed();

        boolean isInForeground();

        void close();

        Activity getActivity();
    }

    int getFirstVisiblePosition();

    int getScrollOffset();

    void updateTopViewMargins();

    void onConfigurationChanged(Configuration newConfig);

    void restoreScrollPosition(Pair<Integer, Integer> position);

    void setMediaList(MediaListViewModel viewModel);

    void showAd(BaseAd ad);

    void showUpNext(Media media);

    void post(Runnable runnable);

    void postDelayed(Runnable runnable, long delay);

    void setPreviewControlsVisible(boolean visible);

    void setInfoDragSelectActive(boolean active, int position);

    void setPreviewNavigationEnabled(boolean prevEnabled, boolean nextEnabled);

    void stopPlaylistScroll();

    void removeAd(BaseAd ad);

    void setPlaylistDragSelectActive(boolean active, int position);

    void refreshInfo();

    void resumePreview();

    void pausePreview();

    void onDestroy();

    Context getContext();

    SpacedFeedAdapter getFeedAdapter();

    SpacedFeedAdapter getSecondaryFeedAdapter();

    BannerHelper getBannerHelper();

    void onInfoTabReselected();

    boolean isPreviewShowing();

    void restorePlayerState();

    boolean isPlayerExpanded();

    boolean onBackPressed();

    void startPreview();

    void reloadPreview();

    void showLoading();

    void hideLoading();

    void stopPreview();

    void minimizePlayer();

    int getPreviewPosition();

    void close();

    Pair<Integer, Integer> getScrollPosition();

    void onDataLoaded();

    boolean isPlayerCollapsed();
}
