/*
 * Draws a filled play or pause icon and animates between them. A state change starts a 200 ms
 * animation of the morph fraction, and each frame redraws. onDraw builds two four-corner shapes
 * whose corners slide between half-triangles and bars according to that fraction. The view starts
 * paused with the fraction at 0, so the triangle shows first. Asking for the state already held
 * starts nothing.
 */
package com.welrabex.videoderbeta.ui.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A play/pause icon that morphs between its two shapes. State 1 is playing (the pause bars show),
 * state 2 is paused (the play triangle shows).
 */
public class MaterialPlayPauseButton extends View {
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int state = STATE_PAUSED;
    /** 0 draws the play triangle, 1 the pause bars. */
    private float morph;
    private ValueAnimator animator;

    public MaterialPlayPauseButton(Context context) {
        this(context, null);
    }

    public MaterialPlayPauseButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.FILL);
    }

    public int getState() {
        return state;
    }

    public void showPlaying() {
        setState(STATE_PLAYING);
    }

    public void showPaused() {
        setState(STATE_PAUSED);
    }

    public void toggle() {
        setState(state == STATE_PLAYING ? STATE_PAUSED : STATE_PLAYING);
    }

    private void setState(int newState) {
        if (newState == state) return;
        state = newState;
        // Cancelling the running animation keeps two animators from writing the fraction at once.
        // The new one starts from the current fraction, so a toggle in mid-morph turns back from
        // where the icon is.
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(morph, state == STATE_PLAYING ? 1f : 0f);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                morph = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The icon is a square as large as the smaller side inside the padding, centred along the
        // other axis; with no room, nothing is drawn.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) return;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        // At morph 1 a gap of a fifth of the size splits the bars, each (size - gap) / 2 wide. For
        // a 50 px square that is a 10 px gap and 20 px bars; at morph 0 the halves touch at 25 px
        // each.
        float gap = size * 0.2f * morph;
        float barWidth = (size - gap) / 2f;
        // Each half goes from a half triangle (morph 0) to a bar (morph 1).
        float midY = size / 2f;
        path.reset();
        // left half
        path.moveTo(left, top);
        path.lineTo(left + barWidth, top + midY / 2f * (1 - morph));
        path.lineTo(left + barWidth, top + size - midY / 2f * (1 - morph));
        path.lineTo(left, top + size);
        path.close();
        // right half
        float rightStart = left + barWidth + gap;
        path.moveTo(rightStart, top + midY / 2f * (1 - morph));
        path.lineTo(rightStart + barWidth, top + midY * (1 - morph));
        path.lineTo(rightStart + barWidth, top + size - midY * (1 - morph));
        path.lineTo(rightStart, top + size - midY / 2f * (1 - morph));
        path.close();
        canvas.drawPath(path, paint);
    }
}
