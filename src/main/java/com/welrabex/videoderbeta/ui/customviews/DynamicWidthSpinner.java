/*
 * Narrows a spinner to fit the item it shows. After the normal measure, the selected item's view
 * is built from the adapter and measured at its natural size. That width plus all padding replaces
 * the measured width. Changing the selection requests a new layout so the width follows.
 */
package com.welrabex.videoderbeta.ui.customviews;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SpinnerAdapter;

/**
 * A spinner as wide as its selected item, where a plain spinner takes the width of its widest item.
 */
public class DynamicWidthSpinner extends AppCompatSpinner {

    public DynamicWidthSpinner(Context context) {
        super(context);
    }

    public DynamicWidthSpinner(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring through the parent first fixes the height and leaves a full result in place
        // whenever the checks below return early, such as for an exact width from the layout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        SpinnerAdapter adapter = getAdapter();
        int position = getSelectedItemPosition();
        if (adapter == null || position < 0 || position >= adapter.getCount()
                || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            return;
        }
        View item = adapter.getView(position, null, this);
        if (item.getLayoutParams() == null) {
            item.setLayoutParams(generateDefaultLayoutParams());
        }
        item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Example: a 120 px item with 8 px view padding and 10 px background padding on each side
        // gives 156; under an at-most limit of 140, resolveSize returns 140.
        int width = item.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
        if (getBackground() != null) {
            android.graphics.Rect padding = new android.graphics.Rect();
            getBackground().getPadding(padding);
            width += padding.left + padding.right;
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), getMeasuredHeight());
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        requestLayout();
    }
}
