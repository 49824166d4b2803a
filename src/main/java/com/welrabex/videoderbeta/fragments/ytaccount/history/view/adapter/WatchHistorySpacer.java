/*
 * Works out the gaps around each watch history grid item from its column alignment and row flags,
 * as an item decoration built on BaseFeedItemSpacer. Outer columns get the wider edge margin on
 * their outer side, and inner sides get the narrower default gap. Items flagged as row starts get
 * the larger top gap, and the last item gets its own bottom gap. The spacer also tells the base
 * class which view types fill the whole row.
 */
package com.welrabex.videoderbeta.fragments.ytaccount.history.view.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welrabex.videoderbeta.fragments.ytaccount.history.presenter.adapter.WatchHistoryAdapterItem;
import com.welrabex.videoderbeta.fragments.ytaccount.history.presenter.adapter.WatchHistoryView;
import com.welrabex.videoderbeta.mvp.view.adapter.BaseFeedItemSpacer;

import minelio.norderia.com.internal.AppUtils;

public class WatchHistorySpacer extends BaseFeedItemSpacer {

    /**
     * Every spacing is converted from dp to pixels once, when the spacer is built.
     */
    int headerTopSpacing = AppUtils.dpToPx(18.0F);
    int lastBottomSpacing = AppUtils.dpToPx(16.0F);
    int leftSpacing = AppUtils.dpToPx(16.0F);
    int rightSpacing = AppUtils.dpToPx(16.0F);
    int defaultVerticalSpacing = AppUtils.dpToPx(12.0F);
    int defaultHorizontalSpacing = AppUtils.dpToPx(8.0F);

    private WatchHistoryView dataSource;

    public WatchHistorySpacer(Context context, int columnCount, WatchHistoryView dataSource) {
        super(context, columnCount);
        this.dataSource = dataSource;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Out-of-range positions, such as -1 for a view being removed, return early and leave
        // outRect untouched.
        int position = parent.getChildAdapterPosition(view);
        if(position < 0 || position >= parent.getAdapter().getItemCount()) return;

        // ensureLayout is called before itemAlignments and rowStartFlags are read for this
        // position.
        ensureLayout(position, parent);


        parent.getAdapter().getItemViewType(position);
        int alignment = itemAlignments.get(position);

        boolean alignedToTrailing = alignment == 1;
        boolean alignedToLeading = alignment == 0;
        boolean isRowStart = rowStartFlags.get(position) == 1;
        boolean isLast = position == parent.getAdapter().getItemCount() - 1;

        // These locals shadow the fields of the same name, which is why the field values are read
        // through this.
        int leftSpacing = 0;
        int rightSpacing = 0;
        int topSpacing = 0;
        int bottomSpacing = 0;

        // Alignment 0 marks the leading column and 1 the trailing column, while 2 gets the default
        // gap on both sides. Any other value leaves all four offsets at zero.
        switch (alignment) {


            case 0:
            case 1:
            case 2:
                if(rtlLayout) {
                    // mirrored row: the outer spacings swap sides
                    rightSpacing = alignedToLeading ? this.leftSpacing : defaultHorizontalSpacing;
                    leftSpacing = alignedToTrailing ? this.rightSpacing : defaultHorizontalSpacing;
                }
                else {
                    // Example with three columns in a left-to-right layout: the leading item gets
                    // 16dp left and 8dp right, an inner item 8dp on both sides, and the trailing
                    // item 8dp left and 16dp right. In a right-to-left layout the outer 16dp moves
                    // to the mirrored side.
                    leftSpacing = alignedToLeading ? this.leftSpacing : defaultHorizontalSpacing;
                    rightSpacing = alignedToTrailing ? this.rightSpacing : defaultHorizontalSpacing;
                }

                // Items flagged as row starts get 18dp above instead of 12dp. Only the last
                // adapter item gets 16dp below instead of 12dp.
                topSpacing = isRowStart ? headerTopSpacing : defaultVerticalSpacing;
                bottomSpacing = isLast ? lastBottomSpacing : defaultVerticalSpacing;
                break;


        }
        outRect.left = leftSpacing;
        outRect.right = rightSpacing;
        outRect.top = topSpacing;
        outRect.bottom = bottomSpacing;

    }

    @Override
    protected boolean isFullSpan(int type, int position) {
        switch (type) {
            case 1: return false;
            case 2:
            case 998: return true;
            case 999:
                if(dataSource == null) return true;
                if(position < dataSource.getItemCount()) {
                    WatchHistoryAdapterItem item = dataSource.getItem(position);
                    if(item.getType() == 999) {
                        return item.getAd().isFullSpan();
                    }
                }

                return true;
            default: return false;
        }
    }
}
