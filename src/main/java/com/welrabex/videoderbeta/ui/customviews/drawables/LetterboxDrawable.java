/*
 * Paints the letterbox or pillarbox bars around a video scaled to fit inside the bounds. It fills
 * the whole bounds instead when the video size is unknown or stretching is on. setVideoSize and
 * setStretchToFill change what draw paints, and getOpacity reports opaque only in the full-fill
 * case at full alpha.
 */
package com.welrabex.videoderbeta.ui.customviews.drawables;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws the bars around a video of the given size so it fits its bounds, or fills the whole bounds.
 */
public class LetterboxDrawable extends Drawable {

    private int videoWidth = 0, videoHeight = 0, barColor = 0xFF000000;
    private Paint paint;
    private int alpha = 255;
    private boolean stretchToFill = false;

    @Override
    public void draw(Canvas canvas) {

        if (paint == null) {
            paint = new Paint();
        }

        paint.setColor(barColor);
        paint.setAlpha(alpha);

        // A zero dimension would leave a ratio undefined, so an unknown size paints the whole
        // bounds, just as stretch mode does.
        if (videoWidth == 0 || videoHeight == 0 || stretchToFill) {
            canvas.drawRect(0, 0, getBounds().width(), getBounds().height(), paint);
            return;
        }

        float boundingRatio = ((float) getBounds().width()) / getBounds().height();
        float videoRatio = ((float) videoWidth) / videoHeight;

        // A video wider than the bounds gets top and bottom bars. With bounds of 1080x1920 and a
        // 1920x1080 video, (1920 - 1080/1.778)/2 = 656, plus 5 gives 661, so the bars cover 0..661
        // and 1259..1920. Equal ratios draw nothing.
        if (videoRatio > boundingRatio) {
            int newHeight = (int) ((getBounds().height() - getBounds().width() / videoRatio) / 2f);
            newHeight += 5;
            Rect rect = new Rect(0, 0, getBounds().width(), newHeight);
            canvas.drawRect(rect, paint);

            Rect rect2 = new Rect(0, getBounds().height() - newHeight, getBounds().width(), getBounds().height());
            canvas.drawRect(rect2, paint);
        } else if (videoRatio < boundingRatio) {
            // A narrower video gets left and right bars, each half the width left over once the
            // video is scaled to the full height, again widened by 5 pixels.
            int newWidth = (int) ((getBounds().width() - videoRatio * getBounds().height()) / 2f);
            newWidth += 5;
            Rect rect = new Rect(0, 0, newWidth, getBounds().height());
            canvas.drawRect(rect, paint);

            Rect rect2 = new Rect(getBounds().width() - newWidth, 0, getBounds().width(), getBounds().height());
            canvas.drawRect(rect2, paint);
        }

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) { /*must have or won't compile*/ }

    @Override
    public int getOpacity() {
        boolean fillsBounds = videoWidth == 0 || videoHeight == 0 || stretchToFill;
        return (fillsBounds && alpha == 255) ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int i) {
        alpha = i;
        invalidateSelf();
    }

    public void setVideoSize(int newWidth, int newHeight) {
        videoWidth = newWidth;
        videoHeight = newHeight;
        invalidateSelf();
    }

    public void setStretchToFill(boolean newStretch) {
        if (newStretch == stretchToFill) {
            return;
        }
        stretchToFill = newStretch;
        invalidateSelf();
    }
}
