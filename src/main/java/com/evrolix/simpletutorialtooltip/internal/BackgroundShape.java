/*
 * Draws a bubble as one filled path: a rounded body shrunk by the arrow depth on one edge, plus a
 * triangle that reaches from that edge out to the bounds. The builder writes its defaults and
 * options straight into the fields, while every setter on the built shape also calls
 * invalidateSelf so the host redraws. getContentPadding shrinks the same edge that draw shrinks,
 * so a view using it as padding keeps its content inside the body.
 */
package com.evrolix.simpletutorialtooltip.internal;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A rounded bubble with an arrow. The gravity is the side of the anchor the bubble sits on
 * (0 left, 1 above, 2 right, 3 below), so the arrow is drawn on the opposite edge, moved from the
 * edge's centre by the arrow offset.
 */
public class BackgroundShape extends Drawable {
    /**
     * Anti-aliasing smooths the rounded corners and the slanted arrow edges.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Path and body are reused and reset on each draw instead of being allocated per frame.
     */
    private final Path path = new Path();
    private final RectF body = new RectF();
    private final Rect padding = new Rect();
    private float cornerRadius;
    private int arrowWidth;
    private int arrowHeight;
    /**
     * Default 3 puts the bubble below the anchor, with the arrow on the top edge.
     */
    private int gravity = 3;
    /**
     * Signed: draw adds it to the edge centre, so positive values move the arrow right or down.
     */
    private long arrowOffset;

    private BackgroundShape() {
        paint.setStyle(Paint.Style.FILL);
    }

    public void setColor(@ColorInt int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @ColorInt
    public int getColor() {
        return paint.getColor();
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidateSelf();
    }

    public void setArrowSize(int width, int height) {
        arrowWidth = width;
        arrowHeight = height;
        invalidateSelf();
    }

    /**
     * Space between the bubble's edge and its content, not counting the arrow.
     */
    public void setPadding(Rect padding) {
        this.padding.set(padding);
        invalidateSelf();
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidateSelf();
    }

    /**
     * Moves the arrow along its edge, in pixels from the edge's centre.
     */
    public void setArrowOffset(long arrowOffset) {
        this.arrowOffset = arrowOffset;
        invalidateSelf();
    }

    /**
     * The arrow offset as a fraction of half the edge, from -1 to 1.
     */
    public float getArrowOffsetFraction() {
        Rect bounds = getBounds();
        // Measured on the full bounds. Example: gravity 1 with bounds 200 wide gives half 100, so
        // an offset of 150 yields 1.5, clamped to 1.
        float half = (gravity == 0 || gravity == 2 ? bounds.height() : bounds.width()) / 2f;
        // Empty bounds, before setBounds, return 0 instead of dividing by zero.
        if (half <= 0) return 0;
        return Math.max(-1f, Math.min(1f, arrowOffset / half));
    }

    /**
     * The content padding: the padding plus the arrow's depth on the arrow's edge.
     */
    public Rect getContentPadding() {
        Rect rect = new Rect(padding);
        switch (gravity) {
            // Any gravity other than 0, 1 or 2 is treated like 3, matching draw.
            case 0: rect.right += arrowHeight; break;
            case 1: rect.bottom += arrowHeight; break;
            case 2: rect.left += arrowHeight; break;
            default: rect.top += arrowHeight; break;
        }
        return rect;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        body.set(bounds);
        // Must shrink the same edge that getContentPadding pads, or content would overlap the
        // arrow.
        switch (gravity) {
            case 0: body.right -= arrowHeight; break;
            case 1: body.bottom -= arrowHeight; break;
            case 2: body.left += arrowHeight; break;
            default: body.top += arrowHeight; break;
        }
        path.reset();
        path.addRoundRect(body, cornerRadius, cornerRadius, Path.Direction.CW);
        // A zero or negative arrow dimension draws only the rounded body.
        if (arrowWidth > 0 && arrowHeight > 0) {
            float half = arrowWidth / 2f;
            boolean vertical = gravity == 1 || gravity == 3;
            // Keeps the arrow base off the rounded corners. Example: body from 0 to 100, radius
            // 10, arrowWidth 12 gives min 16 and max 84.
            float min = (vertical ? body.left : body.top) + cornerRadius + half;
            float max = (vertical ? body.right : body.bottom) - cornerRadius - half;
            float centre = (vertical ? body.centerX() : body.centerY()) + arrowOffset;
            // With those numbers, an offset of 40 gives centre 90, clamped to 84. When the edge is
            // too short (max < min), the arrow sits midway.
            centre = max < min ? (min + max) / 2f : Math.max(min, Math.min(max, centre));
            Path arrow = new Path();
            switch (gravity) {
                case 0:
                    arrow.moveTo(body.right, centre - half);
                    // The tip lies on the bounds edge, arrowHeight beyond the body.
                    arrow.lineTo(bounds.right, centre);
                    arrow.lineTo(body.right, centre + half);
                    break;
                case 1:
                    arrow.moveTo(centre - half, body.bottom);
                    arrow.lineTo(centre, bounds.bottom);
                    arrow.lineTo(centre + half, body.bottom);
                    break;
                case 2:
                    arrow.moveTo(body.left, centre - half);
                    arrow.lineTo(bounds.left, centre);
                    arrow.lineTo(body.left, centre + half);
                    break;
                default:
                    arrow.moveTo(centre - half, body.top);
                    arrow.lineTo(centre, bounds.top);
                    arrow.lineTo(centre + half, body.top);
                    break;
            }
            arrow.close();
            // The triangle becomes a second contour, so body and arrow are filled by a single
            // drawPath.
            path.addPath(arrow);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The corners and the space beside the arrow stay transparent.
        return PixelFormat.TRANSLUCENT;
    }

    public static class BackgroundShapeBuilder {
        /**
         * The builder holds one instance and build returns that same object, so later builder
         * calls change the built shape without invalidating it.
         */
        private final BackgroundShape shape = new BackgroundShape();

        public BackgroundShapeBuilder() {
            shape.paint.setColor(0xFF424242);
            shape.cornerRadius = TooltipUtils.dpToPx(4f);
            shape.arrowWidth = TooltipUtils.dpToPx(12f);
            shape.arrowHeight = TooltipUtils.dpToPx(8f);
            int pad = TooltipUtils.dpToPx(8f);
            shape.padding.set(pad, pad, pad, pad);
        }

        public BackgroundShapeBuilder setPadding(int padding) {
            shape.padding.set(padding, padding, padding, padding);
            return this;
        }

        public BackgroundShapeBuilder setCornerRadius(float cornerRadius) {
            shape.cornerRadius = cornerRadius;
            return this;
        }

        /**
         * The arrow's width along the edge and its depth, both the given size.
         */
        public BackgroundShapeBuilder setArrowSize(float size) {
            // The cast truncates toward zero; a size of 12.9 gives 12 for both width and depth.
            shape.arrowWidth = (int) size;
            shape.arrowHeight = (int) size;
            return this;
        }

        public BackgroundShapeBuilder setColor(@ColorInt int color) {
            shape.paint.setColor(color);
            return this;
        }

        public BackgroundShapeBuilder setGravity(int gravity) {
            shape.gravity = gravity;
            return this;
        }

        public BackgroundShape build() {
            return shape;
        }
    }
}
