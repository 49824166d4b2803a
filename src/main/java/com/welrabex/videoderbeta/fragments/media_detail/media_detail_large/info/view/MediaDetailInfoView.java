/*
 * Drives the large media-detail info screen: a one-column grid list backed by
 * MediaDetailLargeInfoAdapter, a secondary PlaylistSection, a scroll-to-top control and two
 * tutorial tooltips. User actions from the list's view holders reach the MediaDetailLargeView
 * presenter through anonymous listener objects; the presenter owns the data and is read back on
 * refresh. Scrolling loads more related items, dismisses the scroll bubble, may show the subtitle
 * tooltip once and reports each delta to the presenter. The constructor wires the layout manager,
 * adapter and section before any other call can work. destroy detaches scroll listeners, releases
 * the section and clears the host, after which getContext returns null.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.util.Pair;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.media_detail.MediaDetailSpacer;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.sections.MediaDetailLargeInfoAdapter;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.holders.AspectRatioViewHolder;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.holders.AutoPlayViewHolder;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.holders.DownloadLinksSectionViewHolder;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.holders.ErrorViewHolder;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.holders.MediaInfoViewHolder;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.MediaListViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.presenter.MediaDetailLargeView;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailResult;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;
import com.welrabex.videoderbeta.ui.TutorialTooltips;
import com.welrabex.videoderbeta.ui.animation.EndlessScrollListener;
import com.welrabex.videoderbeta.ui.customviews.ScrollToTopView;
import com.welrabex.videoderbeta.ui.customviews.drag_select.DragSelectRecyclerView;
import com.welrabex.videoderbeta.utils.ThemeSettings;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.crashlytics.android.Crashlytics;
import com.norderia.ads.AdShowHelper;
import com.norderia.ads.feed.holder.FeedViewHolder;
import com.norderia.ads.fetch.core.model.ad.BaseAd;
import com.norderia.ads.fetch.core.model.ad.banner.BannerAd;
import com.evrolix.simpletutorialtooltip.Tooltip;
import minelio.norderia.com.internal.AppUtils;

/**
 * Also serves as the ScrollToTopView callback, registered at the end of the constructor, so the
 * scroll-to-top control scrolls this list.
 */
public class MediaDetailInfoView implements InfoView, ScrollToTopView.ScrollToTopCallback {
    // Adapter view type of the row holding the subtitle option
    private static final int INDEX_SUBTITLE_OPTION_ROW = 3;

    private InfoView.Host host;
    private GridLayoutManager gridLayoutManager;
    private MediaDetailLargeInfoAdapter adapter;

    private DragSelectRecyclerView recyclerView;
    private ViewGroup recyclerViewParent;
    private ViewGroup rootView;
    private Handler mainHandler;
    private ScrollToTopView scrollToTopView;
    /**
     * Built from the host context and handed to PlaylistSection; used nowhere else here.
     */
    private ThemeSettings tooltipHelper;
    /**
     * Starts from the stored "subtitles_tooltip_shown" preference. Once true, showSubtitleTooltip
     * returns before building anything, so the tooltip appears at most once.
     */
    private boolean subtitleTooltipShown;
    /**
     * Total downloads read once at construction; the subtitle tooltip is offered only when this is
     * at least 1.
     */
    private int subtitleCheckLimit;
    private MediaDetailLargeView detailPresenter;
    private Rect visibleRect;
    /**
     * While this is non-null, showScrollBubble builds no new bubble; it is only force-dismissed
     * here, never cleared.
     */
    private Tooltip scrollBubbleTooltip;
    private Tooltip subtitleTooltip;
    /**
     * Second list shown over the info list; its header state drives layoutListener.
     */
    private PlaylistSection infoSection;

    /**
     * Forwards each button of the media info row to the matching presenter call, with no local
     * state.
     */
    MediaInfoViewHolder.MediaInfoActions itemActionListener = new MediaInfoViewHolder.MediaInfoActions() {
        @Override
        public void onViewMoreClicked() {
            detailPresenter.toggleLinksHidden();
        }

        @Override
        public void onLikeClicked() {
            detailPresenter.toggleLike();
        }

        @Override
        public void onDislikeClicked() {
            detailPresenter.toggleDislike();
        }

        @Override
        public void onShareClicked() {
            detailPresenter.shareMedia();
        }

        @Override
        public void onDownloadClicked() {
            detailPresenter.showDownloadLinks();
        }

        @Override
        public void onWatchLaterClicked() {
            detailPresenter.addToWatchLater();
        }

        @Override
        public void onUploaderClicked() {
            detailPresenter.openUploader();
        }
    };

    /**
     * Keeps the info list's layout in step with the playlist section's header and visibility.
     */
    private PlaylistSection.Listener layoutListener = new PlaylistSection.Listener() {
        @Override
        public void onExpandedChanged(boolean hasHeader) {

            // Uses the root itself when it is a ConstraintLayout, otherwise the child with id
            // root_view.
            ConstraintLayout constraintLayout = (ConstraintLayout) (rootView instanceof ConstraintLayout ? rootView : rootView.findViewById(R.id.root_view));
            ConstraintSet constraintSet = new ConstraintSet();
            // Cloning copies every existing constraint so that applyTo below changes only the one
            // margin.
            constraintSet.clone(constraintLayout);

            // 3 is the top side of the recycler view
            constraintSet.setMargin(R.id.recycler_view, 3, hasHeader ? AppUtils.dpToPx(54.0F) : 0);
            constraintSet.applyTo(constraintLayout);

            // The section offset is captured only once, while it is still 0. The listener waits
            // for the next layout pass so the parent's measured height is real, then removes
            // itself so later layouts don't overwrite it.
            if (infoSection.getOffset() == 0) {
                recyclerViewParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        infoSection.setOffset(recyclerViewParent.getMeasuredHeight());
                        VideoderUtils.removeGlobalLayoutListenerCompat(recyclerViewParent, this);
                    }
                });
            }
        }

        @Override
        public void onVisibilityChanged(boolean hasHeader) {
            // Showing the header hides the whole info list, and hiding it brings the list back.
            recyclerViewParent.setVisibility(hasHeader ? View.GONE : View.VISIBLE);
            // The info list starts below the section's header while the section shows.
            onExpandedChanged(hasHeader);
            // The scroll-to-top control follows the list: hidden with it, otherwise refreshed on
            // the main thread with any exception swallowed.
            if (recyclerViewParent.getVisibility() == View.GONE) {
                scrollToTopView.setVisibility(View.GONE);
            } else {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            scrollToTopView.refresh();
                        } catch (Exception e) {
                        }
                    }
                });
            }
            detailPresenter.onPlaylistSectionVisibilityChanged(hasHeader);
        }

        @Override
        public void onScrolled(int position) {
            detailPresenter.onPlaylistSectionScrolled(position);
        }
    };

    /**
     * Maps the error row's retry, action and report buttons to presenter calls, passing the
     * adapter position through.
     */
    private ErrorViewHolder.ErrorListener subtitleListener = new ErrorViewHolder.ErrorListener() {
        @Override
        public void onRetryClick(int position) {
            detailPresenter.retryDetail(position);
        }

        @Override
        public void onActionClick(int position) {
            detailPresenter.handlePlaybackError(position);
        }

        @Override
        public void onReportClick(int position) {
            detailPresenter.openInExternalAppAt(position);
        }
    };

    /**
     * Listener for the download links section: option and selection indices go straight to the
     * presenter.
     */
    private DownloadLinksSectionViewHolder.DownloadLinksSectionListener adListener = new DownloadLinksSectionViewHolder.DownloadLinksSectionListener() {
        @Override
        public void onOptionChosen(int first, int second, int third) {
            detailPresenter.startDownload(first, second, third);
        }

        @Override
        public void onSubtitleClick() {
            // Marks the tooltip done in memory and in preferences, so a user who already found the
            // subtitle option is never shown the tooltip.
            subtitleTooltipShown = true;
            AppPreferences.setTaskDone("subtitles_tooltip_shown", true);
            detailPresenter.showSubtitleOptions();
        }

        @Override
        public void onSelectionChanged(int first, int second) {
            detailPresenter.setSelectedLinkIndex(first, second);
        }
    };


    /**
     * Passes the auto-play toggle state to the presenter.
     */
    private AutoPlayViewHolder.AutoPlayListener sectionListener = new AutoPlayViewHolder.AutoPlayListener() {
        @Override
        public void onAutoPlayChanged(boolean enabled) {
            detailPresenter.setAutoPlayNext(enabled);
        }
    };

    /**
     * Handles clicks on up-next items. getRatios supplies the table returned by
     * VideoderUtils.getAdSizeTable.
     */
    private AspectRatioViewHolder.AspectRatioSource adapterListener = new AspectRatioViewHolder.AspectRatioSource() {
        @Override
        public void onItemClick(int position) {
            detailPresenter.openUpNextItem(position);
        }

        @Override
        public void onItemLongClick(int position) {
            detailPresenter.startUpNextDragSelect(position);
        }

        @Override
        public void onQuickDownloadClick(int position, View view) {
            detailPresenter.quickDownloadUpNextItem(position, view);
        }

        @Override
        public void onMoreOptionsClick(int position, View view) {
            detailPresenter.showUpNextItemMenu(position, view);
        }

        @Override
        public void onSelectedIndicatorClick(int position) {
            detailPresenter.queueUpNextItemDownload(position);
        }

        @Override
        public void onPreviewClick(int position) {
            detailPresenter.toggleUpNextItemPreview(position);
        }

        @Override
        public float[][] getRatios() {
            return VideoderUtils.getAdSizeTable();
        }
    };

    /**
     * Host for ad view holders: ad interval, slot type, messages and placement are delegated to
     * the presenter; ads are inflated into ad_container.
     */
    private FeedViewHolder.FeedViewHolderHost adFetchListener = new FeedViewHolder.FeedViewHolderHost() {
        @Override
        public int getAdPositionAt(int position) {
            return detailPresenter.getUpNextAdInterval(position);
        }

        @Override
        public int getViewType() {
            return detailPresenter.getUpNextAdSlotType();
        }

        @Override
        public void setTextAt(int position, String text) {
            detailPresenter.logUpNextAdMessage(position, text);
        }

        @Override
        public void onAdRemoved(int position) {
            detailPresenter.setOffset(position);
        }

        @Override
        public void setAdAt(int position, BaseAd ad) {
            detailPresenter.loadUpNextAd(ad, position);
        }

        @Override
        public int getContainerId() {
            return R.id.ad_container;
        }
    };
    private EndlessScrollListener scrollListener;

    /**
     * Order matters: the layout manager is set before the adapter, createScrollListener also fills
     * the scrollListener field, and the section is created after the adapter.
     */
    public MediaDetailInfoView(View rootView, MediaDetailLargeView detailPresenter, InfoView.Host host) {
        this.host = host;
        this.rootView = (ViewGroup) rootView;
        this.detailPresenter = detailPresenter;
        recyclerView = (DragSelectRecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerViewParent = (ViewGroup) rootView.findViewById(R.id.recycler_view_parent);
        scrollToTopView = (ScrollToTopView) rootView.findViewById(R.id.scroll_to_top_view);
        tooltipHelper = new ThemeSettings(getContext());
        mainHandler = new Handler(Looper.getMainLooper());
        gridLayoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(createScrollListener());
        subtitleCheckLimit = AppPreferences.getTotalDownloads();
        subtitleTooltipShown = AppPreferences.isTaskDone("subtitles_tooltip_shown");
        // Builds the adapter from the presenter's info data and the shared grid manager. The
        // anonymous subclass routes drag-select state to the presenter instead of keeping it in
        // the adapter.
        adapter = new MediaDetailLargeInfoAdapter(detailPresenter.getInfoView(), new MediaDetailSpacer(getContext(), 1), gridLayoutManager,
                itemActionListener, adListener, subtitleListener, sectionListener, adapterListener, adFetchListener) {

            @Override
            public void setSelected(int position, boolean enabled) {
                detailPresenter.setUpNextItemSelected(position, enabled);
            }

            @Override
            public boolean isSelectable(int position) {
                return detailPresenter.isUpNextItemSelectable(position);
            }

            @Override
            public void onSelectionStarted() {
                detailPresenter.clearPreferredDownloads();
            }
        };
        recyclerView.setAdapter(adapter);
        infoSection = new PlaylistSection(rootView, tooltipHelper, detailPresenter, layoutListener);
        this.scrollToTopView.setCallback(this);
    }

    /**
     * Returns null once destroy has cleared the host, so callers after destroy get no context.
     */
    public Context getContext() {
        return host == null ? null : host.getContext();
    }

    /**
     * Creates the endless-scroll listener, keeps it in scrollListener and returns the same object
     * for registration.
     */
    private RecyclerView.OnScrollListener createScrollListener() {
        scrollListener = new EndlessScrollListener() {
            // Per-listener flag so the "scrolled_media_detail_expanded" preference is written
            // once, not on every scroll event.
            private boolean expandedLogged = false;

            @Override
            public LinearLayoutManager getLayoutManager() {
                return gridLayoutManager;
            }

            @Override
            public RecyclerView.Adapter getAdapter() {
                return adapter;
            }

            @Override
            public void onLoadMore() {
                detailPresenter.loadMoreRelated();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The superclass call must come first; it maintains totalDy and triggers
                // onLoadMore, which calls loadMoreRelated.
                super.onScrolled(recyclerView, dx, dy);

                // Thresholds against totalDy: above 100 the scroll bubble is dismissed; above 150
                // the expanded-scroll task is recorded, so a totalDy of 120 dismisses the bubble
                // but logs nothing yet.
                if (totalDy > 100) {
                    dismissScrollBubble();
                }

                // Runs on every scroll event; once the tooltip has been shown the flag check makes
                // this return at once.
                showSubtitleTooltip();

                if (totalDy > 150 && !expandedLogged) {
                    AppPreferences.setTaskDone("scrolled_media_detail_expanded", true);
                    expandedLogged = true;
                }

                detailPresenter.onInfoListScrolled(dy);
                scrollToTopView.refresh();
            }
        };
        return scrollListener;
    }

    private void dismissScrollBubble() {
        if (scrollBubbleTooltip != null) {
            scrollBubbleTooltip.forceDismiss();
        }
    }

    @Override
    public void refresh() {
        // Rebinds the adapter to the presenter's current info data and refreshes the playlist
        // section.
        adapter.setAdapter(detailPresenter.getInfoView());
        infoSection.refresh();
        adapter.setAdapter(detailPresenter.getInfoView());
    }

    @Override
    public void setDragSelectActive(boolean active, int position) {
        recyclerView.setDragSelectActive(active, position);
    }

    @Override
    public SpacedFeedAdapter getFeedAdapter() {
        return adapter;
    }

    @Override
    public SpacedFeedAdapter getSecondaryFeedAdapter() {
        return infoSection.getAdapter();
    }


    @Override
    public void onPlayerDragStarted() {
        dismissScrollBubble();
    }

    @Override
    public void stopPlaylistScroll() {
        infoSection.pause();
    }


    @Override
    public void setMediaList(MediaListViewModel newItem) {
        infoSection.bind(newItem);
    }

    /**
     * Brings the subtitle option row to the top of the list.
     */
    @Override
    public void onReselected() {
        try {
            int pos = findFirstViewOfType(INDEX_SUBTITLE_OPTION_ROW);
            if (pos >= 0) {
                View v = gridLayoutManager.findViewByPosition(pos);
                if (v != null) {
                    int[] parent = new int[2];
                    int[] child = new int[2];
                    recyclerView.getLocationOnScreen(parent);
                    v.getLocationOnScreen(child);
                    // Uses the gap in screen coordinates: with the list top at y=200 and the row
                    // at y=950, this smooth-scrolls by 750 px so the row sits at the list top.
                    recyclerView.smoothScrollBy(0, child[1] - parent[1]);
                } else {
                    // The row exists in the adapter but is not laid out, so the list jumps to it
                    // with a 50 dp top offset instead of animating.
                    gridLayoutManager.scrollToPositionWithOffset(pos, AppUtils.dpToPx(50.0F));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are printed and sent to Crashlytics rather than thrown to the caller.
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onPlayerCollapsed() {
        showScrollBubble();
    }

    /**
     * Shows the scroll-hint bubble after the player collapses, only when it can help.
     */
    private void showScrollBubble() {
        MediaDetailResult result = detailPresenter.getDetailResult();
        // Despite its name, isSearch is true when the current media is live; live media gets no
        // bubble.
        boolean isSearch = result != null && result.getMedia() != null && result.getMedia().getMedia() != null && result.getMedia().getMedia().isLive();

        // All must hold: host present, not live, bubble enabled in host settings, no bubble yet,
        // non-empty tasks, a URL containing "youtube", and the list still at position 0.
        if (host != null && !isSearch && host.getHostSettings().isScrollBubbleEnabled() &&
                scrollBubbleTooltip == null && result != null && result.getTasks() != null && !result.getTasks().hasNoTasks() &&
                result.getMedia() != null && result.getMedia().getMedia() != null && result.getMedia().getMedia().getUrl().contains("youtube") &&
                gridLayoutManager.findFirstVisibleItemPosition() == 0) {
            // The bubble sits in for_scroll_bubble; clicking it runs onReselected, which scrolls
            // to the subtitle row.
            scrollBubbleTooltip = TutorialTooltips.createScrollTooltip((ViewGroup) rootView.findViewById(R.id.for_scroll_bubble), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onReselected();
                }
            });
        }
    }

    /**
     * Offers the subtitle tooltip once, anchored on the subtitle option, when subtitles other than
     * the default exist.
     */
    private void showSubtitleTooltip() {
        try {
            if (subtitleCheckLimit >= 1 && !subtitleTooltipShown) {
                MediaDetailResult result = detailPresenter.getDetailResult();
                if (result != null && result.getTasks() != null && VideoderUtils.hasNonDefaultSubtitles(result.getTasks().getSubtitles())) {
                    // Only the first six adapter positions are scanned, so a subtitle row further
                    // down never gets the tooltip.
                    for (int i = 0; i < adapter.getItemCount() && i < 6; i++) {
                        if (adapter.getItemViewType(i) == INDEX_SUBTITLE_OPTION_ROW) {
                            View v = gridLayoutManager.findViewByPosition(i);
                            if (v != null) {
                                View subtitleOption = v.findViewById(R.id.subtitle_option);
                                // The row must be laid out and its subtitle_option fully visible,
                                // otherwise scanning goes on and a later scroll event retries.
                                if (VideoderUtils.isViewFullyVisible(subtitleOption, visibleRect)) {
                                    // The tooltip dismisses itself after 10 seconds, is at most
                                    // 300 dp wide and shares the for_scroll_bubble parent with the
                                    // scroll bubble.
                                    subtitleTooltip = new Tooltip.TooltipBuilder(getContext())
                                            .setText(R.string.showcase_subtitles_download)
                                            .setAutoDismissDelay(10000L)
                                            .setBackgroundColorRes(R.color.default_day_accent_color)
                                            .setMaxTextWidth(AppUtils.dpToPx(300.0F))
                                            .setVerticalMargin(-AppUtils.dpToPx(5.0F))
                                            .setHorizontalMargin(AppUtils.dpToPx(10.0F))
                                            .setParent((ViewGroup) rootView.findViewById(R.id.for_scroll_bubble))
                                            .setAnchorView(subtitleOption)
                                            .setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Clicking removes the tooltip and clears the field,
                                                    // so isSubtitleTooltipShowing() turns false. It then
                                                    // calls showSubtitleOptions() like a direct subtitle click.
                                                    // Exceptions are ignored.
                                                    try {
                                                        if (subtitleTooltip != null) {
                                                            subtitleTooltip.removeFromParent();
                                                        }
                                                        subtitleTooltip = null;
                                                        detailPresenter.showSubtitleOptions();
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            })
                                            .build();
                                    subtitleTooltip.show();
                                    // Recorded in memory and in preferences right after showing,
                                    // and the method returns, so only one tooltip is ever built.
                                    subtitleTooltipShown = true;
                                    AppPreferences.setTaskDone("subtitles_tooltip_shown", true);
                                    return;
                                }

                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while checking or building is printed and ignored, leaving the flags as
            // they were.
            e.printStackTrace();
        }
    }

    /**
     * Linear scan over every adapter position; returns the first index whose view type equals
     * type, or -1 when none does or the adapter is empty.
     */
    private int findFirstViewOfType(int type) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == type) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void setPlaylistDragSelectActive(boolean active, int position) {
        infoSection.setDragSelectActive(active, position);
    }

    /**
     * Takes the (position, top offset) pair produced by getScrollPosition; a null pair leaves the
     * list where it is.
     */
    @Override
    public void restoreScrollPosition(Pair<Integer, Integer> position) {
        if (position != null) {
            try {
                int p = position.first;
                int off = position.second;
                gridLayoutManager.scrollToPositionWithOffset(p, off);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Saves the first visible position and its top edge, e.g. position 4 with top -120 gives (4,
     * -120).
     */
    @Override
    public Pair<Integer, Integer> getScrollPosition() {
        int swPos = gridLayoutManager.findFirstVisibleItemPosition();
        // Position 0, or -1 for an empty list, returns null, so a list at its top saves nothing
        // and restores to its default.
        if (swPos > 0) {
            View v = gridLayoutManager.findViewByPosition(swPos);
            if (v != null) {
                int topOffset = v.getTop();
                return new Pair<>(swPos, topOffset);
            }
        }
        return null;
    }

    @Override
    public void showAd(BaseAd ad) {
        // Inflates layout_ad into a FeedViewHolder driven by adFetchListener and places it over
        // the list in for_scroll_bubble, sized by the ad's minimum width. The ad must be a
        // BannerAd or the cast throws.
        AdShowHelper.placeInConstraintLayout(ad.getInfo().getMinWidth(),
                new FeedViewHolder(LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.layout_ad, recyclerViewParent, false), adFetchListener),
                (BannerAd) ad, recyclerView, R.id.for_scroll_bubble);
    }

    @Override
    public void removeAd(BaseAd ad) {
        // The playlist's held ad goes over the playlist section's own list.
        infoSection.showAd(ad);
    }

    @Override
    public int getFirstVisiblePosition() {
        return recyclerView.getScrollState();
    }

    @Override
    public int getScrollOffset() {
        return infoSection.getRecyclerView().getScrollState();
    }

    @Nullable
    @Override
    public LinearLayoutManager getLayoutManager(int position) {
        // The same grid manager is returned for every position.
        return gridLayoutManager;
    }

    @Override
    public void onScrollToTop() {
        // Jumps instantly rather than smooth-scrolling, then stopScroll cancels any fling still
        // running so the list stays at the top.
        gridLayoutManager.scrollToPosition(0);
        recyclerView.stopScroll();
    }

    /**
     * After 100 ms the list is nudged by 2 px. That scroll fires the onScrolled path (tooltip
     * check, presenter callback, scroll-to-top refresh) for the new data without user input.
     */
    @Override
    public void onDataLoaded() {
        if (recyclerView != null && mainHandler != null) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (recyclerView != null) {
                            recyclerView.scrollBy(0, 2);
                        }
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            }, 100L);
        }
    }

    /**
     * Runs r inline when already on the main looper, otherwise posts it to the main handler.
     */
    public void runOnMainThread(Runnable r) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /**
     * Only the subtitle tooltip counts as an overlay; clicking it clears the field, which makes
     * this false.
     */
    @Override
    public boolean isShowingOverlay() {
        return subtitleTooltip != null && subtitleTooltip.isShowing();
    }

    @Override
    public void destroy() {
        // Dropping the scroll listeners stops further scroll callbacks into the presenter;
        // clearing host makes getContext return null.
        recyclerView.clearOnScrollListeners();
        if (infoSection != null) {
            infoSection.release();
        }
        host = null;
    }
}
