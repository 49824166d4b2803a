/*
 * Drives the collapsible playlist panel of the large media detail page. The constructor wires a
 * drag-select list to a PlaylistAdapter whose clicks, selection, errors, actions and ad slots are
 * routed to the MediaDetailLargeView presenter, while scrolling reports back through Listener.
 * bind shows or hides the panel from a MediaListViewModel and animates it open or shut. Expanding
 * slides the list's parent from a translation of minus offset down to zero under a fading dimmer,
 * and collapsing reverses that. release clears the listener, which the animation end callbacks
 * check before using it.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.home.feed.viewholders.MediaViewHolder;
import com.welrabex.videoderbeta.fragments.media_detail.MediaDetailSpacer;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.adapters.playlist.PlaylistAdapter;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.adapters.playlist.holders.ActionsViewHolder;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.holders.ErrorViewHolder;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.MediaListViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.model.MediaDetailLargePlaylistAdapterItem;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.presenter.MediaDetailLargeView;
import com.welrabex.videoderbeta.ui.animation.ConsumeTouchListener;
import com.welrabex.videoderbeta.ui.animation.EndlessScrollListener;
import com.welrabex.videoderbeta.ui.customviews.ScrollToTopView;
import com.welrabex.videoderbeta.ui.customviews.drag_select.DragSelectRecyclerView;
import com.welrabex.videoderbeta.utils.ThemeSettings;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.MaterialValueHelper;
import com.kabouzeid.appthemehelper.util.TintHelper;
import com.norderia.ads.feed.holder.FeedViewHolder;
import com.norderia.ads.fetch.core.model.ad.BaseAd;
import com.norderia.ads.fetch.core.model.ad.banner.BannerAd;
import com.norderia.ads.AdShowHelper;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.model.MediaList;
import minelio.norderia.com.internal.AppUtils.StringUtils;

public class PlaylistSection implements View.OnClickListener, ScrollToTopView.ScrollToTopCallback {


    /**
     * Callbacks to the owner: each list scroll delta, whether bind left the panel visible, and
     * each expand or collapse.
     */
    public interface Listener{
        void onScrolled(int dy);
        void onVisibilityChanged(boolean visible);
        void onExpandedChanged(boolean expanded);
    }


    private DragSelectRecyclerView recyclerView;
    private View playlistSection;
    private TextView titleView;
    private TextView videosCountView;
    private TextView uploaderTitleView;
    private ImageView viewMoreArrow;
    private View dimmerView;
    /**
     * Pixels the list's parent is shifted up while collapsed; the collapsed translation is minus
     * this value and the expanded one is zero.
     */
    private int offset  = 0 ;
    /**
     * Tracks the last requested state, so expanding an already expanded panel skips the jump to
     * the playing item.
     */
    private boolean expanded = false;
    private View selectorView;
    private ImageView iconView;
    private View separatorView;
    private View backgroundView;
    private ViewGroup recyclerViewParent;
    private ScrollToTopView scrollToTopView;
    private Listener listener;
    private LinearLayoutManager layoutManager;
    private PlaylistAdapter adapter;
    private MediaDetailLargeView presenter;

    public PlaylistSection(View layout, ThemeSettings themeSettings
            ,MediaDetailLargeView presenter, Listener listener){
        this.listener = listener;
        this.presenter = presenter;
        playlistSection = layout.findViewById(R.id.media_detail_large_playlist_section);
        // Hidden until bind receives a playlist with a usable title.
        playlistSection.setVisibility(View.GONE);

        recyclerView = (DragSelectRecyclerView) playlistSection.findViewById(R.id.recycler_view);
        recyclerViewParent = (ViewGroup) playlistSection.findViewById(R.id.recycler_view_parent);
        scrollToTopView = (ScrollToTopView) playlistSection.findViewById(R.id.playlist_scroll_to_top_view);

        layoutManager = new LinearLayoutManager(playlistSection.getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The listener fields passed here are field initializers, which run before this
        // constructor body, so they are already set when handed to the adapter.
        adapter = new PlaylistAdapter(presenter.getPlaylistView(),layoutManager, new MediaDetailSpacer(playlistSection.getContext(), 1), mediaActionListener, errorListener, actionListener, feedHost) {
            // Selection state lives in the presenter: the adapter only asks and reports, and
            // starting a drag selection clears the presenter's preferred downloads.
            @Override
            public void setSelected(int position, boolean selected) {
                PlaylistSection.this.presenter.setPlaylistItemSelected(position, selected);
            }

            @Override
            public boolean isSelectable(int position) {
                return PlaylistSection.this.presenter.isPlaylistItemSelectable(position);
            }

            @Override
            public void onSelectionStarted() {
                PlaylistSection.this.presenter.clearPreferredDownloads();
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(createScrollListener());


        titleView = (TextView) playlistSection.findViewById(R.id.title);
        videosCountView = (TextView) playlistSection.findViewById(R.id.videos_count);
        uploaderTitleView = (TextView) playlistSection.findViewById(R.id.uploader_title);
        viewMoreArrow = (ImageView) playlistSection.findViewById(R.id.view_more_arrow);
        dimmerView = playlistSection.findViewById(R.id.dimmer);
        // The dimmer starts fully transparent; animateExpanded fades it to 0.8 and back.
        dimmerView.setAlpha(0f);
        selectorView = playlistSection.findViewById(R.id.selector);
        iconView = (ImageView) playlistSection.findViewById(R.id.icon);
        separatorView = playlistSection.findViewById(R.id.separator);

        scrollToTopView.setCallback(this);

        selectorView.setOnClickListener(this);

        backgroundView = playlistSection.findViewById(R.id.bg);
        // Consumes touches on the panel background so they do not pass through to views beneath
        // it.
        backgroundView.setOnTouchListener(new ConsumeTouchListener());


        applyTheme(themeSettings);
    }

    private void applyTheme(ThemeSettings themeSettings){

        // The icon and the arrow share one tint, taken as the secondary text colour with the
        // theme's dark flag inverted.
        int normalTextColor = MaterialValueHelper.getSecondaryTextColor(recyclerView.getContext(), !themeSettings.isDark);

        TintHelper.setTint(iconView, normalTextColor);
        TintHelper.setTint(viewMoreArrow, normalTextColor);

        backgroundView.setBackgroundColor(
                ATHUtil.resolveColor(recyclerView.getContext()
                        , themeSettings.isDark ? R.attr.colorBackgroundElevation0 :  R.attr.colorBackgroundElevation0
                ));

    }



    /**
     * Pages the playlist: EndlessScrollListener decides from the layout manager and adapter when
     * to call onLoadMore, which asks the presenter for the next batch. Each scroll also refreshes
     * the scroll-to-top button and passes the vertical delta to the listener.
     */
    private RecyclerView.OnScrollListener createScrollListener() {
        return new EndlessScrollListener(){
            @Override
            public LinearLayoutManager getLayoutManager() {
                return layoutManager;
            }

            @Override
            public RecyclerView.Adapter getAdapter() {
                return adapter;
            }

            @Override
            public void onLoadMore() {
                PlaylistSection.this.presenter.loadMorePlaylist();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollToTopView.refresh();
                listener.onScrolled(dy);
            }
        };
    }


    public int getOffset() {
        return offset;
    }

    /**
     * Applies the new offset to the translation at once, whatever the expanded state, and later
     * collapses slide to it.
     */
    public void setOffset(int offset) {
        this.offset = offset;
        recyclerViewParent.setTranslationY(-offset);
    }

    public void bind(MediaListViewModel viewModel){
        // The panel shows only when the model, its media list and a non-blank title are all
        // present; anything else hides it.
        if(viewModel != null && viewModel.getMediaList() != null && !StringUtils.isBlankOrInvalid(new String[]{viewModel.getMediaList().getTitle()})){
            playlistSection.setVisibility(View.VISIBLE);
            bindPlaylist(viewModel);
        } else {
            playlistSection.setVisibility(View.GONE);
        }

        // Reported on every bind, even when visibility did not change.
        listener.onVisibilityChanged(playlistSection.getVisibility() == View.VISIBLE);
    }

    private void bindPlaylist(MediaListViewModel viewModel) {
        MediaList mediaList = viewModel.getMediaList();
        titleView.setText(mediaList.getTitle());
        // Builds text such as 25 followed by the localized word for videos, joined by one space.
        videosCountView.setText(String.format("%s %s",String.valueOf(mediaList.getMediaCount()), videosCountView.getContext().getString(R.string.videos)));
        uploaderTitleView.setText(mediaList.getCreatorName());
        // Called on every bind, so rebinding with an unchanged state still restarts the animation
        // and briefly disables the selector.
        animateExpanded(viewModel.isExpanded());
        iconView.setImageResource(mediaList.isYoutubeMix() ? R.drawable.ic_radio : R.drawable.ic_playlist);
        // For a mix, the count set above is blanked and the separator is hidden, leaving the title
        // and creator.
        videosCountView.setText(mediaList.isYoutubeMix() ? "" : videosCountView.getText());
        separatorView.setVisibility(mediaList.isYoutubeMix() ? View.GONE : View.VISIBLE);
    }


    /**
     * Scans from the top for the first item of type 3 whose media is in the playlist and stops
     * there; with no match nothing scrolls. A match at index 1 scrolls to 0, so the row above it
     * stays in view; a match at, say, index 7 is placed 16 dp below the top.
     */
    public void scrollToPlayingItem(){
        for(int i = 0; i < adapter.getItemCount(); i++){
            MediaDetailLargePlaylistAdapterItem playlistAdapterItem = adapter.getItem(i);
            if(playlistAdapterItem.getType() == 3 && playlistAdapterItem.getPlaylistMedia().isInPlaylist()){
                if(i == 1){
                    layoutManager.scrollToPosition(0);
                } else {
                    layoutManager.scrollToPositionWithOffset(i, AppUtils.dpToPx(16));
                }
                break;
            }
        }
    }

    private void animateExpanded(boolean expanded){
        // The selector is unclickable while the panel animates; each branch's end runnable turns
        // it back on.
        selectorView.setClickable(false);
        if(expanded){

            // Coming from collapsed, first jump to the playing item and put the parent at minus
            // offset, so the slide starts from the collapsed position.
            if(!this.expanded){ //was collapsed
                scrollToPlayingItem();
                recyclerViewParent.setTranslationY(-offset);
            }
            this.expanded = true;

            // Cancelling running animations lets a reversed toggle start from the current alpha
            // and translation instead of waiting for the old one to finish.
            dimmerView.animate().cancel();
            recyclerViewParent.animate().cancel();

            viewMoreArrow.setRotation(180f);

            recyclerViewParent.setVisibility(View.VISIBLE);

            // An opaque background is set only for the slide and is removed in the end runnable.
            recyclerViewParent.setBackgroundColor(
                    ATHUtil.resolveColor(recyclerViewParent.getContext()
                            , R.attr.colorBackgroundElevation3));

            dimmerView.setVisibility(View.VISIBLE);

            // The dimmer fades to 0.8 over 350 ms while the list slides down to zero translation
            // after a 10 ms delay.
            dimmerView.animate().alpha(0.8f).setDuration(350).start();
            recyclerViewParent.animate().translationY(0).setStartDelay(10).setDuration(350).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Posting defers the finishing work to the view's queue after the animation
                    // ends; the try keeps any exception in that work from escaping the runnable
                    // and only prints it.
                    recyclerViewParent.post(new Runnable() {
                        @Override
                        public void run() {

                            try{

                                selectorView.setClickable(true);
                                // The listener is null after release, which may happen before this
                                // runnable runs.
                                if(listener != null){
                                    listener.onExpandedChanged(true);
                                }
                                scrollToTopView.refresh();
                                VideoderUtils.setBackgroundCompat(recyclerViewParent, null);
                                dimmerView.setVisibility(View.GONE);
                            } catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    });
                }
            }).start();

        } else {
            this.expanded = false;
            dimmerView.animate().cancel();
            recyclerViewParent.animate().cancel();

            viewMoreArrow.setRotation(0f);
            // Unlike expanding, a collapse is reported at once rather than after the animation.
            if(listener != null){
                listener.onExpandedChanged(false);
            }


            recyclerViewParent.setBackgroundColor(
                    ATHUtil.resolveColor(recyclerView.getContext(),
                            R.attr.colorBackgroundElevation3));

            // The dimmer is made visible again so its fade to zero is seen, and the parent slides
            // back up to minus offset after 20 ms.
            dimmerView.animate().alpha(0f).setDuration(350).start();
            dimmerView.setVisibility(View.VISIBLE);
            recyclerViewParent.animate().translationY(-offset).setStartDelay(20).setDuration(350).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    recyclerViewParent.post(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                // Once the slide ends, the parent, the scroll-to-top button and
                                // the dimmer are all hidden and the list jumps back to the playing
                                // item; unlike the expand branch, exceptions here are dropped
                                // silently.
                                selectorView.setClickable(true);
                                VideoderUtils.setBackgroundCompat(recyclerViewParent, null);
                                recyclerViewParent.setVisibility(View.GONE);
                                scrollToTopView.setVisibility(View.GONE);
                                dimmerView.setVisibility(View.GONE);
                                scrollToPlayingItem();
                            }catch (Exception e){}
                        }
                    });
                }
            }).start();
        }
    }

    public PlaylistAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onClick(View view) {
        // Only the selector is registered with this listener; it opens the playlist actions.
        if(view.getId() == R.id.selector){
            presenter.showPlaylistActions();
        }
    }

    public void setDragSelectActive(boolean active, int startPostion) {
        recyclerView.setDragSelectActive(active, startPostion);
    }

    public void refresh() {
        // Points the adapter at the presenter's current playlist view.
        adapter.setPresenter(presenter.getPlaylistView());
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onScrollToTop() {
        layoutManager.scrollToPosition(0);
        recyclerView.scrollToTop();
    }

    @Override
    @Nullable
    public LinearLayoutManager getLayoutManager(int orientation) {
        return layoutManager;
    }

    /**
     * Stops a running fling, so no scroll callback arrives while the page is paused.
     */
    public void pause() {
        recyclerView.stopScroll();
    }

    /**
     * A closed ad leaves its row; the adapter redraws the list without it.
     */
    public void onAdClosed(BaseAd ad) {
        adapter.notifyDataSetChanged();
    }

    public void release() {
        // Clearing the listener makes the animation end runnables skip their expanded-state
        // callback.
        recyclerView.release();
        this.listener = null;
    }

    public void showAd(BaseAd baseAd) {
        // The ad must be a BannerAd or the cast fails. It is shown through a freshly inflated ad
        // layout wrapped in a FeedViewHolder that shares feedHost, sized by the ad's minimum width
        // and attached to the list.
        AdShowHelper.attachToGroup(baseAd.getInfo().getMinWidth(),
                new FeedViewHolder(LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.layout_ad, recyclerViewParent, false), feedHost),
                (BannerAd) baseAd,
                recyclerView);
    }

    /**
     * Item callbacks pass the adapter position straight to the presenter's playlist methods.
     */
    private MediaViewHolder.MediaActionListener mediaActionListener = new MediaViewHolder.MediaActionListener() {
        @Override
        public void onItemClick(int position) {
            presenter.playPlaylistItem(position);
        }

        @Override
        public void onItemLongClick(int position) {
            presenter.startPlaylistDragSelect(position);
        }

        @Override
        public void onQuickDownloadClick(int position, View view) {
            presenter.quickDownloadPlaylistItem(position, view);
        }

        @Override
        public void onMoreOptionsClick(int position, View view) {
            presenter.showPlaylistItemMenu(position, view);
        }

        @Override
        public void onSelectedIndicatorClick(int position) {
            presenter.queuePlaylistItemDownload(position);
        }

        @Override
        public void onPreviewClick(int position) {
            presenter.togglePlaylistItemPreview(position);
        }
    };

    /**
     * The presenter drives the ad slots in the playlist: it supplies the interval and slot type,
     * receives messages and loaded ads, and is told of removals.
     */
    private FeedViewHolder.FeedViewHolderHost feedHost = new FeedViewHolder.FeedViewHolderHost() {
        @Override
        public int getAdPositionAt(int position) {
            return presenter.getPlaylistAdInterval(position);
        }

        @Override
        public int getViewType() {
            return presenter.getPlaylistAdSlotType();
        }

        @Override
        public void setTextAt(int position, String text) {
            presenter.logPlaylistAdMessage(position, text);
        }

        @Override
        public void onAdRemoved(int position) {
            presenter.setAlpha(position);
        }

        @Override
        public void setAdAt(int position, BaseAd ad) {
            presenter.loadPlaylistAd(ad, position);
        }

        @Override
        public int getContainerId() {
            return R.id.ad_container;
        }
    };

    private ActionsViewHolder.ActionListener actionListener = new ActionsViewHolder.ActionListener() {
        @Override
        public void onDownloadClick() {
            presenter.downloadPlaylist();
        }

        @Override
        public void onShareClick() {
            presenter.sharePlaylist();
        }
    };

    /**
     * Retry reloads the playlist; action and report clicks both just show progress, and the item
     * index is unused.
     */
    private ErrorViewHolder.ErrorListener errorListener = new ErrorViewHolder.ErrorListener() {
        @Override
        public void onRetryClick(int itemIndex) {
            presenter.retryPlaylist();
        }

        @Override
        public void onActionClick(int itemIndex) {
            presenter.showProgress();
        }

        @Override
        public void onReportClick(int itemIndex) {
            presenter.showProgress();
        }
    };
}
