/*
 * Declares the view contract for one uploader page in a paged feed: progress and empty-state
 * display, scrolling, and access to the host fragment and layout manager. The nested PageHost lets
 * a page reach its container for ad info, the sheet controller, the current page index and whether
 * items exist.
 */
package com.welrabex.videoderbeta.fragments.uploader.page.view;

import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;

import com.welrabex.videoderbeta.ads.utils.feed2.FeedAdView;
import com.welrabex.videoderbeta.fragments.uploader.channel.HeaderVisibility;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;
import com.norderia.ads.fetch.core.model.ad.BaseAd;

public interface UploaderPageView<AVH extends SpacedFeedAdapter> extends FeedAdView<AVH> {
  void showProgress();

  void scrollToPosition(int position, boolean smooth);

  void showEmptyState(String msg, String errorCause, boolean showImage, int imageRes, boolean showRefresh, String retryText, boolean showRetry);

  void hideProgress();

  Fragment getFragment();

  LinearLayoutManager getLayoutManager();

  boolean isInForeground();

  /**
   * Implemented by the page's container; a page compares getCurrentPage with its own tab index to
   * decide if it is loaded.
   */
  interface PageHost extends ActivityProvider {
    void setMediaInfo(BaseAd baseAd);

    HeaderVisibility getSheetController();

    Fragment getHostFragment();

    int getCurrentPage();

    boolean hasItems();
  }
}
