/*
 * Builds the saved-sites grid inside a given parent and connects it to a SitesPresenter. The
 * constructor inflates the layout, sizes the grid at one column per 100 dp of screen width, wraps
 * a SitesAdapter in a long-press drag manager and attaches both to the RecyclerView. Adapter
 * callbacks go back to the presenter. Back handling leaves edit mode and cancels any drag. As the
 * feed ad host, it forwards ad placement and errors to the presenter. release nulls the fields the
 * other methods use, so it must be the last call.
 */
package com.welrabex.videoderbeta.fragments.browser.sites.view2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.appinit.config.SiteConfig;
import com.welrabex.videoderbeta.fragments.browser.sites.view.SitesPresenter;
import com.welrabex.videoderbeta.fragments.browser.sites.view.adapter.SitesAdapter;
import com.welrabex.videoderbeta.fragments.home.feed.cards.FeedAdViewHolder;
import com.welrabex.videoderbeta.mvp.view.adapter.FeedAdapter;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.norderia.ads.AdShowHelper;
import com.norderia.ads.feed.holder.FeedViewHolder;
import com.norderia.ads.fetch.core.model.ad.banner.BannerAd;
import com.norderia.ads.fetch.core.model.ad.BaseAd;
import com.h6ah4i.android.widget.advrecyclerviewcustom.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerviewcustom.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerviewcustom.utils.WrapperAdapterUtils;
import com.kabouzeid.appthemehelper.util.EdgeGlowUtil;
import minelio.norderia.com.internal.AppUtils;

public class SitesViewImpl implements FeedViewHolder.FeedViewHolderHost,SitesView{
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private RecyclerViewDragDropManager dragManager;
    private SitesAdapter adapter;
    private RecyclerView.Adapter wrappedAdapter;
    /**
     * Minimum width of the last loaded ad; count reads it and it stays 0 until loadAd runs.
     */
    private int adType;

    /**
     * Turns adapter callbacks into presenter calls; a drag start goes through setDragActive.
     */
    private SitesAdapter.SitesHeaderListener adapterListener = new SitesAdapter.SitesHeaderListener() {
        @Override
        public void onAddSitesClicked() {
            presenter.onAddSitesClicked();
        }

        @Override
        public void onEditRequested() {
            setDragActive(true);
        }

        @Override
        public void onSiteClicked(SiteConfig site) {
            presenter.onSiteClicked(site);
        }

        @Override
        public void onSiteRemoveRequested(SiteConfig site) {
            presenter.onSiteRemoved(site);
        }
    };
    /**
     * Bound to the main looper, so runDelayed posts there whatever thread calls it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private SitesPresenter presenter;

    public SitesViewImpl(ViewGroup parent, SitesPresenter presenter) {
        this.presenter = presenter;

        // Inflated with attachToRoot false and then added to the parent explicitly.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_saved_sites,parent,false);
        parent.addView(view);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        EdgeGlowUtil.setEdgeGlowColor(recyclerView);

        // Truncated to whole columns: a 411 dp wide screen gives 4, and a width under 100 dp would
        // give 0, which GridLayoutManager does not accept.
        final int columnCount = (int) (AppUtils.getScreenWidthDp(parent.getContext()) / 100);

        layoutManager = new GridLayoutManager(parent.getContext(), columnCount,
                LinearLayoutManager.VERTICAL, false);

        // Site tiles take one column; every other row spans the full width.
        GridLayoutManager.SpanSizeLookup spanSizeProvider = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Type 5, the add-sites tile, and any unlisted type fall to the default and take
                // one column.
                int viewType = adapter.getItemViewType(position);
                switch (viewType) {
                    case 0: {
                        return columnCount;
                    }
                    default:
                    case 1: {
                        return 1;
                    }
                    case 2:
                    case 3:
                    case 4: {
                        return columnCount;
                    }
                }
            }
        };

        layoutManager.setSpanSizeLookup(spanSizeProvider);

        dragManager = new RecyclerViewDragDropManager();
        // A drag starts only after a 300 ms long press, not on touch; the adapter's
        // onCheckCanStartDrag then enters edit mode.
        dragManager.setInitiateOnTouch(false);
        dragManager.setInitiateOnLongPress(true);
        dragManager.setLongPressTimeout(300);

        adapter = new SitesAdapter(parent.getContext(),adapterListener,this,presenter.getDataProvider());
        // The RecyclerView gets the wrapped adapter so the drag manager can handle moves, while
        // getAdapter and the span lookup use the inner one.
        wrappedAdapter = dragManager.createWrappedAdapter(adapter);
        DraggableItemAnimator animator = new DraggableItemAnimator();

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrappedAdapter);
        recyclerView.setItemAnimator(animator);
        dragManager.attachRecyclerView(recyclerView);
    }

    @Override
    public FeedAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void release() {
        // Teardown order: the drag manager first, then the animator and adapter are detached from
        // the view, then the wrapper chain is released.
        if (dragManager != null) {
            dragManager.release();
            dragManager = null;
        }
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(null);
        recyclerView = null;
        if (wrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }
        adapter = null;
        layoutManager = null;
    }

    @Override
    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    @Override
    public boolean handleBack() {
        boolean handled = false;
        // Back is consumed only when it ends edit mode; setEditMode redraws the tiles without
        // wobble.
        if (adapter.isEditMode()) {
            adapter.setEditMode(false);
            setDragActive(false);
            handled = true;
        }
        return handled;
    }

    @Override
    public void cancelDrag() {
        dragManager.cancelDrag();
    }

    private void setDragActive(boolean active) {
        if (!active) {
            dragManager.cancelDrag();
        }
    }

    @Override
    public Context getContext() {
        return recyclerView.getContext();
    }

    @Override
    public void loadAd(BaseAd baseAd) {
        // Stores the ad's minimum width for count, then inflates a feed-style ad holder into the
        // list's parent and places it. baseAd must be a BannerAd or the cast throws.
        adType = baseAd.getInfo().getMinWidth();
        AdShowHelper.placeInConstraintLayout(baseAd.getInfo().getMinWidth(), new FeedAdViewHolder(LayoutInflater.from(recyclerView.getContext())
                .inflate(R.layout.item_ad_search_feed_style,(ViewGroup) recyclerView.getParent(),false),this),(BannerAd)baseAd,recyclerView);

    }

    @Override
    public void runDelayed(Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable,delay);
    }


    @Override
    public int getAdPositionAt(int index) {
        return presenter.getAdInterval();
    }

    @Override
    public int getViewType() {
        return presenter.getViewType();
    }

    @Override
    public void setTextAt(int index, String text) {
        presenter.showAdError(index,text);
    }

    @Override
    public void onAdRemoved(int index) {
        presenter.onSiteMenuOpened(index);
    }

    @Override
    public void setAdAt(int index, BaseAd ad) {
        presenter.showAd(index,ad);
    }

    @Override
    public int getContainerId() {
        // Container id the feed ad holder places ad views into.
        return R.id.ad_container;
    }

    @Override
    public int count() {
        // Passes the stored ad width and the list to a utility and returns its result.
        return VideoderUtils.getSiblingHeight(adType,recyclerView);
    }
}
