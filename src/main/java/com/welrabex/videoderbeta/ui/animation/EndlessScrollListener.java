/*
 * Watches a RecyclerView's scrolling and asks the subclass to load more once the last items come
 * into view. The subclass supplies the layout manager and adapter it measures against, and
 * onLoadMore. The listener also adds up the vertical scroll distance into a total that callers can
 * read or reset.
 */
package com.welrabex.videoderbeta.ui.animation;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * load more calculator, calls {@link #onLoadMore()} once the end of the list is visible
 */

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    /**
     * The running sum of every dy seen, in pixels; a negative dy for upward scrolls lowers it.
     */
    public int totalDy;
    int visibleCount, firstVisibleItem;

    @Override
    public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
        totalDy += dy;
        visibleCount = getLayoutManager().getChildCount();
        firstVisibleItem = getLayoutManager().findFirstVisibleItemPosition();
        // Items not yet passed minus the visible ones. With 50 items, 10 visible and the first
        // visible at 40, 50 - 10 <= 40 holds, so more is requested. The check runs on every scroll
        // callback, so it fires again on each scroll event while the condition stays true.
        if (getAdapter().getItemCount() - visibleCount <= firstVisibleItem)
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    onLoadMore();
                }
            });
    }

    public abstract void onLoadMore();
    public abstract LinearLayoutManager getLayoutManager();
    public abstract RecyclerView.Adapter getAdapter();

    public int getTotalDy() {
        return totalDy;
    }

    public void setTotalDy(int totalDy) {
        this.totalDy = totalDy;
    }
}
