/*
 * Draws a thin divider under each preference row that is either the last item or followed by
 * another preference row. Each line runs from the row's title to 16 dp short of the right edge.
 * The divider's height is reserved beneath every item so the line never overlaps the next row.
 * Drawing happens after the children draw and is clipped to the RecyclerView's padding.
 */
package com.welrabex.videoderbeta.fragments.preferences.preferencefragment.view.adapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.holders.PreferenceViewHolder;
import minelio.norderia.com.internal.AppUtils;

public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final Rect bounds = new Rect();
    private Drawable divider;
    private int dividerPadding;

    public DividerDecoration(Drawable divider)
    {
        this.divider = divider;
        dividerPadding = AppUtils.dpToPx(16.0F);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getLayoutManager() == null) {
            return;
        }
        c.save();
        final int left;
        final int right;
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();

        c.clipRect(left, parent.getPaddingTop(), right,
                parent.getHeight() - parent.getPaddingBottom());

        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            int toLeft = left, toRight = right;
            RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
            if (holder != null) {
                // only preference rows followed by another preference row (or last) get an inset divider
                final int position = holder.getAdapterPosition();
                // Operator precedence makes this (a next item exists and its type is not 0) ||
                // (the holder is not a PreferenceViewHolder). So holders of other classes never
                // get a line, and neither does a row followed by a non-preference item.
                if (parent.getAdapter() != null && position < parent.getAdapter().getItemCount() - 1 &&
                        parent.getAdapter().getItemViewType(position + 1) != 0
                        || !(holder instanceof PreferenceViewHolder))
                    continue;
                // Example: a title left of 72 px, with 16 dp as 48 px, in a 1080 px list without
                // padding gives a line from x 72 to x 1032.
                toLeft = left + ((PreferenceViewHolder) holder).getTitleLeft() ;
                toRight = right - dividerPadding;
            }

            parent.getDecoratedBoundsWithMargins(child, bounds);
            // Adding translationY keeps the line attached to rows that move during item
            // animations. The line fills the bottom intrinsic-height pixels of the row's decorated
            // bounds, which is the gap getItemOffsets reserved.
            final int bottom = bounds.bottom + Math.round(ViewCompat.getTranslationY(child));
            final int top = bottom - divider.getIntrinsicHeight();
            divider.setBounds(toLeft, top, toRight, bottom);
            divider.draw(c);
        }

        c.restore();
    }

    /**
     * Every item, including headers and frames, gets this gap, even where no line is drawn.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }
}
