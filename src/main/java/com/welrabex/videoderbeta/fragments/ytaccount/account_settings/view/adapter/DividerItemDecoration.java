/*
 * Draws a horizontal divider over the bottom of every visible RecyclerView row. getItemOffsets
 * reserves the divider's intrinsic height below each row, and onDrawOver paints into that strip,
 * so both depend on the same drawable height.
 */
package com.welrabex.videoderbeta.fragments.ytaccount.account_settings.view.adapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welrabex.videoderbeta.fragments.ytaccount.account_settings.view.viewholder.ItemViewHolder;
import minelio.norderia.com.internal.AppUtils;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private int indent;

    private final Rect tmpRect = new Rect();

    public DividerItemDecoration(@NonNull Drawable divider) {
        this.divider = divider;
        // This 16 dp indent trims the right end of every divider and also the left end of
        // non-section rows.
        indent = AppUtils.dpToPx(16.0f);
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent,
                  @NonNull RecyclerView.State state) {
        if (parent.getLayoutManager() == null) {
            return;
        }
        // Saving and restoring keeps the clip to the padded area from affecting later drawing on
        // the shared canvas.
        canvas.save();
        final int left;
        final int right;

        left = parent.getPaddingLeft();
        right = parent.getWidth() - parent.getPaddingRight();

        canvas.clipRect(left, parent.getPaddingTop(), right,
                parent.getHeight() - parent.getPaddingBottom());

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            int dividerLeft = left;
            // With a parent width of 1080, no padding and an indent of 48 px, every divider ends
            // at 1032, and a header row's divider starts at 48.
            int dividerRight = right - indent;

            // Section rows start the divider at their title, other rows at the default indent.
            RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
            if (holder != null) {
                if (holder instanceof ItemViewHolder) {
                    dividerLeft += ((ItemViewHolder) holder).getTitleLeft();
                } else {
                    dividerLeft += indent;
                }
            }

            parent.getDecoratedBoundsWithMargins(child, tmpRect);
            // Adding translationY keeps the divider with a row that is moving during an animation.
            // For example, a decorated bottom of 200, a translation of 10.4 and a height of 3 give
            // a top of 207 and a bottom of 210.
            final int bottom = tmpRect.bottom + Math.round(ViewCompat.getTranslationY(child));
            final int top = bottom - divider.getIntrinsicHeight();
            divider.setBounds(dividerLeft, top, dividerRight, bottom);
            divider.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                  @NonNull final RecyclerView.State state) {
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }
}
