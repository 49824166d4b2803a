/*
 * Decides how many grid columns each filter row spans: section titles and unknown types fill the
 * whole row, and crumbs take one column.
 */
package com.welrabex.videoderbeta.fragments.search.filter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import minelio.norderia.com.internal.AppUtils;

public class FilterSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private int spanCount;
    private RecyclerView recyclerView;

    public FilterSpanSizeLookup(RecyclerView recyclerView) {

        int minColumnWidth = AppUtils.dpToPx(200f);
        // The column count is the screen width divided by a 200dp column width, and at least 2.
        // For example, with a 400px column width, a 1440px screen gives 3.6, truncated to 3, and a
        // 700px screen gives 1, raised to 2.
        spanCount = Math.max(2, (int) (AppUtils.getScreenWidth(recyclerView.getContext()) / minColumnWidth));

        this.recyclerView = recyclerView;

    }

    @Override
    public int getSpanSize(int position) {

        // Until an adapter is attached, every position spans the full row.
        if(recyclerView.getAdapter() != null) {

            int viewType = recyclerView.getAdapter().getItemViewType(position);
            // section titles fill the whole row, crumbs take a single column
            if (viewType == 1) {
                return spanCount;
            } else if (viewType == 2) {
                return 1;
            } else {
                return spanCount;
            }

        }

        return spanCount;

    }

    /**
     * Lets the GridLayoutManager be built with the same column count this lookup uses.
     */
    public int getSpanCount() {
        return spanCount;
    }

}
