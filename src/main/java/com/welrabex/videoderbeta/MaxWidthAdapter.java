/*
 * ArrayAdapter base class that finds the widest item view by building and measuring the view for
 * every position.
 */
package com.welrabex.videoderbeta;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

public abstract class MaxWidthAdapter<T> extends ArrayAdapter<T> {

    public MaxWidthAdapter(Context context, int resource) {
        super(context, resource);
    }

    /**
     * Each view is measured with UNSPECIFIED specs, so it reports its natural width. A view is
     * reused for the next position while the view type stays the same, and a throwaway FrameLayout
     * serves as the parent. Widths 120, 200 and 80 return 200; an empty adapter returns 0.
     */
    public int measureMaxWidth() {
        int maxWidth = 0;
        View existingView = null;
        int existingViewType = 0;

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        int count = getCount();
        FrameLayout measure = null;
        for (int position = 0; position < count; position++) {
            int viewType = getItemViewType(position);
            // A view type change drops the view being reused, so getView never receives a view
            // built for another type.
            if (viewType != existingViewType) {
                existingView = null;
                existingViewType = viewType;
            }
            if (measure == null) {
                measure = new FrameLayout(getContext());
            }
            View view = getView(position, existingView, measure);
            existingView = view;
            view.measure(widthMeasureSpec, heightMeasureSpec);

            int measuredWidth = view.getMeasuredWidth();
            if (measuredWidth > maxWidth) {
                maxWidth = measuredWidth;
            }
        }
        return maxWidth;
    }
}
