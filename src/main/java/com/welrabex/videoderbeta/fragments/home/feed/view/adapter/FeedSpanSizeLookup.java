/*
 * Tells GridLayoutManager how many columns each home feed row covers, reading the view type from
 * the RecyclerView's adapter. Only types 5 and 6, and ads that report they are not full span, take
 * one column. Everything else, including unknown types, fills all spanCount columns. With
 * spanCount 3, three type 5 cards share a row. The table mirrors FeedItemSpacer.isFullSpan.
 */
package com.welrabex.videoderbeta.fragments.home.feed.view.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.welrabex.videoderbeta.fragments.home.feed.presenter.list.FeedListView;

/**
 * Calculates sizes for items in recyclerview
 */
public class FeedSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private RecyclerView recyclerView;
    private FeedListView feedItems;
    private int spanCount;

    public FeedSpanSizeLookup(@NonNull RecyclerView recyclerView, FeedListView feedItems, int spanCount) {
        this.recyclerView = recyclerView;
        this.feedItems = feedItems;
        this.spanCount = spanCount;
    }

    @Override
    public int getSpanSize(int position) {

        int viewType = recyclerView.getAdapter().getItemViewType(position);

        switch (viewType){
            case 13:
            case 998:
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 7:
            case 9:
            case 10:
                return spanCount;
            case 5:
            case 6:
                return 1;
            case 11:
                return spanCount;
            case 999:
                // The ad is read only when feedItems covers the position and actually holds an ad
                // there.
                if (feedItems!=null && position < feedItems.getItemCount() && feedItems.getItem(position).getType()== 999){
                    boolean isFullWidth = feedItems.getItem(position).getAd().isFullSpan();
                    return isFullWidth ? spanCount : 1;
                }
                return spanCount;

        }
        return spanCount;
    }
}
