/*
 * An item decoration that gives every cell of a grid, staggered grid or linear list the same gap
 * between cells and at the outer edges. getItemOffsets reads and caches the layout's orientation
 * and span count. It works out each item's span size and span index, then applyOffsets starts from
 * half gaps and widens the sides that touch an edge to the full gap. The row and column tests swap
 * roles with orientation, and the left and right edges swap when reverseLayout is set.
 */
package com.welrabex.videoderbeta.ui.animation;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * item decoration that spaces the items of a grid, staggered grid or linear layout evenly
 */

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private boolean reverseLayout;
    /**
     * Each inner side gets half a gap, so two neighbours add up to one full gap. Integer division
     * rounds odd values down: a spacing of 9 gives inner gaps of 4 + 4 = 8 and outer edges of 9.
     */
    private int verticalSpacing, horizontalSpacing, halfVerticalSpacing, halfHorizontalSpacing;
    /**
     * -1 means not yet read. Both values are read once and then cached, so later changes to the
     * layout manager are not picked up.
     */
    private int orientation = -1;
    private int spanCount = -1;

    public GridSpacingDecoration(boolean reverseLayout, int verticalSpacing, int horizontalSpacing) {
        this.verticalSpacing = verticalSpacing;
        this.horizontalSpacing = horizontalSpacing;
        this.halfVerticalSpacing = this.verticalSpacing/2;
        this.halfHorizontalSpacing = this.horizontalSpacing/2;
        this.reverseLayout = reverseLayout;
    }

    public GridSpacingDecoration(boolean reverseLayout, int spacingSizePx) {
        this(reverseLayout, spacingSizePx, spacingSizePx);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if (orientation == -1) {
            orientation = getOrientation(parent);
        }
        if (spanCount == -1) {
            spanCount = getSpanCount(parent);
        }

        // The total number of adapter items, not only the attached children, so the last-row test
        // is made against the whole list.
        int childCount = parent.getLayoutManager().getItemCount();
        int childIndex = parent.getChildAdapterPosition(view);

        int itemSpanSize = getSpanSize(parent, childIndex);
        int spanIndex = getColumnIndex(parent, childIndex);

        // An unknown layout manager gives -1, and no offsets are set for it.
        if (spanCount < 1) return;

        applyOffsets(outRect, parent, childCount, childIndex, itemSpanSize, spanIndex);
    }

    /**
     * determines the offsetting to achieve same spacing at each cell in the given
     * layoutManager's grid
     *
     * @param outRect the {@link Rect} to be populated with the intended offsets
     * @param parent the recyclerview to which this ItemDecoration is applied
     * @param childCount the total number of children contained by this recyclerview
     * @param childIndex the index of the child for which the offsets are being calculated
     * @param itemSpanSize the number of spans this {@link View} occupies
     * @param spanIndex the columnIndex of the {@link View} to be decorated
     */
    protected void applyOffsets(Rect outRect, RecyclerView parent, int childCount, int childIndex, int itemSpanSize, int spanIndex) {
        // Start every item with half gaps, then widen the sides that sit on an outer edge.
        outRect.top = outRect.bottom = halfVerticalSpacing;
        outRect.left = outRect.right = halfHorizontalSpacing;

        if (isFirstRow(parent, childCount, childIndex, itemSpanSize, spanIndex))
            outRect.top = verticalSpacing;
        // With reverseLayout, the first column lies on the right, so the wide side moves to the
        // right.
        if (isFirstColumn(parent, childCount, childIndex, itemSpanSize, spanIndex))
            if (!reverseLayout)
                outRect.left = horizontalSpacing;
            else
                outRect.right = horizontalSpacing;
        // The same swap applies to the last column.
        if (isLastColumn(parent, childCount, childIndex, itemSpanSize, spanIndex))
            if (!reverseLayout)
                outRect.right = horizontalSpacing;
            else
                outRect.left = horizontalSpacing;
        if (isLastRow(parent, childCount, childIndex, itemSpanSize, spanIndex))
            outRect.bottom = verticalSpacing;
    }
    /**
     * Returns -1 for a layout manager of any other type; getItemOffsets then bails out.
     */
    protected int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager)layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager)layoutManager).getSpanCount();
        } else if (layoutManager instanceof LinearLayoutManager) {
            return 1;
        }
        return -1;
    }
    /**
     * Only GridLayoutManager can give an item more than one span; every other supported layout
     * counts each item as one.
     */
    protected int getSpanSize(RecyclerView parent, int childIndex) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager)layoutManager).getSpanSizeLookup().getSpanSize(childIndex);
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            return 1;
        } else if (layoutManager instanceof LinearLayoutManager) {
            return 1;
        }
        return -1;
    }
    /**
     * The staggered grid index is taken as position modulo spanCount rather than the lane the item
     * was actually placed in.
     */
    protected int getColumnIndex(RecyclerView parent, int childIndex) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager)layoutManager).getSpanSizeLookup().getSpanIndex(childIndex, spanCount);
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            return childIndex % spanCount;
        } else if (layoutManager instanceof LinearLayoutManager) {
            return 0;
        }
        return -1;
    }
    /**
     * GridLayoutManager extends LinearLayoutManager, so grids are handled by the first branch. A
     * layout of no known type is treated as vertical.
     */
    protected int getOrientation(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager)layoutManager).getOrientation();
        } else if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager)layoutManager).getOrientation();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager)layoutManager).getOrientation();
        }
        return LinearLayoutManager.VERTICAL;
    }

    protected boolean isFirstColumn(RecyclerView parent, int childCount, int childIndex, int itemSpanSize, int spanIndex) {
        // In the vertical orientation columns run across and rows run down; otherwise the roles
        // swap.
        if (orientation == LinearLayoutManager.VERTICAL) {
            return spanIndex == 0;
        } else {
            // In a horizontal layout the first column is the first set of items along the scroll
            // axis. This is decided by whether the spans up to this item fit into one span count.
            return childIndex == 0 || hasItemsBefore(childIndex < spanCount, parent, childIndex);
        }
    }

    protected boolean isLastColumn(RecyclerView parent, int childCount, int childIndex, int itemSpanSize, int spanIndex) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // An item is in the last column when its span ends on the final span. For example,
            // with 3 spans, an item at index 1 with size 2 ends at 3.
            return spanIndex + itemSpanSize == spanCount;
        } else {
            return hasItemsAfter(childIndex >= childCount - spanCount, parent, childCount, childIndex, spanIndex);
        }
    }

    protected boolean isFirstRow(RecyclerView parent, int childCount, int childIndex, int itemSpanSize, int spanIndex) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Vertically, an item is in the first row when it is item 0 or when the spans up to
            // and including it fit in one row.
            return childIndex == 0 || hasItemsBefore(childIndex < spanCount, parent, childIndex);
        } else {
            return spanIndex == 0;
        }
    }

    protected boolean isLastRow(RecyclerView parent, int childCount, int childIndex, int itemSpanSize, int spanIndex) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Only the last spanCount items are candidates. The rest of the test is done by
            // hasItemsAfter.
            return hasItemsAfter(childIndex >= childCount - spanCount, parent, childCount, childIndex, spanIndex);
        } else {
            return spanIndex + itemSpanSize == spanCount;
        }
    }

    /**
     * The sum counts the item itself and everything before it. With 3 spans and unit sizes, index
     * 2 sums to 3 <= 3, which is true, while index 3 fails the first check because 3 < 3 is false.
     */
    protected boolean hasItemsBefore(boolean canFitBeforeIndex, RecyclerView parent, int currentIndex) {
        int totalSpanSize = 0;
        if (canFitBeforeIndex) {
            for (int i = currentIndex; i >= 0; i--) {
                totalSpanSize += getSpanSize(parent, i);
            }
        }
        return canFitBeforeIndex && totalSpanSize <= spanCount;
    }

    /**
     * The sum counts this item and every later one, which must fit in the spans left from
     * spanIndex. With 7 items and 3 spans, index 5 at span 2 sums 2 > 1, so it is not last. Index
     * 6 at span 0 sums 1 <= 3, so it is last.
     */
    protected boolean hasItemsAfter(boolean canFitAfterIndex, RecyclerView parent, int childCount, int currentIndex, int spanIndex) {
        int totalSpanSize = 0;
        if (canFitAfterIndex) {
            for (int i = currentIndex; i < childCount; i++) {
                totalSpanSize += getSpanSize(parent, i);
            }
        }
        return canFitAfterIndex && totalSpanSize <= spanCount - spanIndex;
    }

}
