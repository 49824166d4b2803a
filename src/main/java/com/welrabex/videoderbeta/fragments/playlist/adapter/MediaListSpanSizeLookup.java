/*
 * Gives GridLayoutManager the number of columns each position spans, using the same type rules as
 * MediaListItemSpacer.isFullSpan: full-width types return spanCount and media entries take one
 * column.
 */
package com.welrabex.videoderbeta.fragments.playlist.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.welrabex.videoderbeta.fragments.playlist.presenter.impl.PlaylistPresenter;

public class MediaListSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private RecyclerView recyclerView;
    private PlaylistPresenter dataSource;
    private int spanCount;

    public MediaListSpanSizeLookup(RecyclerView recyclerView, PlaylistPresenter dataSource, int spanCount) {
        this.dataSource = dataSource;
        this.recyclerView = recyclerView;
        this.spanCount = spanCount;
    }

    @Override
    public int getSpanSize(int i) {
        // With no adapter attached yet, every position takes the full row. Example with spanCount
        // 2: a non-full-span ad (999) takes 1 column and sits beside another item, while an ad the
        // data source cannot confirm takes both.
        if (recyclerView.getAdapter() != null) {
            final int type = recyclerView.getAdapter().getItemViewType(i);
            switch (type) {
                case 1:
                    return spanCount;
                case 2:
                    return 1;
                case 998:
                    return spanCount;
                case 999:
                    if (dataSource != null && i < dataSource.getItemCount() && dataSource.getItem(i).getType() == 999) {
                        return dataSource.getItem(i).getAd().isFullSpan() ? spanCount : 1;
                    }
                    return spanCount;
            }
        }
        return spanCount;
    }
}
