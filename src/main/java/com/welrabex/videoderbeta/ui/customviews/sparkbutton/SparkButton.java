package com.welrabex.videoderbeta.ui.customviews.sparkbutton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * A round badge in the active colour, shown once {@link #playAnimation()} has run, that bursts each time it runs: a ring grows out
 * of it and dots in the two spark colours fly off, while the badge itself bounces.
 */
public class SparkButton extends View {
    private static final int DOT_COUNT = 8;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int primaryColor = 0xffffffff;
    private int secondaryColor = 0xffff4081;
    /** 0 at rest, grows to 1 over one burst. */
    private float progress;
    private ValueAnimator animator;

    public SparkButton(Context context) {
        this(context, null);
    }

    public SparkButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(secondaryColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        setWillNotDraw(false);
    }

    /**
     * Colours of the sparks: even dots take the first, odd dots the second.
     */
    public void setColors(@ColorInt int primaryColor, @ColorInt int secondaryColor) {
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        invalidate();
    }

    /**
     * Colour of the badge and of its ring.
     */
    public void setActiveColor(@ColorInt int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    public void playAnimation() {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(700);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) animator.cancel();
        progress = 0;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing shows until the first burst: only an item that plays it carries the badge.
        if (animator == null) return;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float max = Math.min(cx, cy);
        // The badge takes the inner half; the burst uses the rest of the view.
        float base = max / 2f;
        boolean bursting = progress > 0 && progress < 1;
        float bounce = bursting ? 1f + 0.3f * (float) Math.sin(Math.PI * progress) : 1f;
        canvas.drawCircle(cx, cy, base * bounce, circlePaint);
        if (!bursting) return;
        float ringRadius = base + (max - base) * progress;
        ringPaint.setColor(circlePaint.getColor());
        ringPaint.setStrokeWidth(Math.max(1f, base * (1 - progress) / 2f));
        ringPaint.setAlpha((int) (255 * (1 - progress)));
        canvas.drawCircle(cx, cy, ringRadius, ringPaint);
        float dotRadius = Math.max(1f, max / 10f * (1 - progress));
        for (int i = 0; i < DOT_COUNT; i++) {
            double angle = 2 * Math.PI * i / DOT_COUNT;
            dotPaint.setColor(i % 2 == 0 ? primaryColor : secondaryColor);
            canvas.drawCircle(cx + (float) Math.cos(angle) * ringRadius, cy + (float) Math.sin(angle) * ringRadius, dotRadius, dotPaint);
        }
    }
}
