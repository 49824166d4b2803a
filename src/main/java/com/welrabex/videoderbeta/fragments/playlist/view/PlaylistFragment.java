/*
 * Binds the playlist screen's views to a MediaListPresenter held in the inherited adapter field.
 * Toolbar buttons, list row actions, header actions and error buttons are each forwarded to one
 * presenter call. The presenter drives the screen back through the PlaylistView methods for title,
 * loading, error state and the download badge. The list runs on a grid whose column count, span
 * lookup, spacer and MediaListAdapter are built here through the base class's factory hooks. The
 * toolbar and edge glow are coloured from the current theme once, at construction.
 */
package com.welrabex.videoderbeta.fragments.playlist.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ads.utils.feed2.BaseFeedAdLayout;
import com.welrabex.videoderbeta.ads.utils.feed2.FeedAdView;
import com.welrabex.videoderbeta.fragments.home.feed.viewholders.MediaViewHolder;
import com.welrabex.videoderbeta.fragments.playlist.presenter.MediaListPresenter;
import com.welrabex.videoderbeta.fragments.playlist.adapter.MediaListAdapter;
import com.welrabex.videoderbeta.fragments.playlist.adapter.MediaListItemSpacer;
import com.welrabex.videoderbeta.fragments.playlist.adapter.MediaListSpanSizeLookup;
import com.welrabex.videoderbeta.fragments.playlist.adapter.holder.MediaListHeaderViewHolder;
import com.welrabex.videoderbeta.mvp.view.adapter.BaseFeedItemSpacer;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;
import com.welrabex.videoderbeta.ui.animation.DownloadBadgeHelper;
import com.welrabex.videoderbeta.ui.animation.ErrorViewHolder;
import com.welrabex.videoderbeta.ui.customviews.ScrollToTopView;
import com.welrabex.videoderbeta.ui.customviews.sparkbutton.SparkButton;
import com.welrabex.videoderbeta.utils.AppUtils;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.kabouzeid.appthemehelper.util.EdgeGlowUtil;
import com.kabouzeid.appthemehelper.util.MaterialValueHelper;
import com.kabouzeid.appthemehelper.util.TintHelper;

public class PlaylistFragment extends BaseFeedAdLayout<MediaListAdapter, MediaListPresenter, BaseFeedItemSpacer, MediaListAdapter> implements View.OnClickListener,
        PlaylistView<MediaListAdapter>, MediaListHeaderViewHolder.HeaderActionListener,
        ScrollToTopView.ScrollToTopCallback
{
    private TextView titleView;
    private ErrorViewHolder statusView;
    private DownloadBadgeHelper downloadBadge;
    /**
     * Created once and reused. showError passes null instead when the matching button should
     * not act.
     */
    private View.OnClickListener retryListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            adapter.reload();
        }
    };
    private View.OnClickListener reportListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            adapter.reportError();
        }
    };

    public PlaylistFragment(View view, MediaListPresenter adapter, FeedAdView.ActivityProvider
            activityProvider)
    {
        super(view, adapter, activityProvider);
        // titleView is assigned before applyTheme runs at the end of the constructor, since
        // applyTheme colours it.
        titleView = (TextView) view.findViewById(R.id.title);
        statusView = new ErrorViewHolder(view);
        downloadBadge = new DownloadBadgeHelper(((SparkButton) view.findViewById(R.id.download_badge_spark_button)),
                (TextView) view.findViewById(R.id.download_badge_text_view),
                null);

        // Only these four toolbar ids get this fragment as click listener, matching the cases in
        // onClick.
        view.findViewById(R.id.search).setOnClickListener(this);
        view.findViewById(R.id.back_button).setOnClickListener(this);
        view.findViewById(R.id.web).setOnClickListener(this);
        view.findViewById(R.id.download).setOnClickListener(this);

        // Bound to the main looper so that work posted to it runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        applyTheme();
    }

    private void applyTheme()
    {
        Context context = view.getContext();
        int primaryColor = ThemeStore.primaryColor(context), accentColor = ThemeStore.accentColor(context);
        // Holds the negation of ColorUtil.isColorLight, so it is true for a dark primary colour.
        // It picks one of the two icon overlay colours, and its negation is passed to
        // MaterialValueHelper to choose the text colour used for the title and the icon tints.
        boolean isColorLight = !ColorUtil.isColorLight(primaryColor);
        int primaryTextColor = MaterialValueHelper.getPrimaryTextColor(context, !isColorLight);

        view.findViewById(R.id.toolbar_bg).setBackgroundColor(primaryColor);
        for (int id : new int[]{R.id.back_button, R.id.search, R.id.download, R.id.web})
        {
            ImageView imageView = (ImageView) view.findViewById(id);

            AppUtils.applyRoundedStateDrawable(imageView, 0, 0, isColorLight ? 0x33ffffff : 0x22000000, true);
            TintHelper.setTint(imageView, primaryTextColor);
        }

        titleView.setTextColor(primaryTextColor);
        // The edge glow uses the accent colour when feedItemLoader.useAccentColor is set,
        // otherwise the primary colour.
        EdgeGlowUtil.setEdgeGlowColor(recyclerView, feedItemLoader.useAccentColor ? accentColor : primaryColor);
    }

    @Override
    protected BaseFeedItemSpacer createItemSpacer()
    {
        return createSpacer();
    }

    @Override
    protected MediaListAdapter createViewAdapter()
    {
        return createAdapter();
    }

    protected MediaListItemSpacer createSpacer()
    {
        // The spacer and the span lookup get the same columnCount and presenter item list, so
        // spacing and span sizes agree for each position.
        return new MediaListItemSpacer(getContext(), columnCount, adapter.getAdapter());
    }

    @Override
    protected int getColumnCount()
    {
        return AppUtils.getGridColumnCount(getContext());
    }

    protected MediaListAdapter createAdapter()
    {
        // The cast holds as long as createItemSpacer keeps returning the MediaListItemSpacer built
        // by createSpacer.
        return new MediaListAdapter(adapter.getAdapter(), ((MediaListItemSpacer) itemSpacer),
                layoutManager, createAdapterListener(), this, this)
        {
            @Override
            public void setSelected(int position, boolean selected)
            {
                // Qualified with PlaylistFragment.this so the call reaches this fragment's
                // presenter field rather than any member of the same name the anonymous
                // MediaListAdapter subclass could inherit.
                PlaylistFragment.this.adapter.setItemSelected(position, selected);
            }

            @Override
            public boolean isSelectable(int position)
            {
                return PlaylistFragment.this.adapter.canSelect(position);
            }

            @Override
            public void onSelectionStarted()
            {
                PlaylistFragment.this.adapter.notifySelectionListeners();
            }
        };
    }

    private MediaViewHolder.MediaActionListener createAdapterListener()
    {
        // Row actions map one to one onto presenter calls by adapter position. A click on the
        // selected indicator downloads that item, and a long press starts drag selection from it.
        return new MediaViewHolder.MediaActionListener()
        {
            @Override
            public void onItemClick(int position)
            {
                adapter.playItem(position);
            }

            @Override
            public void onQuickDownloadClick(int position, View view)
            {
                adapter.quickDownloadItem(position, view);
            }

            @Override
            public void onMoreOptionsClick(int position, View view)
            {
                adapter.openItemMenu(position, view);
            }

            @Override
            public void onSelectedIndicatorClick(int position)
            {
                adapter.downloadItem(position);
            }

            @Override
            public void onPreviewClick(int position)
            {
                adapter.toggleItemPreview(position);
            }

            @Override
            public void onItemLongClick(int position)
            {
                adapter.startDragSelect(position);
            }
        };
    }

    @Override
    protected GridLayoutManager.SpanSizeLookup createSpanSizeLookup()
    {
        return new MediaListSpanSizeLookup(recyclerView, adapter.getAdapter(), columnCount);
    }

    @Override
    public boolean isLoaded()
    {
        // Always true, whatever the list content or loading state.
        return true;
    }

    @Override
    public void showLoading()
    {
        statusView.showLoading();
    }

    @Override
    public void hideLoading()
    {
        statusView.hideProgress();
    }

    @Override
    public void setTitle(String title)
    {
        titleView.setText(title);
    }

    @Override
    public void showError(String error, String subText, boolean asToast, int image, boolean
            showRetry, String retryText, boolean showReport)
    {
        statusView.showState(asToast, error, subText, image,
                showRetry ? retryListener : null, showReport ? reportListener : null);
        // A null retryText falls back to the retry string resource, so the button label is
        // always set.
        statusView.setRetryText(retryText == null ? getContext().getString(R.string.retry) :
                retryText);
    }

    @Override
    public void onClick(View v)
    {
        // Views with other ids fall through with no action.
        switch (v.getId())
        {
            case R.id.back_button:
                adapter.onBackPressed();
                break;
            case R.id.search:
                adapter.openSearch();
                break;
            case R.id.download:
                adapter.openDownloadsSearch();
                break;
            case R.id.web:
                adapter.openBrowser();
                break;
        }
    }

    /**
     * Play, download and share taps from the header row call presenter methods for the whole
     * playlist rather than for one position.
     */
    @Override
    public void onDownloadClick()
    {
        adapter.downloadPlaylist();
    }

    @Override
    public void onPlayClick()
    {
        adapter.playAll();
    }

    @Override
    public void onShareClick()
    {
        adapter.sharePlaylist();
    }

    @Override
    public void showDownloadBadge()
    {
        // The badge is shown and hidden by registering and unregistering the helper built in the
        // constructor, not by changing view visibility here.
        downloadBadge.register();
    }

    @Override
    public void hideDownloadBadge()
    {
        downloadBadge.unregister();
    }

    @Nullable
    @Override
    public LinearLayoutManager getLayoutManager(int position)
    {
        // The position is ignored, and the single layoutManager is returned for any position.
        return layoutManager;
    }
}
