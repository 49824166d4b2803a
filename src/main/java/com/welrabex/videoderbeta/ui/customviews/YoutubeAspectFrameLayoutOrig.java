/*
 * Keeps a frame layout in a 16:9 shape: FrameLayout measures as usual, then the height is replaced
 * with nine sixteenths of the measured width.
 */
package com.welrabex.videoderbeta.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YoutubeAspectFrameLayoutOrig extends FrameLayout {
    public YoutubeAspectFrameLayoutOrig(Context context) {
        super(context);
    }

    public YoutubeAspectFrameLayoutOrig(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YoutubeAspectFrameLayoutOrig(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // A width of 1080 gives 607.5, which is truncated to 607. The parent's height spec is
        // ignored here.
        int height = (int) (width * (9f/16f));
        setMeasuredDimension(width, height);
    }
}
