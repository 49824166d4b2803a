/*
 * Computes per-item padding for the playlist grid and tells the base spacer which view types fill
 * a whole row. getItemOffsets reads the per-position alignment and row-start flags that
 * ensureLayout prepares in BaseFeedItemSpacer. It mirrors start and end spacing for right-to-left
 * layouts and adds a larger gap below the last item.
 */
package com.welrabex.videoderbeta.fragments.playlist.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welrabex.videoderbeta.fragments.playlist.presenter.impl.PlaylistPresenter;
import com.welrabex.videoderbeta.mvp.view.adapter.BaseFeedItemSpacer;

import minelio.norderia.com.internal.AppUtils;

public class MediaListItemSpacer extends BaseFeedItemSpacer {

    /**
     * Consulted only for ad items (type 999), to ask whether the ad wants the full width; it may
     * be null.
     */
    private PlaylistPresenter dataSource;
    private int edgeSpacing;
    private int bottomSpacing;
    private int sideSpacingStart;
    private int sideSpacingEnd;
    private int verticalSpacing;
    private int compactSpacing;

    public MediaListItemSpacer(Context context, int spanCount, PlaylistPresenter dataSource) {
        super(context, spanCount);
        this.dataSource = dataSource;
        // Pixel sizes are fixed once here from density-independent values: 16dp at the edges and
        // sides, 12dp between rows, and 8dp on inner sides next to a neighbour.
        edgeSpacing = AppUtils.dpToPx(16.0F);
        bottomSpacing = AppUtils.dpToPx(16.0F);
        sideSpacingStart = AppUtils.dpToPx(16.0F);
        sideSpacingEnd = AppUtils.dpToPx(16.0F);
        verticalSpacing = AppUtils.dpToPx(12.0F);
        compactSpacing = AppUtils.dpToPx(8.0F);
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views no longer bound to a position report -1, so they keep whatever offsets outRect
        // already holds.
        if (position < 0 || position >= parent.getAdapter().getItemCount()) {
            return;
        }
        ensureLayout(position, parent);
        final int viewType = parent.getAdapter().getItemViewType(position);

        final int alignment = itemAlignments.get(position);
        final boolean isRightAligned = (alignment == 1);
        final boolean isLeftAligned = (alignment == 0);
        final boolean isRowStart = rowStartFlags.get(position) == 1;
        final boolean isLast = (position == parent.getAdapter().getItemCount() - 1);

        int left = 0;
        int right = 0;
        int bottom = 0;
        int top = 0;
        // Header rows get 16dp on both sides, but the alignment switch below overwrites left and
        // right for alignments 0, 1 and 2.
        if (viewType == 1) {
            left = sideSpacingStart;
            right = sideSpacingEnd;
        }
        // Worked case, left-to-right with alignment 0, an item that is neither a row start nor
        // last: left 16dp, right 8dp, top 12dp, bottom 12dp. An alignment outside 0 to 2 leaves
        // top and bottom at zero.
        switch (alignment) {
            case 0:
            case 1:
            case 2:
                if (rtlLayout) {
                    // start and end spacing trade sides
                    right = isLeftAligned ? sideSpacingStart : compactSpacing;
                    left = isRightAligned ? sideSpacingEnd : compactSpacing;
                } else {
                    left = isLeftAligned ? sideSpacingStart : compactSpacing;
                    right = isRightAligned ? sideSpacingEnd : compactSpacing;
                }

                // The first item of a row gets half the vertical gap on top, 6dp instead of 12dp.
                top = isRowStart ? (verticalSpacing / 2) : verticalSpacing;
                bottom = isLast ? bottomSpacing : verticalSpacing;

        }

        outRect.left = left;
        outRect.right = right;
        outRect.top = top;
        outRect.bottom = bottom;
    }

    @Override
    protected boolean isFullSpan(int viewType, int position) {
        switch (viewType) {
            case 1:
                return true;
            case 2:
                return false;
            // Type 998 is always full width. For 999 the ad decides, but only when the data source
            // confirms the item at that position really is an ad; otherwise it falls back to full
            // width. Unknown types are not full span.
            case 998:
                return true;
            case 999:
                if (dataSource != null && position < dataSource.getItemCount() && dataSource.getItem(position).getType() == 999) {
                    return dataSource.getItem(position).getAd().isFullSpan();
                }
                return true;
        }
        return false;
    }
}
