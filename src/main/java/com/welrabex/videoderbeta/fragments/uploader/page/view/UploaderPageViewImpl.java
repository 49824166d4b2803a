/*
 * Renders one uploader page as a grid recycler feed with ads, wiring its view holders to the
 * presenter held in the base class's adapter field. Item, list, uploader, section and share
 * callbacks all forward straight to that field, mostly by position. The base class's factory hooks
 * get a spacer, span lookup and column count from here, and createPageAdapter hands the spacer,
 * layout manager and callback sets to a new UploaderPageAdapter. Touch and fling gestures on the
 * recycler show or hide the host's tab layout through its sheet controller, while loading and
 * empty states go through an ErrorViewHolder.
 */
package com.welrabex.videoderbeta.fragments.uploader.page.view;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ads.utils.feed2.BaseFeedAdLayout;
import com.welrabex.videoderbeta.fragments.home.feed.cards.FeedSectionViewHolder;
import com.welrabex.videoderbeta.fragments.home.feed.viewholders.MediaListViewHolder;
import com.welrabex.videoderbeta.fragments.home.feed.viewholders.MediaViewHolder;
import com.welrabex.videoderbeta.fragments.home.feed.viewholders.UploaderViewHolder;
import com.welrabex.videoderbeta.fragments.uploader.page.presenter.UploaderPagePresenter;
import com.welrabex.videoderbeta.fragments.uploader.page.adapter.UploaderPageAdapter;
import com.welrabex.videoderbeta.fragments.uploader.page.adapter.UploaderPageItemDecoration;
import com.welrabex.videoderbeta.fragments.uploader.page.adapter.UploaderPageSpanSizeLookup;
import com.welrabex.videoderbeta.fragments.uploader.page.viewholder.ChannelBannerViewHolder;
import com.welrabex.videoderbeta.fragments.uploader.page.viewholder.ChannelAboutViewHolder;
import com.welrabex.videoderbeta.fragments.uploader.page.viewholder.UploaderMediaViewHolder;
import com.welrabex.videoderbeta.mvp.view.adapter.BaseFeedItemSpacer;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;
import com.welrabex.videoderbeta.ui.animation.ErrorViewHolder;
import com.welrabex.videoderbeta.utils.ThemeSettings;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.norderia.ads.fetch.core.model.ad.BaseAd;
import com.kabouzeid.appthemehelper.util.EdgeGlowUtil;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.MediaWithOptionsWrapper;

public class UploaderPageViewImpl extends BaseFeedAdLayout<UploaderPageAdapter, UploaderPagePresenter, BaseFeedItemSpacer, UploaderPageAdapter> implements UploaderPageView<UploaderPageAdapter>,
    ChannelBannerViewHolder.BannerShareListener,
    UploaderMediaViewHolder.PageItemClickListener,
    ChannelAboutViewHolder.OnShareClickListener {

  /**
   * Looks up adapter at click time, not when the listener is built; attached by showEmptyState
   * only when showRefresh is true.
   */
  private View.OnClickListener refreshClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          adapter.onRefresh();
      }
  };

  /**
   * Attached by showEmptyState only when showRetry is true; a click asks adapter to report the
   * page error.
   */
  private View.OnClickListener retryClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          adapter.reportPageError();
      }
  };

  /**
   * Fed every touch event by SwipeTouchListener so FlingListener can see fling velocities.
   */
  private GestureDetector gestureDetector;

  /**
   * Device's scaled maximum fling velocity in pixels per second; FlingListener divides by it to
   * get a percentage.
   */
  private int maxFlingVelocity;

  /**
   * Drives the loading, empty-state and hidden states built from the page's root view.
   */
  private ErrorViewHolder loadingView;

  /**
   * Delegates to createPageItemSpacer, so the base class receives an UploaderPageItemDecoration,
   * which createPageAdapter casts itemSpacer back to.
   */
  @Override protected BaseFeedItemSpacer createItemSpacer() {
        return createPageItemSpacer();
    }

  @Override protected UploaderPageAdapter createViewAdapter() {
        return createPageAdapter();
    }

  protected UploaderPageItemDecoration createPageItemSpacer() {
      return new UploaderPageItemDecoration(recyclerView, columnCount, adapter.getAdapter());
  }

  @Override
  protected GridLayoutManager.SpanSizeLookup createSpanSizeLookup() {
      // Takes the same recycler, column count and inner adapter as the item decoration, so span
      // sizes and spacing are computed from the same inputs.
      return new UploaderPageSpanSizeLookup(recyclerView, columnCount, adapter.getAdapter());
  }

  @Override
  protected int getColumnCount() {
      return VideoderUtils.getGridColumnCount(getContext());
  }

  /**
   * The anonymous subclass routes selection back to this view's adapter field: setSelected and
   * isSelectable forward unchanged, and starting a selection clears any earlier one. The
   * itemSpacer cast holds while createItemSpacer returns createPageItemSpacer's result. This view
   * is also passed in four listener slots.
   */
  protected UploaderPageAdapter createPageAdapter() {
      return new UploaderPageAdapter(adapter.getAdapter(), layoutManager, (UploaderPageItemDecoration) itemSpacer,
              this, this, createBadgeCallbacks(), createItemCallbacks(), createDownloadCallbacks(), createPlaybackCallbacks(), this, this) {
          @Override
          public void setSelected(int position, boolean isDragging) {
              UploaderPageViewImpl.this.adapter.setSelected(position, isDragging);
          }

          @Override
          public boolean isSelectable(int position) {
              return UploaderPageViewImpl.this.adapter.isSelectable(position);
          }

          @Override
          public void onSelectionStarted() {
              UploaderPageViewImpl.this.adapter.clearSelection();
          }

      };
  }

  @Override
  public boolean isLoaded() {
      // True only while the host's selected page equals this page's tab index; with the host on
      // page 2, tab index 2 gives true and tab index 1 gives false.
      return getPageHost().getCurrentPage() == adapter.getTabIndex();
  }

  /**
   * Order matters here: the fling velocity is read before FlingListener can use it, and
   * gestureDetector is built before SwipeTouchListener is attached, since every touch is forwarded
   * to it.
   */
  public UploaderPageViewImpl(UploaderPagePresenter delegate, View itemView, PageHost sheetHost) {
      super(itemView, delegate, sheetHost);
      loadingView = new ErrorViewHolder(itemView);
      maxFlingVelocity = ViewConfiguration.get(itemView.getContext()).getScaledMaximumFlingVelocity();
      gestureDetector = new GestureDetector(itemView.getContext(), new FlingListener());
      recyclerView.setOnTouchListener(new SwipeTouchListener());
      // Tints the recycler's overscroll glow from the theme settings held in feedItemLoader.
      applyColors(feedItemLoader);
  }

  private void applyColors(ThemeSettings settings) {
      // Dark themes glow in the accent color, light themes in the primary color.
      EdgeGlowUtil.setEdgeGlowColor(recyclerView,
              settings.isDark ? settings.accentColor : settings.primaryColor);
  }

  @Override
  public void showProgress() {
      loadingView.showLoading();
  }

  @Override
  public void hideProgress() {
      loadingView.hideAll();
  }

  @Override
  public void showEmptyState(String msg, String errorCause, boolean showImage, int imageRes, boolean showRefresh, String retryText, boolean showRetry) {
      // The refresh and retry buttons get a listener only when their flag is set; otherwise null
      // is passed.
      loadingView.showState(showImage, msg, errorCause, imageRes,
              showRefresh ? refreshClickListener : null,
              showRetry ? retryClickListener : null);
      // A null retryText falls back to R.string.retry; any non-null value is shown as given.
      loadingView.setRetryText(retryText == null ? getContext().getString(R.string.retry) : retryText);
  }

  /**
   * Each page item handler forwards its position, and a view where one is given, to a single
   * adapter action with no checks here, so position validity is left to adapter.
   */
  @Override
  public void onItemClick(int position, View view) {
      adapter.quickDownloadMediaAt(position, view);
  }

  @Override
  public void onLinkClick(int position) {
      adapter.onMediaDetailRequested(position);
  }

  @Override
  public void onThumbnailClick(int position) {
      adapter.openUploaderAt(position);
  }

  @Override
  public void onPreviewClick(int position) {
      adapter.toggleMediaAt(position);
  }

  @Override
  public void onDownloadClick(int position, View itemView) {
      adapter.showMediaOptionsAt(position, itemView);
  }

  @Override public void onMoreClick(int position) {
      adapter.downloadMediaAt(position);
  }

  @Override public void onOverflowClick(int position) {
      adapter.startDragSelectAt(position);
  }

  @Override
  public void onShareClick(View clickedView) {
      adapter.shareUploader(clickedView);
  }

  /**
   * Returns the host's fragment, not one owned by this page.
   */
  @Override
  public Fragment getFragment() {
      return getPageHost().getHostFragment();
  }

  @Override
  public void scrollToPosition(int position, boolean smooth) {
      // smooth chooses between the two recycler calls.
      if (smooth) {
          recyclerView.smoothScrollToPosition(position);
      } else {
          recyclerView.scrollToPosition(position);
      }
      // Position 0 also resets the scroll listener with 0.
      if (position == 0) {
          scrollListener.setTotalDy(0);
      }
  }


  /**
   * Each callback factory returns a new stateless listener that forwards by position to adapter;
   * the view holders call these, not this class's own handlers.
   */
  private MediaViewHolder.MediaActionListener createItemCallbacks() {
      return new MediaViewHolder.MediaActionListener() {
          @Override
          public void onItemLongClick(int position) {
            adapter.startDragSelect(position);
          }


          @Override
          public void onQuickDownloadClick(int position, View sharedView) {
            adapter.quickDownloadMedia(position, sharedView);
          }

          @Override
          public void onMoreOptionsClick(int position, View sharedView) {
            adapter.showMediaOptions(position, sharedView);
          }

          @Override
          public void onSelectedIndicatorClick(int position) {
            adapter.onMediaDownloadClicked(position);
          }

          @Override
          public void onPreviewClick(int position) {
            adapter.togglePreview(position);
          }

          @Override
          public void onItemClick(int position) {
              adapter.onMediaItemClicked(position);
          }
      };
  }

  private MediaListViewHolder.ListClickListener createBadgeCallbacks() {
      return new MediaListViewHolder.ListClickListener() {
          @Override
          public void onMediaListClick(int position) {
              adapter.openMediaListAt(position);
          }


          @Override
          public void onMediaListOptionsClick(int position, View view) {
              adapter.showMediaListOptions(position, view);
          }

      };
  }

  private UploaderViewHolder.UploaderClickListener createDownloadCallbacks() {
      return new UploaderViewHolder.UploaderClickListener() {
          @Override
          public void onUploaderClick(int position) {
              adapter.openUploaderListAt(position);
          }

          @Override
          public void onUploaderOptionsClick(int position, View view) {
              adapter.showUploaderOptions(position, view);
          }

      };
  }

  /**
   * Section callbacks drop the Media and wrapper objects they receive and pass only section and
   * index, so adapter must resolve the item from those numbers; parent and pageIndex are forwarded
   * the same way.
   */
  private FeedSectionViewHolder.SectionListener createPlaybackCallbacks() {
      return new FeedSectionViewHolder.SectionListener() {
          @Override
          public void onToggleExpand(int position, boolean expanded) {
              adapter.setSectionExpanded(position, expanded);
          }

          @Override
          public void onMediaItemClick(Media media, int section, int index) {
              adapter.onSectionMediaClicked(section, index);
          }

          @Override
          public void onMediaQuickDownload(Media media, View sharedView, int section, int index) {
              adapter.quickDownloadSectionMedia(section, index, sharedView);
          }

          @Override
          public void onMediaOptionsClick(MediaWithOptionsWrapper currentMediaWrapper, View sharedView, int section, int index) {
              adapter.showSectionMediaOptions(section, index, sharedView);
          }

          @Override
          public void onMediaLongClick(Media media, int section, int index) {
              adapter.queueSectionMedia(section, index);
          }

          @Override
          public void onMediaPreviewClick(Media media, int section, int index) {
              adapter.toggleSectionMedia(section, index);
          }


          @Override
          public void onMediaSelectedIndicatorClick(Media media, int section, int index) {
            adapter.downloadSectionMedia(section, index);
          }

          @Override
          public void onSectionItemTap(int parent, int index) {
            adapter.openSectionMediaList(parent, index);
          }

          @Override
          public void onSectionItemTapView(int parent, int index, View sharedView) {
            adapter.showSectionMediaListMenu(parent, index, sharedView);
          }

          @Override
          public void onItemMenu(int parent, int index) {
            adapter.openSectionUploader(parent, index);
          }

          @Override
          public void onItemMenuView(int parent, int index, View sharedView) {
            adapter.showSectionUploaderMenu(parent, index, sharedView);
          }

          @Override
          public void onViewAll(int pageIndex) {
            adapter.openSectionLink(pageIndex);
          }
      };
  }

  @Override
  public LinearLayoutManager getLayoutManager() {
      return layoutManager;
  }

  @Override
  public boolean isInForeground() {
      // Here foreground means the host reports it has items; the page's own state is not
      // consulted.
      return getPageHost().hasItems();
  }

  private PageHost getPageHost() {
      // Casts activityProvider to PageHost; a provider of any other type throws ClassCastException
      // on first use.
      return (PageHost) activityProvider;
  }

  @Override
  public void showAd(int position, BaseAd baseAd) {
      // position is ignored; the ad is handed to the host as media info.
      getPageHost().setMediaInfo(baseAd);
  }

  @Override
  public boolean isPrefetchEnabled() {
      // Always true, so prefetching is on for every uploader page.
      return true;
  }


  // Shows or hides the tab layout depending on the vertical fling direction.
  private class FlingListener extends GestureDetector.SimpleOnGestureListener {
      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velX, float velY) {
          // vertical velocity as a percentage of the maximum fling velocity
          int perc = (int) (velY * 100 / maxFlingVelocity);
          // The thresholds are asymmetric: an upward fling past 10% of max velocity hides the tab
          // layout, a downward one past 15% shows it, and anything between does nothing. With max
          // 8000 px/s, velY -1200 gives -15 and hides; velY 1000 gives 12 and changes nothing.
          if (perc < -10) {
              // The sheet controller may be null, so each use is checked first.
              if (getPageHost().getSheetController() != null) {
                  getPageHost().getSheetController().setTabLayoutShown(false);
              }
          } else if (perc > 15) {
              if (getPageHost().getSheetController() != null) {
                  getPageHost().getSheetController().setTabLayoutShown(true);
              }
          }

          // Returns the superclass result, so the fling is not marked consumed here.
          return super.onFling(e1, e2, velX, velY);
      }
  }

  // Shows or hides the tab layout when a vertical swipe ends, and forwards events to the fling detector.
  private class SwipeTouchListener implements View.OnTouchListener {

      /**
       * 10 dp converted to pixels; at density 3 this is 30 px.
       */
      private final int touchSlop = AppUtils.dpToPx(10.0F);
      /**
       * Y at ACTION_DOWN, reset to 0 after ACTION_UP.
       */
      float startY;
      float currentY;
      int action;

      @SuppressLint("ClickableViewAccessibility")
      @Override
      public boolean onTouch(@Nullable final View view, @NonNull MotionEvent motionEvent) {
          if (view == null) {
              return false;
          }
          // Pulls focus to the touched view on any touch.
          if (!view.hasFocus()) {
              view.requestFocus();
          }
          action = motionEvent.getAction();
          this.currentY = motionEvent.getY();
          switch (action) {
              // ACTION_DOWN records the start; moves and all other actions only update currentY.
              case MotionEvent.ACTION_DOWN:
                  startY = currentY;
                  break;
              case MotionEvent.ACTION_UP:
                  float dy = currentY - startY;
                  // A downward swipe past touchSlop shows the tab layout only while the view's
                  // scrollY is under touchSlop, and an upward one past touchSlop hides it
                  // regardless. With touchSlop 30 and start 500, lifting at 560 gives dy 60 and
                  // shows, at 460 gives -40 and hides, and at 520 gives 20 and does nothing.
                  if (dy > touchSlop && view.getScrollY() < touchSlop) {
                      if (getPageHost().getSheetController() != null) {
                          getPageHost().getSheetController().setTabLayoutShown(true);
                      }
                  } else if (dy < -touchSlop) {
                      if (getPageHost().getSheetController() != null) {
                          getPageHost().getSheetController().setTabLayoutShown(false);
                      }
                  }
                  startY = 0;
                  break;
          }
          // Every event, including those the switch ignores, also goes to the fling detector.
          gestureDetector.onTouchEvent(motionEvent);
          // Returning false leaves the event unconsumed, so the recycler still scrolls and handles
          // it normally.
          return false;
      }
  }


}
