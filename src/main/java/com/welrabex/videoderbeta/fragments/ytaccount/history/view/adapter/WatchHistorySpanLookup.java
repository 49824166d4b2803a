/*
 * Gives each grid position its width in spans by its adapter view type. Media items take one
 * column and options rows and type 998 take the whole row. A type 999 ad takes one column or the
 * whole row, depending on the ad's isFullSpan.
 */
package com.welrabex.videoderbeta.fragments.ytaccount.history.view.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.welrabex.videoderbeta.fragments.ytaccount.history.presenter.adapter.WatchHistoryAdapterItem;
import com.welrabex.videoderbeta.fragments.ytaccount.history.presenter.adapter.WatchHistoryView;

public class WatchHistorySpanLookup extends GridLayoutManager.SpanSizeLookup {

    private RecyclerView recyclerView;
    private WatchHistoryView dataSource;
    private int spanCount;

    public WatchHistorySpanLookup(RecyclerView recyclerView, int spanCount, WatchHistoryView dataSource) {
        this.recyclerView = recyclerView;
        this.dataSource = dataSource;
        this.spanCount = spanCount;
    }

    @Override
    public int getSpanSize(int position) {
        // With no adapter attached yet, and for view types not listed in the switch, the item
        // takes the whole row.
        if(recyclerView.getAdapter() != null) {
            int type = recyclerView.getAdapter().getItemViewType(position);

            switch (type) {
                case 1: return 1;
                case 2:
                case 998: return spanCount;
                case 999:
                    if(dataSource == null) return spanCount;
                    // The ad check runs only when the position lies inside the data view and the
                    // item there is type 999; otherwise the item takes spanCount. For example,
                    // with three columns an ad that is not full span gets 1.
                    if(position < dataSource.getItemCount()) {
                        WatchHistoryAdapterItem item = dataSource.getItem(position);
                        if(item.getType() == 999) {
                            return item.getAd().isFullSpan() ? spanCount: 1;
                        }
                    }

                    return spanCount;
            }
        }

        return spanCount;
    }
}
