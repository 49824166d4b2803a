/*
 * Drives the home feed: it connects a RecyclerView grid, a pull-to-refresh layout, a header state
 * holder and a StateView, and turns card clicks, refresh and retry into calls on adapter. The
 * constructor attaches scroll, touch, fling and refresh listeners and themes the views last. Touch
 * drags and fast flings show or hide the presenter's tabs, while scrolling reports offsets to the
 * presenter when the host's last visible position equals its item count. The host, reached through
 * getFeedHost, supplies counts, loading state and the presenter; the scroll listener's vertical
 * total is shared by getLoadedCount, the StateView callback and scrollToPosition.
 */
package com.welrabex.videoderbeta.fragments.home.feed.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ads.utils.feed2.BaseFeedAdLayout;
import com.welrabex.videoderbeta.analytics.EventTracker;
import com.welrabex.videoderbeta.appinit.config.SiteConfig;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.fragments.home.feed.presenter.FeedPresenter;
import com.welrabex.videoderbeta.fragments.home.feed.view.adapter.FeedAdapter;
import com.welrabex.videoderbeta.fragments.home.feed.view.adapter.FeedItemSpacer;
import com.welrabex.videoderbeta.fragments.home.feed.view.adapter.FeedSpanSizeLookup;
import com.welrabex.videoderbeta.fragments.home.feed.cards.ChannelsViewHolder;
import com.welrabex.videoderbeta.fragments.home.feed.cards.FeedSectionViewHolder;
import com.welrabex.videoderbeta.fragments.home.feed.cards.SitesWidgetViewHolder;
import com.welrabex.videoderbeta.fragments.home.feed.viewholders.MediaListViewHolder;
import com.welrabex.videoderbeta.fragments.home.feed.viewholders.MediaViewHolder;
import com.welrabex.videoderbeta.fragments.home.feed.viewholders.UploaderViewHolder;
import com.welrabex.videoderbeta.fragments.home.feed.subscriptionstrip.holder.SubscriptionChannelViewHolder;
import com.welrabex.videoderbeta.fragments.uploader.page.viewholder.UploaderMediaViewHolder;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.mvp.view.adapter.BaseFeedItemSpacer;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;
import com.welrabex.videoderbeta.ui.animation.ErrorViewHolder;
import com.welrabex.videoderbeta.ui.customviews.StateView;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.norderia.ads.fetch.core.model.ad.BaseAd;
import com.evrolix.simpletutorialtooltip.Tooltip;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.EdgeGlowUtil;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.MediaWithOptionsWrapper;

public class FeedViewImpl extends BaseFeedAdLayout<FeedAdapter, FeedPresenter, BaseFeedItemSpacer, FeedAdapter> implements FeedView<FeedAdapter> {
    /**
     * Pull-to-refresh container; it starts enabled only if the presenter reports the toolbar
     * shown, and setRefreshEnabled changes it later.
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds the header's loading, error and message states; showLoading, showError, hideLoading
     * and setHeader each act through it.
     */
    private ErrorViewHolder feedHeader;
    private StateView stateView;

    /**
     * Order matters: refreshLayout and stateView must be found before their listeners are set,
     * gestureDetector must exist before the touch listener can use it, and applyTheme runs last
     * because it colors refreshLayout.
     */
    public FeedViewImpl(FeedPresenter itemListener, View view, @NonNull FeedState activityProvider) {
        super(view, itemListener, activityProvider);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_to_refresh);
        // Icon and offset updates for the presenter come from this listener, built by
        // createScrollListener.
        recyclerView.addOnScrollListener(createScrollListener());

        feedHeader = new ErrorViewHolder(view);
        stateView = (StateView) view.findViewById(R.id.state_view);
        stateView.setCallback(createStateViewCallback());

        // The device's maximum fling speed becomes the divisor in FlingListener, so flings are
        // judged as a percentage of it rather than in raw pixels per second.
        maxFlingVelocity = ViewConfiguration.get(view.getContext()).getScaledMaximumFlingVelocity();
        gestureDetector = new GestureDetector(view.getContext(), new FlingListener());
        recyclerView.setOnTouchListener(new TouchListener());

        refreshLayout.setOnRefreshListener(refreshListener);
        // Read once here; later toolbar changes reach the layout only through setRefreshEnabled.
        refreshLayout.setEnabled(activityProvider.getFeedPresenter().isToolbarShown());

        applyTheme();
    }

    /**
     * Adapter and spacer creation go to createAdapter and createSpacer, which return the
     * feed-specific types.
     */
    @Override
    protected FeedAdapter createViewAdapter() {
        return createAdapter();
    }

    @Override
    protected BaseFeedItemSpacer createItemSpacer() {
        return createSpacer();
    }

    /**
     * Casts activityProvider to FeedState, relying on it holding the FeedState given to the
     * constructor; the scroll, touch, fling, ad and loading code reach the host through here.
     */
    public FeedState getFeedHost() {
        return (FeedState)activityProvider;
    }

    private int maxFlingVelocity;
    private GestureDetector gestureDetector;

    @Override
    protected int getColumnCount() {
        return VideoderUtils.getGridColumnCount(getContext());
    }
    /**
     * The spacer and the span lookup both receive columnCount and the same inner adapter, so item
     * spacing and span sizes are computed against one grid width.
     */
    protected FeedItemSpacer createSpacer() {
        return new FeedItemSpacer(getContext(), columnCount, adapter.getAdapter());
    }

    @Override
    protected GridLayoutManager.SpanSizeLookup createSpanSizeLookup() {
        return new FeedSpanSizeLookup(recyclerView, adapter.getAdapter(), columnCount);
    }
    /**
     * Builds the feed adapter from the inner adapter, the spacer, the layout manager and one
     * listener from each factory below; the anonymous subclass sends selection checks and changes
     * back to the outer adapter field instead of handling them itself.
     */
    protected FeedAdapter createAdapter() {
        return new FeedAdapter(adapter.getAdapter(), (FeedItemSpacer)itemSpacer, layoutManager, createHeaderListener(), createUploaderListener(), createMediaListener(), createMediaActionListener(),
                createSubscriptionListener(), createVideoListener(),
                createSectionListener(), createSubscribeListener(), this) {
            @Override
            public void setSelected(int position, boolean visible) {
                FeedViewImpl.this.adapter.setSelected(position, visible);
            }

            @Override
            public boolean isSelectable(int position) {
                return FeedViewImpl.this.adapter.isSelectable(position);
            }

            @Override
            public void onSelectionStarted() {
                // A new selection gesture first clears any earlier selection on the outer adapter.
                FeedViewImpl.this.adapter.clearSelection();
            }
        };
    }


    @Override
    public void showAd(int position, BaseAd ad) {
        getFeedHost().onAdFetched(ad);
    }

    /* loading */
    @Override
    public boolean isLoaded() {
        // True when the host's item count equals adapter.getPosition(); with 20 items, position 20
        // gives true and position 19 false.
        return getFeedHost().getItemCount() == adapter.getPosition();
    }

    @Override
    public boolean canLoadMore() {
        return getFeedHost().isLoading();
    }

    @Override
    public void stopRefreshing() {
        // Only touches the layout while a refresh animation is running, so calling it when idle
        // changes nothing.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public LinearLayoutManager getLayoutManager(){
        return layoutManager;
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
        refreshLayout.setEnabled(enabled);
    }

    /* loading screen */
    @Override
    public void showLoading() {
        feedHeader.showLoading();
    }

    @Override
    public void showError() {
        feedHeader.hideProgress();
    }

    @Override
    public void hideLoading() {
        feedHeader.hideAll();
    }

    @Override
    public int getLoadedCount() {
        // Returns the scroll listener's accumulated vertical distance, the same total the
        // StateView callback exposes and scrollToPosition(0) resets.
        return scrollListener.getTotalDy();
    }

    @Override
    public void showTooltip() {
        // Runs only when the context is a MainView; the tooltip is anchored on recyclerView inside
        // the root view and kept in the tooltip field.
        if(getMainActivity() != null) {
            tooltip = getMainActivity().getTutorialTooltips().createViewAllTooltip(recyclerView, (ViewGroup) view, 0, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The click may come after the host activity is gone, so it returns before
                        // touching preferences or opening the browser.
                        if(getContext() == null || activityProvider.getActivity() == null)
                            return;

                        // Set before showBrowser runs, so it stays set even if that call throws.
                        AppPreferences.setTopSitesViewAllClicked(true);

                        getMainActivity().showBrowser(true);
                        EventTracker.trackBrowserOpened("from_view_all_sites");
                    } catch (Exception e) {

                    }
                }
            });
            tooltip.show();
        }
    }


    private class FlingListener extends GestureDetector.SimpleOnGestureListener{

        @Override
        public boolean onFling(MotionEvent e, MotionEvent e1, float velocityX, float velocityY) {
            // vertical fling speed as a percentage of the maximum; fast flings hide or show the tabs
            int toolbarOffset = (int)((100.0F * velocityY)/maxFlingVelocity);
            // Example with a maximum of 8000 px/s: velocityY -1000 gives -12, below -10, so the
            // tabs hide; +1000 gives 12 and changes nothing; +1600 gives 20, above 15, so they
            // show. Anything from -10 to 15 leaves the tabs alone, and a missing presenter skips
            // the call.
            if(toolbarOffset < -10){
                if (FeedViewImpl.this.getFeedHost().getFeedPresenter() != null) FeedViewImpl.this.getFeedHost().getFeedPresenter().setTabsShown(false);
            }else if(toolbarOffset > 15){
                if (FeedViewImpl.this.getFeedHost().getFeedPresenter() != null) FeedViewImpl.this.getFeedHost().getFeedPresenter().setTabsShown(true);
            }
            // SimpleOnGestureListener returns false here, so the fling is never reported as
            // consumed.
            return super.onFling(e, e1, velocityX, velocityY);
        }
    }


    /**
     * Treats finger movement between down and up as a drag: downward beyond the slop while the
     * view is near its top shows the tabs, upward beyond it hides them.
     */
    private class TouchListener implements View.OnTouchListener{

        /**
         * 10 dp converted to pixels once; it bounds both the drag distance and the scroll position
         * test.
         */
        private final int touchSlop = AppUtils.dpToPx(10.0F);
        /**
         * State kept across events: downY carries over from ACTION_DOWN to ACTION_UP.
         */
        float currentY, downY;
        int action;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(@Nullable View v, @NonNull MotionEvent event) {
            if(v == null) return false;
            if (!v.hasFocus()) {
                v.requestFocus();
            }
            action = event.getAction();
            currentY = event.getY();

            if (action == MotionEvent.ACTION_DOWN) {
                downY = currentY;
            } else if (action == MotionEvent.ACTION_UP) {
                // Example where 10 dp is 20 px: down at y=100 and up at y=150 gives 50, which
                // shows the tabs if getScrollY is under 20; up at y=60 gives -40 and hides them; a
                // difference within 20 either way does nothing.
                final float diffY = currentY - downY;
                if (diffY > touchSlop && v.getScrollY() < touchSlop) {
                    if (FeedViewImpl.this.getFeedHost().getFeedPresenter() != null) FeedViewImpl.this.getFeedHost().getFeedPresenter().setTabsShown(true);
                } else if (diffY < -touchSlop) {
                    if (FeedViewImpl.this.getFeedHost().getFeedPresenter() != null) FeedViewImpl.this.getFeedHost().getFeedPresenter().setTabsShown(false);
                }
                // Cleared after each up, so an up arriving without a prior down measures from y =
                // 0.
                downY = 0;
            }

            // Every event also reaches the fling detector, and returning false leaves the touch to
            // the RecyclerView so it still scrolls.
            gestureDetector.onTouchEvent(event);
            return false;
        }
    }


    @Override
    public boolean isPrefetchEnabled() {
        return true;
    }

    /**
     * The StateView's position is the scroll listener's total distance, so setPosition moves the
     * same value getLoadedCount reports.
     */
    private StateView.StateCallback createStateViewCallback() {
        return new StateView.StateCallback() {
            @Override
            public int getPosition() {
                return scrollListener.getTotalDy();
            }

            @Override
            public void setPosition(int position) {
                scrollListener.setTotalDy(position);
            }
        };
    }
    /**
     * These listener factories only translate card callbacks into adapter calls, passing on the
     * position and any view argument the callback provides.
     */
    private MediaViewHolder.MediaActionListener createMediaActionListener() {
        return new MediaViewHolder.MediaActionListener() {
            @Override
            public void onItemClick(int position) {
                adapter.onMediaItemClicked(position);
            }

            @Override
            public void onQuickDownloadClick(int position, View view) {
                adapter.quickDownloadMedia(position, view);
            }

            @Override
            public void onMoreOptionsClick(int position, View view) {
                adapter.showMediaOptions(position, view);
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
            public void onItemLongClick(int position) {
                adapter.startDragSelect(position);
            }
        };
    }

    private MediaListViewHolder.ListClickListener createMediaListener() {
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
    private UploaderViewHolder.UploaderClickListener createSubscriptionListener() {
        return new UploaderViewHolder.UploaderClickListener() {

            @Override
            public void onUploaderOptionsClick(int position, View view) {
                adapter.showUploaderOptions(position, view);
            }

            @Override
            public void onUploaderClick(int position) {
                adapter.openUploaderListAt(position);
            }
        };
    }

    private SubscriptionChannelViewHolder.ChannelClickListener createSectionListener() {
        return new SubscriptionChannelViewHolder.ChannelClickListener() {
            @Override
            public void onChannelClick(int position) {
                adapter.openSubscriptionChannel(position);
            }
        };
    }

    private ChannelsViewHolder.ChannelsListener createSubscribeListener() {
        return new ChannelsViewHolder.ChannelsListener() {
            @Override
            public void onViewAllChannels() {
                adapter.openSubscriptions();
            }
        };
    }
    /**
     * Section callbacks hand both indices, position and rowPosition, to the adapter unchanged,
     * plus the view where one is given.
     */
    private FeedSectionViewHolder.SectionListener createVideoListener() {
        return new FeedSectionViewHolder.SectionListener() {
            @Override
            public void onToggleExpand(int position, boolean visible) {
                adapter.setSectionExpanded(position, visible);
            }

            @Override
            public void onMediaItemClick(Media media, int position, int rowPosition) {
                adapter.onSectionMediaClicked(position, rowPosition);
            }

            @Override
            public void onMediaQuickDownload(Media media, View v, int position, int rowPosition) {
                adapter.quickDownloadSectionMedia(position, rowPosition, v);
            }

            @Override
            public void onMediaOptionsClick(MediaWithOptionsWrapper mediaWithOptions, View v, int position, int rowPosition) {
                adapter.showSectionMediaOptions(position, rowPosition, v);
            }

            @Override
            public void onMediaLongClick(Media media, int position, int rowPosition) {
                adapter.toggleSectionMedia(position, rowPosition);
            }

            @Override
            public void onMediaSelectedIndicatorClick(Media media, int position, int rowPosition) {
                adapter.downloadSectionMedia(position, rowPosition);
            }

            @Override
            public void onMediaPreviewClick(Media media, int position, int rowPosition) {
                adapter.queueSectionMedia(position, rowPosition);
            }

            @Override
            public void onSectionItemTap(int position, int rowPosition) {
                adapter.openSectionMediaList(position, rowPosition);
            }

            @Override
            public void onSectionItemTapView(int position, int rowPosition, View v) {
                adapter.showSectionMediaListMenu(position, rowPosition, v);
            }

            @Override
            public void onItemMenu(int position, int rowPosition) {
                adapter.openSectionUploader(position, rowPosition);
            }

            @Override
            public void onItemMenuView(int position, int rowPosition, View v) {
                adapter.showSectionUploaderMenu(position, rowPosition, v);
            }

            @Override
            public void onViewAll(int position) {
                adapter.openSectionLink(position);
            }
        };
    }
    /**
     * Site widget callbacks; onSiteClick is the only callback in this class that forwards a model
     * object instead of a position.
     */
    private SitesWidgetViewHolder.SitesListener createHeaderListener() {
        return new SitesWidgetViewHolder.SitesListener() {
            @Override
            public void onSiteClick(SiteConfig siteConfig) {
                adapter.openSite(siteConfig);
            }

            @Override
            public void onViewAll() {
                adapter.showAllSites();
            }

            @Override
            public void onDismiss() {
                adapter.dismissNewSites();
            }

            @Override
            public void onManageSites() {
                adapter.showManageSites();
            }
        };
    }

    private UploaderMediaViewHolder.PageItemClickListener createUploaderListener() {
        return new UploaderMediaViewHolder.PageItemClickListener() {
            @Override
            public void onDownloadClick(int position, View view) {
                adapter.showMediaOptionsAt(position, view);
            }

            @Override
            public void onLinkClick(int position) {
                adapter.onMediaDetailRequested(position);
            }

            @Override
            public void onItemClick(int position, View view) {
                adapter.quickDownloadMediaAt(position, view);
            }

            @Override
            public void onPreviewClick(int position) {
                adapter.toggleMediaAt(position);
            }

            @Override
            public void onMoreClick(int position) {
                adapter.downloadMediaAt(position);
            }

            @Override
            public void onThumbnailClick(int position) {
                adapter.openUploaderAt(position);
            }

            @Override
            public void onOverflowClick(int position) {
                adapter.startDragSelectAt(position);
            }
        };
    }

    /**
     * Both callbacks act only when the host's last visible position equals its item count:
     * onScrolled refreshes the presenter's icons on each scroll step, and onScrollStateChanged
     * reports the offset once scrolling settles to idle. Each passes whether the last visible
     * position is 0 and the current getLoadedCount().
     */
    private RecyclerView.OnScrollListener createScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if(getFeedHost().getLastVisiblePosition() == getFeedHost().getItemCount()) {
                    getFeedHost().getFeedPresenter().updateIcons(getFeedHost().getLastVisiblePosition() == 0, getLoadedCount());
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if(getFeedHost().getLastVisiblePosition() == getFeedHost().getItemCount()
                        && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    getFeedHost().getFeedPresenter().onVerticalOffset(getFeedHost().getLastVisiblePosition() == 0, getLoadedCount());
                }
            }
        };
    }

    @Override
    public void setHeader(String hightlight, String message, boolean showRetry, int imageRes, boolean showTitle,
                          String buttonTitle, boolean showAction) {
        // showTitle decides whether retryListener is attached and showAction whether
        // subscriptionsListener is; a false flag passes null in that slot instead.
        feedHeader.showState(showRetry, hightlight, message, imageRes,
                showTitle ? retryListener : null,
                showAction ? subscriptionsListener : null);
        // A null buttonTitle falls back to the retry string resource.
        feedHeader.setRetryText(buttonTitle == null ? getContext().getString(R.string.retry) : buttonTitle);
    }



    /**
     * Attached by setHeader when showTitle is true; like refreshListener, it is assigned before
     * the constructor body runs.
     */
    private View.OnClickListener retryListener = (v) -> {
        adapter.reload();
    };


    /**
     * Attached by setHeader when showAction is true.
     */
    private View.OnClickListener subscriptionsListener = (v) -> {
        adapter.reportTabError();
    };
    private View.OnClickListener errorRetryListener = (v) -> {
        adapter.reload();
    };

    /**
     * A pull-to-refresh gesture calls the ItemListener's refresh. The constructor reads this
     * field, which works only because field initializers run before the constructor body.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            adapter.refresh();
        }
    };

    @Override
    public void scrollToPosition(int position, boolean smooth) {
        // Smooth scrolling animates while a plain scroll jumps; either way a target of 0 also
        // zeroes the scroll total at once and sends fresh icon state to the presenter, so
        // getLoadedCount reads 0 immediately after the call.
        if(smooth) {
            recyclerView.smoothScrollToPosition(position);
        } else {
            recyclerView.scrollToPosition(position);
        }

        if(position == 0) {
            scrollListener.setTotalDy(0);
            getFeedHost().getFeedPresenter().updateIcons(getFeedHost().getLastVisiblePosition() == 0, getLoadedCount());
        }
    }



    @Override
    public Context getContext() {
        // Null when there is no provider; getMainActivity, applyTheme, setHeader and the spacer
        // all read the context through here.
        return activityProvider != null ? activityProvider.getActivity() : null;
    }

    private MainView getMainActivity() {
        // Yields the context only when it implements MainView, otherwise null, which showTooltip
        // checks before use.
        return (getContext() != null && getContext() instanceof MainView) ? (MainView) getContext() : null;
    }

    private Tooltip tooltip;

    private void applyTheme() {
        // The recycler color and the spinner color both branch on the same ThemeStore.isDark check, so they
        // change together.
        EdgeGlowUtil.setEdgeGlowColor(recyclerView,
                ThemeStore.isDark(getContext())
                        ? ThemeStore.accentColor(getContext())
                        : ThemeStore.primaryColor(getContext()));

        // The spinner's circle takes the theme's elevation-4 background attribute, independent of
        // the dark check.
        refreshLayout.setProgressBackgroundColorSchemeColor(
                ATHUtil.resolveColor(getContext(), R.attr.colorBackgroundElevation4)
        );
        refreshLayout.setColorSchemeColors(
                ThemeStore.isDark(getContext())
                        ? Color.WHITE
                        : ThemeStore.accentColor(getContext()));
    }
}
