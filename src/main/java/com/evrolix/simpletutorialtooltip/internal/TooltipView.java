package com.evrolix.simpletutorialtooltip.internal;

import android.content.Context;
import android.graphics.Rect;
import android.widget.FrameLayout;

/**
 * The tooltip's frame: its background is the bubble shape, and its padding keeps the content
 * clear of the arrow.
 */
public class TooltipView extends FrameLayout {
    private final BackgroundShape backgroundShape;

    public TooltipView(Context context, BackgroundShape backgroundShape) {
        super(context);
        this.backgroundShape = backgroundShape;
        setBackgroundDrawable(backgroundShape);
        invalidateBackground();
    }

    public BackgroundShape getTooltipBackgroundShape() {
        return backgroundShape;
    }

    /**
     * Applies the shape's current padding, arrow side and colour.
     */
    public void invalidateBackground() {
        Rect padding = backgroundShape.getContentPadding();
        setPadding(padding.left, padding.top, padding.right, padding.bottom);
        backgroundShape.invalidateSelf();
        invalidate();
    }
}
