/*
 * Builds and runs the mini detail bottom sheet around a RecyclerView whose MediaDetailMiniAdapter
 * wraps the presenter's adapter. The constructor looks up every view, wires the adapter, scroll
 * listener, sheet callback and the first layout listener. Clicks from rows, errors and ads are
 * relayed to the presenter through listener fields. Any adapter change schedules a delayed
 * re-measure. The next layout then animates the sheet upward by however much it grew. Collapsing
 * the sheet tells the Callback to dismiss.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_mini.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.kabouzeid.appthemehelper.util.EdgeGlowUtil;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.media_detail.MediaDetailSpacer;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.holders.DownloadLinksSectionViewHolder;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.holders.ErrorViewHolder;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_mini.presenter.MediaDetailMiniPresenter;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_mini.adapter2.MediaDetailMiniAdapter;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_mini.adapter.viewholder.MediaDetailMiniViewHolder;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;
import com.welrabex.videoderbeta.taskmanager.model.download.IEInfo;
import com.welrabex.videoderbeta.ui.animation.ConsumeTouchListener;
import com.welrabex.videoderbeta.utils.ThemeSettings;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.norderia.ads.AdShowHelper;
import com.norderia.ads.feed.holder.FeedViewHolder;
import com.norderia.ads.fetch.core.model.ad.BaseAd;
import com.norderia.ads.fetch.core.model.ad.banner.BannerAd;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.model.Media;

public class MiniDetailViewImpl implements MiniDetailView {
    private MediaDetailMiniPresenter presenter;
    private View rootView;
    private LinearLayoutManager layoutManager;

    private RecyclerView recyclerView;
    private MediaDetailMiniAdapter adapter;
    // re-measure the sheet shortly after the adapter content changes
    private RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            scheduleSheetCheck();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            scheduleSheetCheck();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            scheduleSheetCheck();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            scheduleSheetCheck();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            scheduleSheetCheck();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            scheduleSheetCheck();
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // getContext returns the host activity, which can be null. The shadow is only updated
            // while a host is present.
            if (getContext() != null) {
                updateHeaderShadow();
            }
            super.onScrolled(recyclerView, dx, dy);
        }
    };
    private MiniDetailView.Callback callback;
    private View topDetailView;

    /**
     * A posted runnable cannot be pulled back here, so a flag is used instead. Once cancelled, it
     * still runs but skips the measurement.
     */
    private class CancellableRunnable implements Runnable {
        private boolean cancelled = false;

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            if (!cancelled) {
                measurePeekHeight();
            }
        }
    }

    private CancellableRunnable pendingRunnable;

    /**
     * Debounces bursts of adapter changes. Each call cancels the pending runnable and posts a new
     * one 300 ms later, so only the last change in a burst measures. Errors are printed and
     * swallowed.
     */
    private void scheduleSheetCheck() {
        try {
            if (pendingRunnable != null) {
                pendingRunnable.cancel();
            }
            pendingRunnable = new CancellableRunnable();
            rootView.postDelayed(pendingRunnable, 300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void measurePeekHeight() {
        // Records the current height as the baseline for the next layout pass. Removing the
        // listener before adding it keeps a single registration when measurements overlap.
        peekHeight = bottomSheet.getMeasuredHeight();
        VideoderUtils.removeGlobalLayoutListenerCompat(bottomSheet, bottomSheetLayoutListener);
        bottomSheet.getViewTreeObserver().addOnGlobalLayoutListener(bottomSheetLayoutListener);
    }

    /**
     * Sheet height at the last measurement. bottomSheetLayoutListener compares new layouts against
     * it.
     */
    private int peekHeight;
    private ViewGroup headerContainer;
    private View dimBackground;
    private View headerShadow;
    private View bottomSheet;
    private BottomSheetBehavior sheetBehavior;
    private View sheetElseShadow;
    private ViewGroup adContainer;
    private ThemeSettings contextHelper;
    private int paddingPx;
    private Handler mainHandler;

    public MiniDetailViewImpl(View rootView,
                              MediaDetailMiniPresenter presenter,
                              MiniDetailView.Callback callback) {
        this.rootView = rootView;
        this.presenter = presenter;
        this.callback = callback;
        // A 10 dp overlap used by onSlide when sizing the dim background.
        paddingPx = AppUtils.dpToPx(10F);
        contextHelper = new ThemeSettings(rootView.getContext());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        headerContainer = (ViewGroup) rootView.findViewById(R.id.header_house);
        dimBackground = rootView.findViewById(R.id.dim_background);
        // The dim background starts fully transparent, matching a slide offset of 0.
        dimBackground.setAlpha(0);
        adContainer = (ViewGroup) rootView.findViewById(R.id.ad_container);
        headerShadow = rootView.findViewById(R.id.header_shadow);
        bottomSheet = rootView.findViewById(R.id.bottom_sheet);
        layoutManager = new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The listener fields are already set when this runs, because Java field initializers run
        // before the constructor body.
        adapter = new MediaDetailMiniAdapter(
                presenter.getAdapter(),
                layoutManager, new MediaDetailSpacer(rootView.getContext(), LinearLayoutManager.VERTICAL),
                this.detailListener, this.linkListener, this.adCallback);
        adapter.registerAdapterDataObserver(adapterDataObserver);
        recyclerView.setAdapter(adapter);

        dimBackground.setOnTouchListener(new ConsumeTouchListener());
        sheetElseShadow = rootView.findViewById(R.id.sheet_else_shadow);
        sheetBehavior = BottomSheetBehavior.from(bottomSheet);
        sheetBehavior.setBottomSheetCallback(sheetCallback);
        // Waits for the first layout so the sheet has a measured height before it records the
        // baseline and expands.
        bottomSheet.getViewTreeObserver().addOnGlobalLayoutListener(initialHeightListener);
        bottomSheet.setOnTouchListener(new ConsumeTouchListener());
        mainHandler = new Handler(android.os.Looper.getMainLooper());
        applyRecyclerTheme();
    }

    private void applyRecyclerTheme() {
        EdgeGlowUtil.setEdgeGlowColor(recyclerView);
    }

    private void updateHeaderShadow() {
        // The shadow is hidden when the list is empty or its first row is fully visible, and shown
        // otherwise. Visibility is only set when it would actually change.
        if (adapter.getItemCount() == 0 || layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
            if (headerShadow.getVisibility() == View.VISIBLE) headerShadow.setVisibility(View.GONE);
        } else {
            if (headerShadow.getVisibility() == View.GONE) headerShadow.setVisibility(View.VISIBLE);
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener bottomSheetLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int bottomSheetHeight = bottomSheet.getMeasuredHeight();
            // Acts only when the sheet has grown past the baseline. While expanded, it shifts the
            // sheet down by the growth and animates back to 0. Example: baseline 400 and new
            // height 600 give a translationY of 200, which eases to 0 over 400 ms after a 20 ms
            // delay. If the sheet did not grow, the listener stays registered for later layouts.
            if (peekHeight > 0 && peekHeight < bottomSheetHeight) {
                if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.setTranslationY(bottomSheetHeight - peekHeight);
                    bottomSheet.animate().cancel();
                    bottomSheet.animate()
                            .translationY(0)
                            .setStartDelay(20)
                            .setDuration(400)
                            .setInterpolator(new FastOutSlowInInterpolator());
                }
                VideoderUtils.removeGlobalLayoutListenerCompat(bottomSheet, this);
            }
        }
    };

    private BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Reaching the collapsed state is treated as a dismissal.
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                callback.onDismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            dimBackground.setAlpha(slideOffset);
            // The dim area covers the root minus the visible part of the sheet, plus the padding.
            // Example: root 1000, sheet 600, offset 0.5 and padding 10 give 1000 - (300 - 10) =
            // 710.
            dimBackground.getLayoutParams().height = rootView.getMeasuredHeight() - ((int) (bottomSheet.getMeasuredHeight() * slideOffset) - paddingPx);
            dimBackground.setLayoutParams(dimBackground.getLayoutParams());
            // A full slide sets the expanded state explicitly.
            if (slideOffset == 1F) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener initialHeightListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Runs once. It stores the first measured height as the baseline, expands the sheet,
            // then unregisters itself.
            peekHeight = bottomSheet.getMeasuredHeight();
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            VideoderUtils.removeGlobalLayoutListenerCompat(bottomSheet, this);
        }
    };

    /**
     * Relays choices made in download link sections to the presenter, passing the section key and
     * indices through unchanged.
     */
    private DownloadLinksSectionViewHolder.DownloadLinksSectionListener detailListener = new DownloadLinksSectionViewHolder.DownloadLinksSectionListener() {
        @Override
        public void onOptionChosen(int k, int sectionIndex, int position) {
            presenter.startDownload(k, sectionIndex, position);
        }

        @Override
        public void onSubtitleClick() {
            presenter.showSubtitleOptions();
        }

        @Override
        public void onSelectionChanged(int k, int sectionIndex) {
            presenter.setSelectedIndex(k, sectionIndex);
        }
    };

    /**
     * Relays the error row's retry, action and report buttons to the presenter. The id argument is
     * not passed on.
     */
    private ErrorViewHolder.ErrorListener linkListener = new ErrorViewHolder.ErrorListener() {
        @Override
        public void onRetryClick(int id) {
            presenter.refreshTasks();
        }

        @Override
        public void onActionClick(int id) {
            presenter.handlePlaybackError();
        }

        @Override
        public void onReportClick(int id) {
            presenter.sendErrorReport();
        }
    };

    /**
     * Used by the header view holder that showMediaTopDetail builds.
     */
    private MediaDetailMiniViewHolder.ViewHolderListener sectionListener = new MediaDetailMiniViewHolder.ViewHolderListener() {
        @Override
        public void onShareClicked() {
            presenter.openShare();
        }

        @Override
        public void onPlayClicked() {
            presenter.showMediaDetail();
        }
    };

    /**
     * Lets ad view holders, inside the list and in showAd, read settings from the presenter and
     * report back to it. Layout views are found through the ad_container id.
     */
    private FeedViewHolder.FeedViewHolderHost adCallback = new FeedViewHolder.FeedViewHolderHost() {
        @Override
        public int getViewType() {
            return presenter.getSlotType();
        }

        @Override
        public void setTextAt(int position, String text) {
            presenter.showMessage(position, text);
        }

        @Override
        public void setAdAt(int position, BaseAd ad) {
            presenter.markAdShown(ad, position);
        }

        @Override
        public int getAdPositionAt(int id) {
            return presenter.getAdInterval(id);
        }

        @Override
        public void onAdRemoved(int position) {
            presenter.clearSelection(position);
        }

        @Override
        public int getContainerId() {
            return R.id.ad_container;
        }
    };

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean isSheetCollapsed() {
        return sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED;
    }

    @Override
    public void runOnUiThread(Runnable runnable) {
        // Runs inline when already on the main thread, otherwise posts to the main looper. The
        // runnable may therefore run before or after this call returns.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    @Override
    public void postDelayed(Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }

    @Override
    public Context getContext() {
        return callback.getHostActivity();
    }

    @Override
    public SpacedFeedAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void showMediaTopDetail(Media media, IEInfo ieInfo) {
        // The header is cleared on every call. Null media or a blank or invalid title leaves it
        // empty.
        headerContainer.removeAllViews();
        if (media != null && !AppUtils.StringUtils.isBlankOrInvalid(media.getTitle())) {
            MediaDetailMiniViewHolder viewHolder = new MediaDetailMiniViewHolder(
                    LayoutInflater
                            .from(headerContainer.getContext())
                            .inflate(R.layout.item_media_detail_mini_detail_top, headerContainer, false),
                    this.sectionListener);
            headerContainer.addView(viewHolder.itemView);
            viewHolder.bind(media, ieInfo);
            // The play button is shown only when the presenter reports a playable preview.
            viewHolder.setPlayButtonState(!presenter.hasPlayablePreview() ? View.GONE : View.VISIBLE);
            topDetailView = viewHolder.itemView;
        }
    }

    @Override
    public void collapseSheet() {
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    @Override
    public void onCloseRequested() {
        callback.isAttached();
    }

    @Override
    public void showAd(BaseAd ad) {
        // The ad must be a BannerAd. Any other subtype throws ClassCastException at this cast. The
        // inflated ad view is parented to adContainer through AdShowHelper.
        AdShowHelper.attachToGroup(new FeedViewHolder(LayoutInflater.from(rootView.getContext()).inflate(R.layout.layout_ad, adContainer, false), adCallback),
                adContainer, (BannerAd) ad);
    }
}
