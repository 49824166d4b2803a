/*
 * Tells a GridLayoutManager how many columns each search result occupies. Types 2 and 4 take one
 * column, ad rows ask the data source, and every other type takes all spanCount columns. For
 * example, with spanCount 2, two media items sit side by side while a type 1 row fills the whole
 * width.
 */
package com.welrabex.videoderbeta.fragments.search.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.welrabex.videoderbeta.fragments.search.presenter.adapter.SearchResultsView;

public class SearchSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private int spanCount;

    private RecyclerView recyclerView;

    private SearchResultsView dataSource;


    public SearchSpanSizeLookup(@NonNull RecyclerView recyclerView, SearchResultsView dataSource, int spanCount) {

        this.spanCount = spanCount;
        this.recyclerView = recyclerView;
        this.dataSource = dataSource;
    }

    @Override
    public int getSpanSize(int position) {
        // Reads the view type through the RecyclerView's current adapter, so an adapter must be
        // set before the layout asks for span sizes.
        int vt = recyclerView.getAdapter().getItemViewType(position);
        switch (vt) {

            case 1:
            case 8:
            case 3:
            case 6:
            case 7:
            case 998:
                return spanCount;

            case 2:
            case 4:
                return 1;

            case 999:

                if (dataSource != null && position < dataSource.getItemCount() && dataSource.getItem(position).getType() == 999) {
                    return dataSource.getItem(position).getAd().isFullSpan() ? spanCount : 1;
                } else
                    return spanCount;

            default:
                return spanCount;
        }

    }
}
