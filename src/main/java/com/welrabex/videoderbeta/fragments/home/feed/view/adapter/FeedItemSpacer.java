/*
 * Computes the gaps around each home feed row in a RecyclerView grid. It uses the column alignment
 * and row-start flags that BaseFeedItemSpacer fills in ensureLayout. isFullSpan gives the base the
 * same full-width rules as FeedSpanSizeLookup, so the two must change together.
 */
package com.welrabex.videoderbeta.fragments.home.feed.view.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welrabex.videoderbeta.fragments.home.feed.presenter.list.FeedListView;
import com.welrabex.videoderbeta.mvp.view.adapter.BaseFeedItemSpacer;
import minelio.norderia.com.internal.AppUtils;

/**
 * Calculates dimensions and padding for items in the recyclerview
 */
public class FeedItemSpacer extends BaseFeedItemSpacer {

    /**
     * All sizes are converted from dp once, when the object is built.
     */
    private int leftPadding = AppUtils.dpToPx(16f);
    private int rightPadding = AppUtils.dpToPx(16f);
    private int topPadding = AppUtils.dpToPx(16f);
    private int bottomPadding = AppUtils.dpToPx(16f);
    private int sectionGap = AppUtils.dpToPx(12f);
    private int smallGap = AppUtils.dpToPx(8f);

    private FeedListView feedItems;

    public FeedItemSpacer(Context context, int spanCount, FeedListView feedItems) {
        super(context, spanCount);
        this.feedItems = feedItems;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int position = parent.getChildAdapterPosition(view);

        // A view without a valid adapter position, such as one being removed (NO_POSITION is -1),
        // keeps whatever outRect already holds.
        if (position<0 || position>=parent.getAdapter().getItemCount())
            return;

        // This must run before itemAlignments and rowStartFlags are read for this position.
        ensureLayout(position,parent);

        int viewType = parent.getAdapter().getItemViewType(position);
        int align = itemAlignments.get(position);

        boolean left = align == 0;
        boolean right = align == 1;

        boolean top = rowStartFlags.get(position) == 1;
        boolean bottom = position == parent.getAdapter().getItemCount()-1;

        int leftOffset=0, rightOffset=0;
        int topOffset=0, bottomOffset=0;

        // Alignment 0 marks a left-edge item, 1 a right-edge item and 2 an item in between. Any
        // other value leaves every offset at 0 unless the type is 7. In a left-to-right layout, a
        // left-edge item gets 16dp on the left and 8dp on the right. A row-start item gets 6dp on
        // top, and the last item gets 16dp at the bottom instead of 12dp. RTL swaps the sides.
        if (align == 0 || align == 1 || align == 2){
            if (rtlLayout) {
                rightOffset = left ? topPadding : smallGap;
                leftOffset = right ? bottomPadding : smallGap;
            }else {
                leftOffset = left ? topPadding : smallGap;
                rightOffset = right ? bottomPadding : smallGap;
            }

            topOffset = top ? sectionGap/2 : sectionGap;
            bottomOffset = bottom ? rightPadding : sectionGap;
        }

        // Type 7 ignores alignment: it gets 16dp on both sides, 16dp on top at a row start and
        // 12dp otherwise.
        if (viewType==7) {
            leftOffset = topPadding;
            rightOffset = bottomPadding;
            topOffset = top ? leftPadding:sectionGap;
            bottomOffset = bottom? rightPadding:sectionGap;
        }

        outRect.left = leftOffset;
        outRect.right = rightOffset;
        outRect.top = topOffset;
        outRect.bottom = bottomOffset;

    }

    @Override
    protected boolean isFullSpan(int viewType, int position) {
        switch (viewType){
            case 13:
            case 998:
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 7:
            case 9:
            case 10:
                return true;
            case 5:
            case 6:
                return false;
            case 11:
                return true;
            case 999:
                // An ad row (999) takes its width from the ad only when feedItems holds an ad at
                // that position; otherwise it spans the full row.
                if (feedItems!=null && position < feedItems.getItemCount() && feedItems.getItem(position).getType()== 999){
                    return feedItems.getItem(position).getAd().isFullSpan();
                }
                return true;
        }
        return true;
    }
}
