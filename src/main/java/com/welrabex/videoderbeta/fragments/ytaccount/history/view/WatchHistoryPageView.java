/*
 * Builds the watch history screen on the feed ad layout. The constructor finds the toolbar
 * buttons, the status panel and the download badge in the root view, then applies theme colours to
 * them. Clicks handled here are passed to the inherited adapter field, whether they come from the
 * toolbar, the retry or sign-in actions, the media rows or the options row. The base layout's
 * factory hooks get the grid column count, a WatchHistorySpacer for offsets, a
 * WatchHistorySpanLookup for item widths and a WatchHistoryAdapter. That WatchHistoryAdapter sends
 * its selection calls back to the same adapter field.
 */
package com.welrabex.videoderbeta.fragments.ytaccount.history.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ads.utils.feed2.BaseFeedAdLayout;
import com.welrabex.videoderbeta.ads.utils.feed2.FeedAdView;
import com.welrabex.videoderbeta.fragments.home.feed.viewholders.MediaViewHolder;
import com.welrabex.videoderbeta.fragments.ytaccount.history.presenter.WatchHistoryPresenter;
import com.welrabex.videoderbeta.fragments.ytaccount.history.view.adapter.WatchHistoryAdapter;
import com.welrabex.videoderbeta.fragments.ytaccount.history.view.adapter.WatchHistorySpacer;
import com.welrabex.videoderbeta.fragments.ytaccount.history.view.adapter.WatchHistorySpanLookup;
import com.welrabex.videoderbeta.fragments.ytaccount.history.options.OptionsViewHolder;
import com.welrabex.videoderbeta.mvp.view.adapter.BaseFeedItemSpacer;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;
import com.welrabex.videoderbeta.ui.animation.DownloadBadgeHelper;
import com.welrabex.videoderbeta.ui.animation.ErrorViewHolder;
import com.welrabex.videoderbeta.ui.customviews.ScrollToTopView;
import com.welrabex.videoderbeta.ui.customviews.sparkbutton.SparkButton;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.EdgeGlowUtil;
import com.kabouzeid.appthemehelper.util.MaterialValueHelper;
import com.kabouzeid.appthemehelper.util.TintHelper;

import minelio.norderia.com.internal.api.yt_api.impl.serviceendpoint.processor.model.YTServiceOption;

public class WatchHistoryPageView extends BaseFeedAdLayout<WatchHistoryAdapter, WatchHistoryPresenter, BaseFeedItemSpacer, WatchHistoryAdapter> implements View.OnClickListener, HistoryView<WatchHistoryAdapter>, ScrollToTopView.ScrollToTopCallback {

    private TextView titleView;
    private ErrorViewHolder statusPanel;
    private DownloadBadgeHelper downloadBadge;

    /**
     * Given to the status panel only when showState asks for a retry action. A tap asks the
     * adapter field to reload the history.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            adapter.reloadHistory();
        }
    };

    /**
     * Given to the status panel only when showState asks for sign-in. A tap calls
     * reportHistoryError on the adapter field.
     */
    private View.OnClickListener signInClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            adapter.reportHistoryError();
        }
    };

    /**
     * Builds the list adapter from the adapter field's WatchHistoryView, the layout manager and
     * the spacer. The cast holds because createItemSpacer returns the WatchHistorySpacer made by
     * createSpacer. Each selection hook is qualified with WatchHistoryPageView.this, so the name
     * is looked up on the enclosing page's field.
     */
    protected WatchHistoryAdapter createAdapter() {
        return new WatchHistoryAdapter(adapter.getAdapter(), layoutManager, (WatchHistorySpacer) itemSpacer, createFeedListener(), createOptionsListener(), WatchHistoryPageView.this) {
            @Override
            public void setSelected(int itemIndex, boolean wait) {
                WatchHistoryPageView.this.adapter.setSelected(itemIndex, wait);
            }

            @Override
            public boolean isSelectable(int position) {
                return WatchHistoryPageView.this.adapter.isSelectable(position);
            }

            @Override
            public void onSelectionStarted() {
                // Starting a new selection first clears whatever was selected before.
                WatchHistoryPageView.this.adapter.clearSelection();
            }
        };
    }

    @Override
    protected GridLayoutManager.SpanSizeLookup createSpanSizeLookup() {
        // Uses the same column count and the same data view as the spacer.
        return new WatchHistorySpanLookup(recyclerView, columnCount, adapter.getAdapter());
    }

    @Override
    protected int getColumnCount() {
        // The count comes from the context and fills columnCount, which the spacer and the span
        // lookup both receive.
        return VideoderUtils.getGridColumnCount(getContext());
    }

    @Override
    protected BaseFeedItemSpacer createItemSpacer() {
        return createSpacer();
    }

    protected WatchHistorySpacer createSpacer() {
        return new WatchHistorySpacer(getContext(), columnCount, adapter.getAdapter());
    }

    @Override
    protected WatchHistoryAdapter createViewAdapter() {
        return createAdapter();
    }

    public WatchHistoryPageView(View rootView, WatchHistoryPresenter dataSource, FeedAdView.ActivityProvider activityProvider) {
        super(rootView, dataSource, activityProvider);
        titleView = (TextView) rootView.findViewById(R.id.title);
        statusPanel = new ErrorViewHolder(rootView);
        downloadBadge = new DownloadBadgeHelper((SparkButton) rootView.findViewById(R.id.download_badge_spark_button), (TextView) rootView.findViewById(R.id.download_badge_text_view), null);
        // All four toolbar buttons send their clicks to onClick below, which switches on the view
        // id.
        rootView.findViewById(R.id.search).setOnClickListener(this);
        rootView.findViewById(R.id.back_button).setOnClickListener(this);

        rootView.findViewById(R.id.web).setOnClickListener(this);
        rootView.findViewById(R.id.download).setOnClickListener(this);
        // titleView is assigned before this call because applyTheme sets its text colour; calling
        // applyTheme earlier would hit a null field.
        applyTheme();
    }

    /**
     * The toolbar background takes the stored primary colour. The icon and title colour follow
     * from whether that primary colour is light or dark.
     */
    private void applyTheme() {
        Context context = view.getContext();
        int primaryColor = ThemeStore.primaryColor(context);
        int accentColor = ThemeStore.accentColor(context);
        boolean isDark = !ColorUtil.isColorLight(primaryColor);
        int iconColor = MaterialValueHelper.getPrimaryTextColor(context, !isDark);

        view.findViewById(R.id.toolbar_bg).setBackgroundColor(primaryColor);

        // Each toolbar button gets a rounded pressed-state drawable and is tinted with iconColor.
        // The drawable uses a translucent light overlay on a dark toolbar and a translucent dark
        // overlay on a light one.
        for (int id : new int[]{R.id.back_button, R.id.search, R.id.download, R.id.web}) {
            ImageView imageView = (ImageView) view.findViewById(id);
            VideoderUtils.applyRoundedStateDrawable(imageView, 0, 0, isDark ? 0x33FFFFFF : 0x22000000, true);
            TintHelper.setTint(imageView, iconColor);
        }
        titleView.setTextColor(iconColor);
        // The list is tinted with the accent colour only when feedItemLoader.isDark is set,
        // otherwise with the primary colour.
        EdgeGlowUtil.setEdgeGlowColor(recyclerView, feedItemLoader.isDark ? accentColor : primaryColor);
    }

    @Override
    public void showProgress() {
        statusPanel.showLoading();
    }

    @Override
    public void hideProgress() {
        statusPanel.hideProgress();
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void showState(String title, String subTitle, boolean showImage, int resID, boolean showRetry, String retryText, boolean showSignIn) {
        // The retry and sign-in listeners are passed only when their flags are set; otherwise null
        // is passed.
        statusPanel.showState(showImage, title, subTitle, resID, showRetry ? retryClickListener : null, showSignIn ? signInClickListener : null);
        // A null retryText falls back to the retry string resource, and the label is set even when
        // showRetry is false. For example, showState(t, s, true, icon, true, null, false) shows
        // the image and a retry action labelled with that resource, with no sign-in action.
        statusPanel.setRetryText(retryText == null ? getContext().getString(R.string.retry) : retryText);
    }

    @Override
    public void onClick(View v) {
        // Any id other than the four registered in the constructor matches no case and is ignored.
        switch (v.getId()) {
            case R.id.search: adapter.openMainSearch(); break;
            case R.id.back_button: adapter.onBackClicked(); break;
            case R.id.web: adapter.openBrowser(); break;
            case R.id.download: adapter.openDownloads(); break;
        }
    }

    @Override
    public void unregisterDownloadBadge() {
        // Hands the request to the badge helper; registerDownloadBadge below is its counterpart.
        downloadBadge.unregister();
    }

    @Override
    public void registerDownloadBadge() {
        downloadBadge.register();
    }

    @Override
    public void onScrollToTop() {
        // Jumps straight to the first item, because scrollToPosition does not animate.
        layoutManager.scrollToPosition(0);
    }

    /**
     * Maps each media holder callback, keyed by adapter position, to a call on the adapter field.
     * A tap on the selected indicator downloads the item, and a long press begins drag selection.
     */
    private MediaViewHolder.MediaActionListener createFeedListener() {
        return new MediaViewHolder.MediaActionListener() {
            @Override
            public void onItemClick(int position) {
                adapter.openMediaDetail(position);
            }

            @Override
            public void onQuickDownloadClick(int position, View stateView) {
                adapter.quickDownloadItem(position, stateView);
            }

            @Override
            public void onMoreOptionsClick(int position, View maskView) {
                adapter.showItemMenu(position, maskView);
            }

            @Override
            public void onSelectedIndicatorClick(int position) {
                adapter.downloadItem(position);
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

    /**
     * Sends the chosen service option, together with the position of its options row, to the
     * adapter field.
     */
    private OptionsViewHolder.OptionListener createOptionsListener() {
        return new OptionsViewHolder.OptionListener() {
            @Override
            public void onOptionClick(int position, YTServiceOption option) {
                adapter.applyServiceOption(position, option);
            }
        };
    }

    @Override
    public boolean isLoaded() {
        // Always reports the page as loaded; nothing in this view tracks a loading state.
        return true;
    }
}
