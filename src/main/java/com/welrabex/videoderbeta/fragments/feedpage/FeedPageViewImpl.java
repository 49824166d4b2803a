/*
 * Builds a feed page screen on top of BaseFeedAdLayout: it supplies the FeedAdapter, item spacer,
 * span lookup and column count, and turns every tap, long press and menu request from the feed
 * cards into a call on the FeedListView held in the adapter field. The constructor looks up the
 * toolbar views, wires the four toolbar buttons to onClick and applies theme colours once. Loading
 * and error overlays go through one ErrorViewHolder, and the download badge is started and stopped
 * only through registerDownloadBadge and unregisterDownloadBadge. The listener factories all share
 * that one adapter field, so whatever it points to handles all feed actions.
 */
package com.welrabex.videoderbeta.fragments.feedpage;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ads.utils.feed2.BaseFeedAdLayout;
import com.welrabex.videoderbeta.ads.utils.feed2.FeedAdView;
import com.welrabex.videoderbeta.appinit.config.SiteConfig;
import com.welrabex.videoderbeta.fragments.feed.list.FeedListView;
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
import com.welrabex.videoderbeta.mvp.view.adapter.BaseFeedItemSpacer;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;
import com.welrabex.videoderbeta.ui.animation.DownloadBadgeHelper;
import com.welrabex.videoderbeta.ui.animation.ErrorViewHolder;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.EdgeGlowUtil;
import com.kabouzeid.appthemehelper.util.MaterialValueHelper;
import com.kabouzeid.appthemehelper.util.TintHelper;

import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.MediaWithOptionsWrapper;

public class FeedPageViewImpl
        extends BaseFeedAdLayout<FeedAdapter, FeedListView, BaseFeedItemSpacer, FeedAdapter>
        implements
            View.OnClickListener,
            FeedPageView<FeedAdapter> {

    /**
     * Shared overlay for both loading and error states, so hideError clears the whole overlay
     * rather than only the error text.
     */
    private ErrorViewHolder stateView;
    /**
     * Built with the badge button and counter text views from the root view; it does nothing until
     * registerDownloadBadge is called.
     */
    private DownloadBadgeHelper downloadBadge;
    /**
     * Assigned in the constructor before setupTheme runs, because setupTheme sets this view's text
     * colour.
     */
    private TextView titleView;
    @Override
    protected BaseFeedItemSpacer createItemSpacer() {
        // The spacer returned here must be a FeedItemSpacer, because createFeedAdapter casts
        // itemSpacer to that type.
        return newItemSpacer();
    }

    @Override
    protected FeedAdapter createViewAdapter() {
        // Delegates so that subclasses can override createFeedAdapter to customise the adapter
        // without touching this hook.
        return createFeedAdapter();
    }

    public FeedPageViewImpl(View view, FeedListView adapter, FeedAdView.ActivityProvider activityProvider) {
        super(view, adapter, activityProvider);
        // titleView and stateView are looked up from the same root view that was passed to the
        // base class.
        titleView = view.findViewById(R.id.title);
        stateView = new ErrorViewHolder(view);

        // The third argument is null, so the helper gets only the button and the text view.
        downloadBadge = new DownloadBadgeHelper(view.findViewById(R.id.download_badge_spark_button),
                view.findViewById(R.id.download_badge_text_view), null);

        // All four buttons share this class as their listener, and onClick tells them apart by
        // view id.
        view.findViewById(R.id.search).setOnClickListener(this);
        view.findViewById(R.id.back_button).setOnClickListener(this);
        view.findViewById(R.id.web).setOnClickListener(this);
        view.findViewById(R.id.download).setOnClickListener(this);

        // Runs last because it needs titleView, and it also reads recyclerView and feedItemLoader
        // from the base class.
        setupTheme();


    }
    

    // for creating a customized Feed Adapter
    protected FeedAdapter createFeedAdapter(){
        // The cast of itemSpacer holds as long as it came from createItemSpacer, which returns
        // newItemSpacer's FeedItemSpacer. Each listener argument is a fresh anonymous object made
        // by one of the factories below.
        return new FeedAdapter(adapter.getAdapter(),
                (FeedItemSpacer) itemSpacer,
                layoutManager,
                createNoopAuthListener(),
                createUploaderListener(),
                createCardListener(),
                createFeedItemListener(),
                createNestedListener(),
                createMediaListener(),
                createInlineListener(),
                createMoreListener(),
                this){

            // The three selection overrides keep no selection state in the adapter and forward it
            // to the FeedListView.
            @Override
            public void setSelected(int nativeAdPosition, boolean itemEnabled) {
                FeedPageViewImpl.this.adapter.setSelected(nativeAdPosition, itemEnabled);
            }

            @Override
            public boolean isSelectable(int position) {
                return FeedPageViewImpl.this.adapter.isSelectable(position);
            }

            @Override
            public void onSelectionStarted() {
                // Starting a selection clears any earlier one first, so a new drag never extends
                // an old selection.
                FeedPageViewImpl.this.adapter.clearSelection();
            }
        };
    }

    @Override
    protected int getColumnCount() {
        // The count depends on the current context, and columnCount then feeds both the span
        // lookup and the item spacer.
        return VideoderUtils.getGridColumnCount(getContext());
    }

    @Override
    protected GridLayoutManager.SpanSizeLookup createSpanSizeLookup() {
        // Gets the same columnCount as the spacer, so span widths and spacing agree on the grid.
        return new FeedSpanSizeLookup(recyclerView, adapter.getAdapter(), columnCount);
    }

    protected FeedItemSpacer newItemSpacer() {
        return new FeedItemSpacer(getContext(), columnCount, adapter.getAdapter());
    }

    /**
     * Colours the toolbar from the theme's primary colour and picks text and icon tint by
     * contrast. For example, a dark primary gives isDark true, so getPrimaryTextColor is asked for
     * light text and the buttons' pressed state uses translucent white.
     */
    private void setupTheme(){
        Context context = view.getContext();
        int backgroundColor = ThemeStore.primaryColor(context);
        int accentColor = ThemeStore.accentColor(context);
        boolean isDark = !ColorUtil.isColorLight(backgroundColor);
        int titleTextColor = MaterialValueHelper.getPrimaryTextColor(context, !isDark);
        view.findViewById(R.id.toolbar_bg).setBackgroundColor(backgroundColor);

        // Inside the loop, view names each button, so the root is reached through this.view.
        for (int id : new int[]{R.id.back_button, R.id.search, R.id.download, R.id.web}) {
            ImageView view = this.view.findViewById(id);
            // Translucent white on a dark toolbar and translucent black on a light one, so the
            // pressed ripple is visible on either.
            int normalColor = isDark ? 0x33ffffff : 0x22000000;
            VideoderUtils.applyRoundedStateDrawable(view, 0, 0, normalColor, true);
            TintHelper.setTint(view, titleTextColor);
        }

        titleView.setTextColor(titleTextColor);

        // The overscroll glow uses the accent colour only when the feed item loader asks for it;
        // otherwise it uses the toolbar colour.
        EdgeGlowUtil.setEdgeGlowColor(recyclerView, feedItemLoader.useAccentColor ? accentColor : backgroundColor);
    }

    @Override
    public void showLoading() {
        stateView.showLoading();
    }

    @Override
    public void hideLoading() {
        stateView.hideProgress();
    }

    @Override
    public void hideError() {
        // Hides everything in the shared state view, including any loading spinner.
        stateView.hideAll();
    }

    @Override
    public void showError(String errorText, String errorSubText, boolean hasError, int errorImageRes, boolean showRetry, String retryText, boolean showReport) {

        // A false flag passes a null listener for that action. The retry action calls refresh, and
        // the report action calls reportFeedError.
        stateView.showState(hasError, errorText, errorSubText, errorImageRes,
                showRetry ? createRetryListener() : null,
                showReport ? createRefreshListener() : null);
        // A null retryText falls back to the localised retry string. For example, showError("No
        // results", null, true, res, true, null, false) shows a retry button labelled with
        // R.string.retry and no report button.
        stateView.setRetryText(retryText != null ? retryText : getContext().getString(R.string.retry));
    }

    @Override
    public boolean isLoaded() {
        // Always reports loaded, so the base class never waits on this view before proceeding.
        return true;
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void onClick(View v) {
        // Ids other than these four fall through with no action.
        switch (v.getId()){
            case R.id.back_button:
                adapter.goBack();
                break;
            case R.id.web:
                adapter.openBrowser();
                break;
            case R.id.search:
                adapter.openSearch();
                break;
            case R.id.download:
                adapter.openDownloads();
                break;
        }
    }

    @Override
    public void registerDownloadBadge() {
        // The badge helper is registered here and unregistered in unregisterDownloadBadge. Calling
        // either twice in a row depends on how DownloadBadgeHelper handles a repeat.
        downloadBadge.register();
    }

    @Override
    public void unregisterDownloadBadge() {
        // Should pair with an earlier registerDownloadBadge, so the badge stops listening when the
        // page goes away.
        downloadBadge.unregister();
    }

    //listeners

    private View.OnClickListener createRetryListener(){
        // Each call makes a new listener, so showError attaches a fresh one every time it shows a
        // retry button.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.refresh();
            }
        };
    }

    private View.OnClickListener createRefreshListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.reportFeedError();
            }
        };
    }

    /**
     * Handles single media cards: the adapter position is passed unchanged, with the anchor view
     * where a popup or animation needs one.
     */
    private MediaViewHolder.MediaActionListener createFeedItemListener(){
        return new MediaViewHolder.MediaActionListener() {

            @Override
            public void onItemClick(int position) {
                adapter.onMediaItemClicked(position);
            }

            @Override
            public void onQuickDownloadClick(int position, View anchor) {
                adapter.quickDownloadMedia(position, anchor);
            }

            @Override
            public void onMoreOptionsClick(int position, View anchor) {
                adapter.showMediaOptions(position, anchor);

            }

            @Override
            public void onSelectedIndicatorClick(int position) {
                adapter.onMediaDownloadClicked(position);
            }

            @Override
            public void onPreviewClick(int pos) {
                adapter.togglePreview(pos);
            }

            @Override
            public void onItemLongClick(int pos) {
                // A long press starts drag selection at that position, which leads to the
                // adapter's onSelectionStarted clearing the earlier selection.
                adapter.startDragSelect(pos);
            }
        };
    }

    /**
     * Handles media list cards, opening the list or its options menu at the card's position.
     */
    private MediaListViewHolder.ListClickListener createCardListener(){
        return new MediaListViewHolder.ListClickListener() {
            @Override
            public void onMediaListClick(int position) {
                adapter.openMediaListAt(position);
            }

            @Override
            public void onMediaListOptionsClick(int position, View anchor) {
                adapter.showMediaListOptions(position, anchor);
            }
        };
    }

    /**
     * Handles uploader cards, opening the uploader list or its options menu at the card's
     * position.
     */
    private UploaderViewHolder.UploaderClickListener createNestedListener(){
        return new UploaderViewHolder.UploaderClickListener() {
            @Override
            public void onUploaderClick(int position) {
            adapter.openUploaderListAt(position);
            }

            @Override
            public void onUploaderOptionsClick(int position, View anchor) {
                adapter.showUploaderOptions(position, anchor);

            }
        };
    }

    /**
     * Handles items inside feed sections. Only the section position and the item id inside it
     * reach the adapter; the Media model and options wrapper arguments are not used.
     */
    private FeedSectionViewHolder.SectionListener createMediaListener(){
        return new FeedSectionViewHolder.SectionListener() {

            // The two values are forwarded unchanged as the section's expansion state.
            @Override
            public void onToggleExpand(int changePayload, boolean itemSelected) {
                adapter.setSectionExpanded(changePayload, itemSelected);
            }


            @Override
            public void onMediaItemClick(Media model, int position, int itemId) {
                adapter.onSectionMediaClicked(position, itemId);
            }

            @Override
            public void onMediaQuickDownload(Media model, View v, int position, int itemId) {
                adapter.quickDownloadSectionMedia(position, itemId, v);
            }

            @Override
            public void onMediaOptionsClick(MediaWithOptionsWrapper wrapper, View v, int position, int itemId) {
                adapter.showSectionMediaOptions(position, itemId, v);
            }

            @Override
            public void onMediaLongClick(Media model, int position, int itemId) {
                adapter.downloadSectionMedia(position, itemId);
            }

            @Override
            public void onMediaSelectedIndicatorClick(Media model, int position, int itemId) {
                adapter.toggleSectionMedia(position, itemId);
            }

            @Override
            public void onMediaPreviewClick(Media model, int position, int itemId) {
                adapter.queueSectionMedia(position, itemId);
            }


            @Override
            public void onSectionItemTap(int adPosition, int positionInAd) {
                adapter.openSectionUploader(adPosition, positionInAd);
            }

            @Override
            public void onSectionItemTapView(int adPosition, int positionInAd, View v) {
                adapter.showSectionUploaderMenu(adPosition, positionInAd, v);
            }

            @Override
            public void onItemMenu(int adPosition, int positionInAd) {
                adapter.openSectionMediaList(adPosition, positionInAd);
            }

            @Override
            public void onItemMenuView(int highResImage, int mediumBlurImage, View v) {
                adapter.showSectionMediaListMenu(highResImage, mediumBlurImage, v);
            }

            @Override
            public void onViewAll(int position) {
                adapter.openSectionLink(position);
            }
        };
    }

    /**
     * All four sites-widget callbacks have empty bodies, so site taps, view all, manage and
     * dismiss have no effect on this page.
     */
    private SitesWidgetViewHolder.SitesListener createNoopAuthListener(){
        return new SitesWidgetViewHolder.SitesListener() {
            @Override
            public void onSiteClick(SiteConfig config) {

            }

            @Override
            public void onViewAll() {

            }

            @Override
            public void onManageSites() {

            }

            @Override
            public void onDismiss() {

            }
        };
    }

    /**
     * Handles uploader media rows. Each callback forwards its position, and where given its view,
     * unchanged to the adapter method it calls.
     */
    private UploaderMediaViewHolder.PageItemClickListener createUploaderListener(){
        return new UploaderMediaViewHolder.PageItemClickListener() {

            @Override
            public void onItemClick(int adPosition, View v) {
                adapter.quickDownloadMediaAt(adPosition, v);
            }

            @Override
            public void onLinkClick(int adPosition) {
                adapter.onMediaDetailRequested(adPosition);

            }

            @Override
            public void onDownloadClick(int adPosition, View v) {
                adapter.showMediaOptionsAt(adPosition, v);
            }

            @Override
            public void onThumbnailClick(int adPosition) {
                adapter.openUploaderAt(adPosition);

            }

            @Override
            public void onMoreClick(int position) {
                adapter.downloadMediaAt(position);
            }

            @Override
            public void onOverflowClick(int position) {
                adapter.startDragSelectAt(position);

            }

            @Override
            public void onPreviewClick(int position) {
                adapter.toggleMediaAt(position);
            }
        };
    }

    /**
     * Only channel taps are handled; the position goes to openSubscriptionChannel as is.
     */
    private SubscriptionChannelViewHolder.ChannelClickListener createInlineListener(){
        return new SubscriptionChannelViewHolder.ChannelClickListener() {
            @Override
            public void onChannelClick(int position) {
                adapter.openSubscriptionChannel(position);

            }
        };
    }

    /**
     * The only callback, view all channels, opens the subscriptions screen.
     */
    private ChannelsViewHolder.ChannelsListener createMoreListener(){
        return new ChannelsViewHolder.ChannelsListener() {
            @Override
            public void onViewAllChannels() {
                adapter.openSubscriptions();

            }
        };
    }
}
