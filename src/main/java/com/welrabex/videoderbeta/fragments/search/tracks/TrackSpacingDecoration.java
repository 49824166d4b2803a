/*
 * Adds horizontal spacing around items in a horizontal track list: outer margins at the two ends,
 * 8dp on each side between items, and no vertical offset.
 */
package com.welrabex.videoderbeta.fragments.search.tracks;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welrabex.videoderbeta.utils.UiUtils;

import minelio.norderia.com.internal.AppUtils;

public class TrackSpacingDecoration extends RecyclerView.ItemDecoration {

    private int startMargin;
    private int edgeMargin;
    private int itemGap;
    private int endMargin;
    private int topMargin;
    private int bottomMargin;
    private boolean isRtl;

    public TrackSpacingDecoration(Context context) {

        startMargin = AppUtils.dpToPx(16f);
        edgeMargin = AppUtils.dpToPx(16f);
        itemGap = AppUtils.dpToPx(8f);
        endMargin = AppUtils.dpToPx(16f);
        topMargin = 0;
        bottomMargin = 0;
        isRtl = UiUtils.isRtlLayout(context);

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // For a view being removed this returns -1, and then only the top and bottom offsets are
        // set.
        int position = parent.getChildAdapterPosition(view);

        outRect.top = topMargin;
        outRect.bottom = bottomMargin;

        // In left-to-right layouts the first item gets 16dp left and 8dp right. Middle items get
        // 8dp on each side, so neighbours are 16dp apart, and the last item gets 8dp left and 16dp
        // right. Position 0 is checked first, so a single-item list gets the first-item margins.
        if(position >= 0) {

            // first and last items get the outer margins, mirrored for right-to-left layouts
            if(position == 0) {
                outRect.left = isRtl ? itemGap : startMargin;
                outRect.right = isRtl ? startMargin : itemGap;
            } else if(position == parent.getAdapter().getItemCount() - 1) {
                outRect.left = isRtl ? startMargin : itemGap;
                outRect.right = isRtl ? itemGap : endMargin;
            } else {
                outRect.left = outRect.right = itemGap;
            }
        }

    }

}
