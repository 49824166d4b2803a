/*
 * Computes the margins around each search result so that full-width rows and grid cells get
 * matching edges and gaps, mirrored for right-to-left layouts. getItemOffsets first gets the row's
 * view type and adapter position. It then reads the per-position column alignment and row-start
 * flag held by the base spacer, after calling ensureLayout. isFullSpan answers, by view type,
 * which rows fill the whole width. For the types both classes list, it matches
 * SearchSpanSizeLookup's span sizes.
 */
package com.welrabex.videoderbeta.fragments.search.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welrabex.videoderbeta.fragments.search.presenter.adapter.SearchResultsView;
import com.welrabex.videoderbeta.mvp.view.adapter.BaseFeedItemSpacer;
import minelio.norderia.com.internal.AppUtils;

public class SearchItemSpacer extends BaseFeedItemSpacer {

    /**
     * Every spacing is converted from dp to pixels once, when the spacer is created. Start and end
     * apply to row-start items and the last item, section to gaps between rows, and small to gaps
     * between grid columns.
     */
    private int startSpacing = AppUtils.dpToPx(16.0F);
    private int endSpacing = AppUtils.dpToPx(16.0F);

    private int mediumSpacing = AppUtils.dpToPx(16.0F);
    private int largeSpacing = AppUtils.dpToPx(16.0F);
    private int sectionSpacing = AppUtils.dpToPx(12.0F);
    private int smallSpacing = AppUtils.dpToPx(8.0F);

    private SearchResultsView dataSource;

    public SearchItemSpacer(Context context, int spanCount, SearchResultsView dataSource) {
        super(context, spanCount);
        this.dataSource = dataSource;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {


        // A view with no adapter position, or a position past the current count, keeps whatever
        // offsets outRect already holds.
        int adapterPosition = parent.getChildAdapterPosition(view);
        if (adapterPosition < 0 || adapterPosition >= parent.getAdapter().getItemCount())
            return;

        // Must run before itemAlignments and rowStartFlags are read for this position.
        ensureLayout(adapterPosition, parent);

        int vt = parent.getAdapter().getItemViewType(adapterPosition);
        // Types without a case, including 5, 8 and 999, keep align 0.
        int align = 0;
        switch (vt) {

            case 1:
                align = 0;
                break;

            case 2:
                align = 2;
                break;

            case 3:
                align = 1;
                break;

            case 4:
                align = 2;
                break;

            case 6:
            case 7:
                align = 3;
                break;

            case 998:
                align = 1;
                break;
        }


        // Worked example in a left-to-right layout: alignment 0 gives left 16dp and right 8dp,
        // alignment 1 gives left 8dp and right 16dp, and alignment 2 gives 8dp on both sides. In a
        // right-to-left layout the two sides swap.
        int itemAlignment = itemAlignments.get(adapterPosition);
        boolean leftPadding = itemAlignment == 0;
        boolean rightPadding = itemAlignment == 1;

        boolean topPadding = rowStartFlags.get(adapterPosition) == 1;
        // Only the very last adapter item gets endSpacing at its bottom; every other item gets the
        // 12dp section gap.
        boolean bottomPadding = adapterPosition == parent.getAdapter().getItemCount() - 1;

        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;

        // only alignment 1 gets offsets here, the others stay at zero
        switch (align) {

            // Types 3 and 998 end up with 16dp on both sides, since medium and large spacing are
            // equal. They get 16dp on top when the row-start flag is set, otherwise 12dp.
            case 1: {

                left = rtlLayout ? largeSpacing : mediumSpacing;
                right = rtlLayout ? mediumSpacing : largeSpacing;
                top = topPadding ? startSpacing : sectionSpacing;
                bottom = bottomPadding ? endSpacing : sectionSpacing;

                break;
            }

        }

        // grid items override the offsets based on their column
        switch (itemAlignment) {
            case 0:
            case 1:
            case 2:
                left = rtlLayout ? rightPadding ? largeSpacing : smallSpacing :
                        leftPadding ? mediumSpacing : smallSpacing;
                right = rtlLayout ? leftPadding ? mediumSpacing : smallSpacing :
                        rightPadding ? largeSpacing : smallSpacing;
                top = topPadding ? startSpacing : sectionSpacing;
                bottom = bottomPadding ? endSpacing : sectionSpacing;

        }
        // If the item's alignment is outside 0 to 2, the values from the align switch, or zeros,
        // are what get applied.
        outRect.left = left;
        outRect.right = right;
        outRect.top = top;
        outRect.bottom = bottom;
    }

    @Override
    protected boolean isFullSpan(int viewType, int position) {
        switch (viewType) {


            case 1:
            case 3:
            case 6:
            case 7:
            case 998:
            case 8:
                return true;

            case 2:
            case 4:
                return false;

            case 999:

                // For ad rows the data source decides, but only when the position is within its
                // range and the item there has type 999. Otherwise the ad row defaults to full
                // width.
                if (dataSource != null && position < dataSource.getItemCount() && dataSource.getItem(position).getType() == 999) {
                    return dataSource.getItem(position).getAd().isFullSpan();
                } else
                    return true;

            // Unlisted view types are treated as single-column cells here.
            default:
                return false;
        }
    }
}
