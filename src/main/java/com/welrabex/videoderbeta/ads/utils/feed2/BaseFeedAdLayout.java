/*
 * Builds a feed screen around a view that holds a DragSelectRecyclerView and a ScrollToTopView. It
 * sets up a GridLayoutManager using the subclass's column count and span lookup, adds the
 * subclass's spacer as an item decoration, and attaches the subclass's adapter. Scrolling passes
 * through an EndlessScrollListener, which asks the handler P to load more items, forwards each
 * vertical delta, and refreshes the scroll-to-top control. The same object also serves as the host
 * for feed view holders and ad callbacks, and most of these calls are forwarded to P. Posted work
 * runs on a main-thread Handler.
 */
package com.welrabex.videoderbeta.ads.utils.feed2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.ads.utils.feed.FeedAdHandler;
import com.welrabex.videoderbeta.mvp.view.adapter.BaseFeedItemSpacer;
import com.welrabex.videoderbeta.mvp.view.adapter.SpacedFeedAdapter;
import com.welrabex.videoderbeta.ui.animation.EndlessScrollListener;
import com.welrabex.videoderbeta.ui.customviews.ScrollToTopView;
import com.welrabex.videoderbeta.ui.customviews.drag_select.DragSelectAdapter;
import com.welrabex.videoderbeta.ui.customviews.drag_select.DragSelectRecyclerView;
import com.welrabex.videoderbeta.utils.AppUtils;
import com.welrabex.videoderbeta.utils.ThemeSettings;
import com.crashlytics.android.Crashlytics;
import com.norderia.ads.AdShowHelper;
import com.norderia.ads.feed.holder.FeedViewHolder;
import com.norderia.ads.fetch.core.model.ad.BaseAd;
import com.norderia.ads.fetch.core.model.ad.banner.BannerAd;

public abstract class BaseFeedAdLayout<AVH extends SpacedFeedAdapter, P extends FeedAdHandler, IS extends BaseFeedItemSpacer, A extends DragSelectAdapter>
        implements FeedViewHolder.FeedViewHolderHost, FeedAdView<AVH>, ScrollToTopView.ScrollToTopCallback {

    protected Handler handler;
    protected ThemeSettings feedItemLoader;
    protected View view;
    protected A dragSelectAdapter;
    protected DragSelectRecyclerView recyclerView;
    protected P adapter;
    protected IS itemSpacer;
    protected AVH viewAdapter;
    protected FeedAdView.ActivityProvider activityProvider;
    protected int columnCount;
    protected EndlessScrollListener scrollListener;
    protected GridLayoutManager layoutManager;
    private ScrollToTopView scrollToTopView;
    private int lastAdPosition;

    public BaseFeedAdLayout(View view, P adapter, FeedAdView.ActivityProvider activityProvider) {
        // Bound to the main looper, so anything posted through it runs on the UI thread whatever
        // thread posts it.
        handler = new Handler(Looper.getMainLooper());
        this.view = view;
        this.adapter = adapter;
        this.activityProvider = activityProvider;
        recyclerView = view.findViewById(R.id.recycler_view);
        scrollToTopView = view.findViewById(R.id.scroll_to_top_view);

        feedItemLoader = new ThemeSettings(getContext());
        // These abstract factories run inside this constructor, before the subclass constructor
        // body runs. Any field the subclass sets in its own constructor is still unassigned when
        // they are called.
        columnCount = getColumnCount();
        layoutManager = new GridLayoutManager(view.getContext(), columnCount);
        itemSpacer = createItemSpacer();
        viewAdapter = createViewAdapter();
        // A erases to DragSelectAdapter, so createViewAdapter must return an object that is also a
        // DragSelectAdapter, or this cast throws ClassCastException.
        dragSelectAdapter = (A) viewAdapter;

        scrollToTopView.setCallback(this);

        GridLayoutManager.SpanSizeLookup spanSizeLookup = createSpanSizeLookup();
        // The span lookup is installed before the manager is attached, so the first layout already
        // uses the subclass's span sizes.
        layoutManager.setSpanSizeLookup(spanSizeLookup);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.addItemDecoration(itemSpacer);
        scrollListener = new EndlessScrollListener() {
            @Override
            public LinearLayoutManager getLayoutManager() {
                // GridLayoutManager extends LinearLayoutManager, so the grid manager satisfies
                // this listener.
                return layoutManager;
            }

            @Override
            public RecyclerView.Adapter getAdapter() {
                return dragSelectAdapter;
            }

            @Override
            public void onLoadMore() {
                adapter.loadMore();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The super call keeps the endless-scroll check that triggers onLoadMore.
                super.onScrolled(recyclerView, dx, dy);
                // dy is positive when the list scrolls toward later items.
                adapter.onScrolled(dy);
                scrollToTopView.refresh();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(dragSelectAdapter);
    }

    protected abstract int getColumnCount();

    protected abstract AVH createViewAdapter();

    protected abstract IS createItemSpacer();

    protected abstract GridLayoutManager.SpanSizeLookup createSpanSizeLookup();

    @Override
    public AVH getFeedAdapter() {
        return viewAdapter;
    }

    @Override
    public Context getContext() {
        return activityProvider.getActivity();
    }

    @Override
    public void showAd(int position, BaseAd baseAd) {
        // The ad must be a BannerAd or the cast throws. A new feed view holder is inflated under
        // the recycler view's parent, with this layout as its host.
        AdShowHelper.placeInConstraintLayout(baseAd.getInfo().getMinWidth(),
                AppUtils.createFeedViewHolder((ViewGroup) recyclerView.getParent(), this), (BannerAd) baseAd, recyclerView);
        // The same min-width value passed above is kept, and count() later hands it to
        // getSiblingHeight.
        lastAdPosition = baseAd.getInfo().getMinWidth();
    }

    @Override
    public int getScrollState() {
        return recyclerView.getScrollState();
    }

    @Override
    public int count() {
        return AppUtils.getSiblingHeight(lastAdPosition, recyclerView);
    }

    @Override
    public void post(Runnable runnable) {
        // On the main thread the runnable runs at once, before this method returns; from any other
        // thread it is queued on the handler.
        if (Looper.getMainLooper() == Looper.myLooper()) runnable.run();
        else handler.post(runnable);
    }

    @Override
    public void postDelayed(Runnable runnable, long l) {
        // Unlike post, this always queues, even when called on the main thread.
        handler.postDelayed(runnable, l);
    }

    // Scrolls the list by two pixels after a short delay so that scroll callbacks run again.
    @Override
    public void nudgeScroll() {
        // The delayed run is skipped entirely until both the list and the handler exist.
        if (recyclerView == null || handler == null) return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (recyclerView != null) recyclerView.scrollBy(0, 2);
                } catch (Exception e) {
                    // A failure inside the delayed scroll is reported to Crashlytics instead of
                    // being thrown on the main thread.
                    Crashlytics.logException(e);
                }
            }
        }, 300);
    }

    @Override
    public int getAdPositionAt(int position) {
        return adapter.getSpacing(position);
    }


    @Override
    public int getViewType() {
        return adapter.getAdModelId();
    }

    @Override
    public void setTextAt(int position, String text) {
        adapter.reportError(position, text);
    }

    @Override
    public void onAdRemoved(int position) {
        adapter.onAdClicked(position);
    }

    @Override
    public void setAdAt(int position, BaseAd baseAd) {
        adapter.loadAd(position, baseAd);
    }

    @Override
    public int getContainerId() {
        return R.id.ad_container;
    }

    @Override
    public boolean isPrefetchEnabled() {
        // Prefetch is turned off for every feed built on this layout.
        return false;
    }

    public int getSpanSize(int position) {
        // The span a position takes is whatever the spacer's findRowEnd reports for it within the
        // current recycler view.
        return itemSpacer.findRowEnd(position, recyclerView);
    }

    @Override
    public void setDragSelectActive(boolean enable, int start) {
        recyclerView.setDragSelectActive(enable, start);
    }

    @Nullable
    @Override
    public LinearLayoutManager getLayoutManager(int position) {
        // The single grid manager is returned for every position.
        return layoutManager;
    }

    @Override
    public void onScrollToTop() {
        // Jumps straight to the first item; stopScroll then halts any fling still running, so it
        // does not carry the list away from the top.
        layoutManager.scrollToPosition(0);
        recyclerView.stopScroll();
    }
}
