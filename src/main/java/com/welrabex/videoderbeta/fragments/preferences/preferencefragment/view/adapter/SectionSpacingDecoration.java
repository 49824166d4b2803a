/*
 * Adds a top gap above the first item and a bottom gap below the last, with zero offsets
 * everywhere else.
 */
package com.welrabex.videoderbeta.fragments.preferences.preferencefragment.view.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import minelio.norderia.com.internal.AppUtils;

public class SectionSpacingDecoration extends RecyclerView.ItemDecoration {
    /**
     * At 0 dp the spacing is 0 px, so every offset computed here is zero.
     */
    int topBottomSpacing = AppUtils.dpToPx(0.0F);
    public SectionSpacingDecoration()
    {

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = 0;
        outRect.right = 0;
        outRect.bottom = 0;
        outRect.top = 0;
        int position = parent.getChildAdapterPosition(view);
        // A one-item list gets only the top gap, because the else-if skips the last-item check for
        // position 0. A view being removed reports NO_POSITION and gets no gap.
        if(position == 0)
            outRect.top = topBottomSpacing;
        else if(position == parent.getAdapter().getItemCount() - 1)
            outRect.bottom = topBottomSpacing;
    }
}
