/*
 * Pads the items of an album list with 8dp between neighbours and 16dp at the outer ends, swapping
 * sides in right-to-left layouts. The layout direction is read once, in the constructor, and
 * vertical offsets are always zero.
 */
package com.welrabex.videoderbeta.fragments.search.adapter.album;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welrabex.videoderbeta.utils.VideoderUtils;
import minelio.norderia.com.internal.AppUtils;

public class AlbumItemSpacer extends RecyclerView.ItemDecoration {

    private int leftEdgeSpacing = AppUtils.dpToPx(16.0F);
    private int rightEdgeSpacing = AppUtils.dpToPx(16.0F);
    private int innerSpacing = AppUtils.dpToPx(8.0F);
    private int narrowRightSpacing = AppUtils.dpToPx(16.0F);

    private int topSpacing = 0;
    private int bottomSpacing = 0;

    private boolean isRtl;

    public AlbumItemSpacer(Context context) {
        this.isRtl = VideoderUtils.isRtlLayout(context);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int adapterPosition = parent.getChildAdapterPosition(view);
        // Top and bottom are set before the position check, so even views without an adapter
        // position get zero vertical offset.
        outRect.top = topSpacing;
        outRect.bottom = bottomSpacing;
        if (adapterPosition < 0)
            return;

        // A single-item list takes this branch, so its only item gets the first-item edges rather
        // than the last-item ones.
        if (adapterPosition == 0) {

            outRect.left = isRtl ? innerSpacing : leftEdgeSpacing;
            outRect.right = isRtl ? leftEdgeSpacing : innerSpacing;

        } else if (adapterPosition == parent.getAdapter().getItemCount() - 1) {

            // Left-to-right example: the first item gets left 16dp and right 8dp, and the last
            // item gets left 8dp and right 16dp.
            outRect.left = isRtl ? leftEdgeSpacing : innerSpacing;
            outRect.right = isRtl ? innerSpacing : narrowRightSpacing;

        } else {
            outRect.left = outRect.right = innerSpacing;
        }

    }
}
