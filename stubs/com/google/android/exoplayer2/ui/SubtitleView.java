/*
 * Stand-in for ExoPlayer 2's ui.SubtitleView (com.google.android.exoplayer2.ui), which is not
 * served.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.text.Cue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Draws subtitle cues: centred, stacked upwards from a bottom padding, in the caption style's
 * colours; with embedded styles applied, a cue with a fractional line is drawn at that height.
 */
public class SubtitleView extends View {

    private List<Cue> cues = Collections.emptyList();
    private CaptionStyleCompat style = new CaptionStyleCompat(Color.WHITE, Color.BLACK, 0, 0, 0, null);
    private float textSizeFraction = 0.0533f;
    private boolean ignorePadding;
    private float bottomPaddingFraction = 0.08f;
    private boolean applyEmbeddedStyles = true;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();

    public SubtitleView(Context context) {
        this(context, null);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCues(List<Cue> cues) {
        this.cues = cues == null ? Collections.<Cue>emptyList() : new ArrayList<>(cues);
        invalidate();
    }

    public void setStyle(CaptionStyleCompat style) {
        this.style = style;
        invalidate();
    }

    /**
     * Text size as a fraction of the view's height less its vertical padding.
     */
    public void setFractionalTextSize(float fraction) {
        setFractionalTextSize(fraction, false);
    }

    /**
     * Text size as a fraction of the view's height; with ignorePadding the padding is counted in.
     */
    public void setFractionalTextSize(float fraction, boolean ignorePadding) {
        this.textSizeFraction = fraction;
        this.ignorePadding = ignorePadding;
        invalidate();
    }

    public void setBottomPaddingFraction(float fraction) {
        this.bottomPaddingFraction = fraction;
        invalidate();
    }

    public void setApplyEmbeddedStyles(boolean apply) {
        this.applyEmbeddedStyles = apply;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        if (cues.isEmpty() || width <= 0 || height <= 0) {
            return;
        }
        textPaint.setTextSize(textSizeFraction * (ignorePadding ? getHeight() : height));
        textPaint.setColor(style.foregroundColor);
        textPaint.setTypeface(style.typeface != null ? style.typeface : Typeface.DEFAULT);
        // Only the drop-shadow edge is drawn; outline, raised and depressed edge types give plain
        // text here, while ExoPlayer renders each of them.
        if (style.edgeType == CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW) {
            textPaint.setShadowLayer(textPaint.getTextSize() / 15f, 2f, 2f, style.edgeColor);
        } else {
            textPaint.clearShadowLayer();
        }
        float bottom = top + height - bottomPaddingFraction * height;
        int maxWidth = (int) (width * 0.8f);
        for (int i = cues.size() - 1; i >= 0; i--) {
            Cue cue = cues.get(i);
            if (cue.text == null) {
                continue;
            }
            // Each cue is centred at 80% of the width; its position, size and text alignment are
            // ignored here, though ExoPlayer's painter uses them.
            StaticLayout layout = new StaticLayout(cue.text, textPaint, maxWidth,
                    Layout.Alignment.ALIGN_CENTER, 1f, 0f, true);
            float x = left + (width - maxWidth) / 2f;
            float y = bottom - layout.getHeight();
            // A numeric (LINE_TYPE_NUMBER) line is stacked at the bottom like an unset one here,
            // whereas ExoPlayer places it by line count.
            if (applyEmbeddedStyles && cue.lineType == Cue.LINE_TYPE_FRACTION && cue.line != Cue.DIMEN_UNSET) {
                y = top + cue.line * height;
            } else {
                bottom = y;
            }
            drawCue(canvas, layout, x, y);
        }
    }

    private void drawCue(Canvas canvas, StaticLayout layout, float x, float y) {
        canvas.save();
        canvas.translate(x, y);
        if (Color.alpha(style.windowColor) > 0) {
            backgroundPaint.setColor(style.windowColor);
            canvas.drawRect(0, 0, layout.getWidth(), layout.getHeight(), backgroundPaint);
        }
        if (Color.alpha(style.backgroundColor) > 0) {
            backgroundPaint.setColor(style.backgroundColor);
            float pad = textPaint.getTextSize() / 4f;
            for (int line = 0; line < layout.getLineCount(); line++) {
                canvas.drawRect(layout.getLineLeft(line) - pad, layout.getLineTop(line),
                        layout.getLineRight(line) + pad, layout.getLineBottom(line), backgroundPaint);
            }
        }
        layout.draw(canvas);
        canvas.restore();
    }
}
