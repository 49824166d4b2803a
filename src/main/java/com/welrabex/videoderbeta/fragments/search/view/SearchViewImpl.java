/*
 * Builds the search screen on top of BaseFeedAdLayout and turns every user action into a call on
 * the inherited adapter field. The constructor looks up the toolbar views, attaches click handlers
 * and then applies the theme colors. The base class hooks create the item spacer, the
 * SearchAdapter and the span size lookup from the inherited fields. The factory methods near the
 * end build the listener objects handed to the SearchAdapter. Errors and loading go through one
 * ErrorViewHolder, and filters are picked in a MaterialDialog that is rebuilt on each request.
 */
package com.welrabex.videoderbeta.fragments.search.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ads.utils.feed2.BaseFeedAdLayout;
import com.welrabex.videoderbeta.ads.utils.feed2.FeedAdView;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.fragments.home.feed.cards.FeedMediaViewHolder;
import com.welrabex.videoderbeta.fragments.home.feed.viewholders.MediaListViewHolder;
import com.welrabex.videoderbeta.fragments.home.feed.viewholders.UploaderViewHolder;
import com.welrabex.videoderbeta.fragments.search.presenter.SearchListPresenter;
import com.welrabex.videoderbeta.fragments.search.presenter.adapter.sources.filters.FiltersSource;
import com.welrabex.videoderbeta.fragments.search.adapter.SearchAdapter;
import com.welrabex.videoderbeta.fragments.search.adapter.SearchItemSpacer;
import com.welrabex.videoderbeta.fragments.search.adapter.SearchSpanSizeLookup;
import com.welrabex.videoderbeta.fragments.search.artist.ArtistMediaViewHolder;
import com.welrabex.videoderbeta.fragments.search.artist.ArtistViewHolder;
import com.welrabex.videoderbeta.fragments.search.artist.FilterViewHolder;
import com.welrabex.videoderbeta.fragments.search.artist.MediaViewHolder;
import com.welrabex.videoderbeta.fragments.search.artist.MixViewHolder;
import com.welrabex.videoderbeta.fragments.search.filter.FilterAdapter;
import com.welrabex.videoderbeta.fragments.search.filter.FilterSpanSizeLookup;
import com.welrabex.videoderbeta.fragments.search.filter.holder.FilterCrumbViewHolder;
import com.welrabex.videoderbeta.mvp.view.adapter.BaseFeedItemSpacer;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;
import com.welrabex.videoderbeta.ui.animation.DownloadBadgeHelper;
import com.welrabex.videoderbeta.ui.animation.ErrorViewHolder;
import com.welrabex.videoderbeta.ui.customviews.sparkbutton.SparkButton;
import com.welrabex.videoderbeta.utils.ThemeSettings;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.EdgeGlowUtil;
import com.kabouzeid.appthemehelper.util.MaterialValueHelper;
import com.kabouzeid.appthemehelper.util.TintHelper;
import minelio.norderia.com.internal.api.yt_api.impl.search.model.filter.FilterOption;

public class SearchViewImpl extends BaseFeedAdLayout<SearchAdapter, SearchListPresenter, BaseFeedItemSpacer, SearchAdapter>
        implements View.OnClickListener, SearchView<SearchAdapter>, FilterCrumbViewHolder.FilterCrumbListener, ArtistViewHolder.ArtistActionListener, MixViewHolder.MixItemClickListener, FilterViewHolder.FilterListener {

    /**
     * Looked up in the constructor before applyTheme runs, because applyTheme sets its text color.
     */
    private TextView titleView;
    /**
     * Shows the loading, progress-hidden and error states for showLoading, hideLoading and
     * showError.
     */
    private ErrorViewHolder errorView;

    /**
     * Holds the latest filter picker dialog. It stays null until showFilterPicker first runs, and
     * dismissFilterDialog closes it.
     */
    private MaterialDialog filterDialog;
    /**
     * Created once in the constructor; registerDownloadBadge and unregisterDownloadBadge only
     * forward to it.
     */
    private DownloadBadgeHelper downloadBadgeHelper;

    /**
     * Always reports true, whatever has been loaded.
     */
    @Override
    public boolean isLoaded() {
        return true;
    }

    /**
     * Base class hook; it defers to createSearchItemSpacer so that method is the single place a
     * SearchItemSpacer is built.
     */
    @Override
    protected BaseFeedItemSpacer createItemSpacer() {
        return this.createSearchItemSpacer();
    }

    /**
     * Base class hook; it defers to createAdapter.
     */
    @Override
    protected SearchAdapter createViewAdapter() {
        return createAdapter();
    }

    /**
     * Used as the error state's retry button action; it is attached only when showError gets
     * showRetry true.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            adapter.reload();
        }
    };

    /**
     * Used as the error state's report button action; it is attached only when showError gets
     * showReport true.
     */
    private View.OnClickListener reportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            adapter.reportSearchError();
        }
    };

    /**
     * super runs first, and the steps below use fields it sets, such as view, recyclerView and
     * feedItemLoader through applyTheme.
     */
    public SearchViewImpl(View rootView, SearchListPresenter presenter, FeedAdView.ActivityProvider activityProvider) {
        super(rootView, presenter, activityProvider);
        this.titleView = (TextView) rootView.findViewById(R.id.title);

        errorView = new ErrorViewHolder(rootView);

        downloadBadgeHelper = new DownloadBadgeHelper((SparkButton) rootView.findViewById(R.id.download_badge_spark_button),
                (TextView) rootView.findViewById(R.id.download_badge_text_view), null);

        // All four toolbar views share this object as listener, and onClick tells them apart by
        // id.
        rootView.findViewById(R.id.search).setOnClickListener(this);
        rootView.findViewById(R.id.back_button).setOnClickListener(this);
        rootView.findViewById(R.id.web).setOnClickListener(this);
        rootView.findViewById(R.id.download).setOnClickListener(this);

        // Runs last because it colors titleView and the toolbar icons found above.
        applyTheme();
    }

    /**
     * Uses the current columnCount and adapter.getAdapter(), so those must be set before the base
     * class calls createItemSpacer.
     */
    protected SearchItemSpacer createSearchItemSpacer() {
        return new SearchItemSpacer(getContext(), columnCount, adapter.getAdapter());
    }

    /**
     * Passes the current itemSpacer and layoutManager, so it depends on both being assigned first.
     * The cast holds because createItemSpacer returns createSearchItemSpacer's SearchItemSpacer.
     */
    protected SearchAdapter createAdapter() {
        return new SearchAdapter(adapter.getAdapter(), (SearchItemSpacer) itemSpacer,
                layoutManager, createFilterListener(), createCardListener(), this, createFeedActionListener(), createFeedItemListener(), createFeedLoadListener(),
                this, this, this) {
            // The three overrides forward selection calls from this SearchAdapter to the outer
            // class's adapter field, which is not the object being built here.
            @Override
            public void setSelected(int position, boolean selected) {
                SearchViewImpl.this.adapter.setSelected(position, selected);
            }

            @Override
            public boolean isSelectable(int position) {
                return SearchViewImpl.this.adapter.isSelectable(position);
            }

            // Starting a selection clears any previous selection first.
            @Override
            public void onSelectionStarted() {
                SearchViewImpl.this.adapter.clearSelection();
            }
        };
    }

    /**
     * The column count comes from VideoderUtils for the current context, and the spacer and span
     * lookup both use it as columnCount.
     */
    @Override
    protected int getColumnCount() {
        return VideoderUtils.getGridColumnCount(getContext());
    }

    /**
     * Gets the same columnCount as the spacer, so span sizes and spacing agree on the grid width.
     */
    @Override
    protected GridLayoutManager.SpanSizeLookup createSpanSizeLookup() {
        return new SearchSpanSizeLookup(recyclerView, adapter.getAdapter(), columnCount);
    }

    /**
     * Colors the toolbar background, the four toolbar icons, the title and the list edge glow from
     * the ThemeStore primary and accent colors.
     */
    private void applyTheme() {
        Context context = view.getContext();
        int primaryColor = ThemeStore.primaryColor(context);
        int accentColor = ThemeStore.accentColor(context);
        // Note the negation: isLightColored is true when the primary color is not light. For a
        // dark primary it is true, which picks the 0x33FFFFFF press overlay and passes false to
        // getPrimaryTextColor.
        boolean isLightColored = !ColorUtil.isColorLight(primaryColor);
        int iconColor = MaterialValueHelper.getPrimaryTextColor(context, !isLightColored);

        view.findViewById(R.id.toolbar_bg).setBackgroundColor(primaryColor);

        // Each icon gets a transparent rounded state background with the chosen press overlay,
        // then is tinted with iconColor.
        for (int v : new int[]{R.id.back_button, R.id.search, R.id.download, R.id.web}) {
            ImageView imageView = (ImageView) view.findViewById(v);
            VideoderUtils.applyRoundedStateDrawable(imageView,
                    Color.TRANSPARENT, Color.TRANSPARENT,
                    isLightColored ? 0x33FFFFFF : 0x22000000,
                    true);

            TintHelper.setTint(imageView, iconColor);
        }

        titleView.setTextColor(iconColor);

        // The edge glow uses the accent color when feedItemLoader.isDark is set, otherwise the
        // primary color.
        EdgeGlowUtil.setEdgeGlowColor(recyclerView, feedItemLoader.isDark ? accentColor : primaryColor);
    }

    @Override
    public void showLoading() {
        errorView.showLoading();
    }

    @Override
    public void hideLoading() {
        errorView.hideProgress();
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * The parameter names differ from SearchView (message for primary, imageRes for drawableRes)
     * but the order is the same.
     */
    @Override
    public void showError(final String message, String subText, boolean asToast, int imageRes,
                          boolean showRetry, String retryText, boolean showReport) {
        // When showRetry or showReport is false, a null listener is passed in place of that
        // button's action. The retry text below is set either way.
        errorView.showState(asToast, message, subText, imageRes, showRetry ? retryClickListener : null,
                showReport ? reportClickListener : null);

        // A null retryText falls back to the R.string.retry text.
        errorView.setRetryText(retryText == null ? getContext().getString(R.string.retry) : retryText);
    }

    @Override
    public void onClick(View view) {
        // Clicks from views other than these four ids fall through and do nothing.
        switch (view.getId()) {
            case R.id.back_button:
                adapter.goBack();
                break;
            case R.id.search:
                adapter.openSearch();
                break;
            case R.id.download:
                adapter.openDownloads();
                break;
            case R.id.web:
                adapter.openBrowser();
                break;
        }
    }

    @Override
    public void registerDownloadBadge() {
        downloadBadgeHelper.register();
    }

    @Override
    public void unregisterDownloadBadge() {
        downloadBadgeHelper.unregister();
    }

    /**
     * Passes the clicked position on to openRelatedArtist.
     */
    @Override
    public void onItemClick(int position) {
        adapter.openRelatedArtist(position);
    }

    @Override
    public void onAlbumsViewAll() {
        // The albums view-all action is routed to adapter.onSearchCleared, not to any album
        // screen.
        adapter.onSearchCleared();
    }

    @Override
    public void onArtistSelected() {
        adapter.openArtist();
    }

    @Override
    public void onTracksViewAll() {
        adapter.openTopTracks();
    }

    @Override
    public void onFilterClicked() {
        adapter.showFilterPicker();
    }

    /**
     * Closes any open picker before the removed option is applied, so no stale dialog stays on
     * screen.
     */
    @Override
    public void onCrumbRemoved(FilterOption option) {
        dismissFilterDialog();
        adapter.applyFilter(option);
    }

    /**
     * Does nothing when no dialog has been built yet. Any exception from dismiss is discarded, so
     * callers always go on to their next step.
     */
    private void dismissFilterDialog() {
        if (filterDialog != null) {
            try {
                filterDialog.dismiss();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Each call drops the previous dialog and builds a new one, so filterDialog only ever refers
     * to the dialog that is showing.
     */
    @Override
    public void showFilterPicker(String title, FiltersSource source) {
        dismissFilterDialog();

        filterDialog = new MaterialDialog.Builder(getContext()).customView(R.layout.dialog_search_filter_picker, false)
                .backgroundColorAttr(R.attr.colorBackgroundElevation3).build();

        ThemeSettings settings = new ThemeSettings(getContext());

        // Create the filter picker
        final RecyclerView recyclerView = (RecyclerView) filterDialog.findViewById(R.id.recycler_view);

        // The grid's span count is taken from this lookup, so the layout manager and the lookup
        // agree on the column count.
        final FilterSpanSizeLookup lookup = new FilterSpanSizeLookup(recyclerView);


        TextView header = (TextView) filterDialog.findViewById(R.id.title);
        header.setText(title);
        header.setTextColor(settings.isDark ? Color.WHITE : Color.BLACK);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), lookup.getSpanCount());
        layoutManager.setSpanSizeLookup(lookup);

        recyclerView.setLayoutManager(layoutManager);

        // This local adapter hides the inherited adapter field for the rest of the method. The
        // filter list is backed by the source given here.
        FilterAdapter adapter = new FilterAdapter(settings, this);

        adapter.setItemList(source);

        recyclerView.setAdapter(adapter);

        // The source gets the adapter as its observer only after the adapter is filled and
        // attached, so later source changes reach a list that is already showing.
        source.setObserver(adapter);

        filterDialog.show();
    }

    /**
     * Shows the download tooltips for the first item of view type 4, but only if it sits at least
     * two places above the last fully visible position. Any exception is printed and the tooltip
     * is skipped.
     */
    @Override
    public void showTooltip() {
        try {
            for (int position = 0; position < dragSelectAdapter.getItemCount(); position++) {
                if (dragSelectAdapter.getItemViewType(position) == 4) {
                    // Example: if the last fully visible position is 7, a type 4 item at 5
                    // qualifies, but one at 6 does not.
                    if (position <= layoutManager.findLastCompletelyVisibleItemPosition() - 2) {
                        View view = layoutManager.findViewByPosition(position);

                        if (view != null) {
                            View quickDownload = view.findViewById(R.id.quick_download);
                            View checkMark= view.findViewById(R.id.selected_indic);

                            if (quickDownload != null && checkMark != null) {
                                // The tooltips come from the context's MainView, so nothing is
                                // shown when the context is null or not a MainView.
                                if ((getContext() != null && getContext() instanceof MainView)) {
                                    ((MainView) getContext()).getTutorialTooltips()
                                            .showDownloadTooltips((ViewGroup) this.view.findViewById(R.id.tooltip_house),
                                                    quickDownload, checkMark);

                                }
                            }
                        }
                    }
                    // Only the first type 4 item is considered, whether or not a tooltip was shown
                    // for it.
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Media clicks from this listener open the album at the clicked position.
     */
    private ArtistMediaViewHolder.MediaClickListener createFilterListener() {
        return new ArtistMediaViewHolder.MediaClickListener() {
            @Override
            public void onMediaClick(int position) {
                adapter.openAlbum(position);
            }
        };
    }

    /**
     * Maps the track card actions (open, more options, select indicator, quick download) to their
     * top-track calls on adapter.
     */
    private MediaViewHolder.MediaListener createCardListener() {
        return new MediaViewHolder.MediaListener() {
            @Override
            public void onItemClick(int position) {
                adapter.openTopTrack(position);
            }

            @Override
            public void onMoreOptionsClick(int position, View v) {
                adapter.showTrackOptions(position, v);
            }

            @Override
            public void onSelectedIndicatorClick(int position) {
                adapter.downloadTrack(position);
            }

            @Override
            public void onQuickDownloadClick(int position, View v) {
                adapter.quickDownloadTrack(position, v);
            }
        };
    }

    /**
     * Maps feed media card actions to the adapter; a long press starts drag selection at that
     * position.
     */
    private FeedMediaViewHolder.MediaActionListener createFeedActionListener() {
        return new FeedMediaViewHolder.MediaActionListener() {
            @Override
            public void onItemClick(int position) {
                adapter.onMediaItemClicked(position);
            }

            @Override
            public void onItemLongClick(int position) {
                adapter.startDragSelect(position);
            }

            @Override
            public void onMoreOptionsClick(int position, View v) {
                adapter.showMediaOptions(position, v);
            }

            @Override
            public void onPreviewClick(int position) {
                adapter.togglePreview(position);
            }

            @Override
            public void onQuickDownloadClick(int position, View v) {
                adapter.quickDownloadMedia(position, v);
            }

            @Override
            public void onSelectedIndicatorClick(int position) {
                adapter.onMediaDownloadClicked(position);
            }
        };
    }

    /**
     * Media list taps open the list at that position; the options button shows its menu anchored
     * to the given view.
     */
    private MediaListViewHolder.ListClickListener createFeedItemListener() {
        return new MediaListViewHolder.ListClickListener() {
            @Override
            public void onMediaListClick(int position) {
                adapter.openMediaListAt(position);
            }

            @Override
            public void onMediaListOptionsClick(int position, View v) {
                adapter.showMediaListOptions(position, v);
            }
        };
    }

    /**
     * Uploader taps open the uploader's list at that position; the options button shows the
     * uploader menu anchored to the given view.
     */
    private UploaderViewHolder.UploaderClickListener createFeedLoadListener() {
        return new UploaderViewHolder.UploaderClickListener() {
            @Override
            public void onUploaderClick(int position) {
                adapter.openUploaderListAt(position);
            }

            @Override
            public void onUploaderOptionsClick(int position, View v) {
                adapter.showUploaderOptions(position, v);
            }
        };
    }

}
