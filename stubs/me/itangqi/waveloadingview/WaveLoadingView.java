/*
 * Stand-in for WaveLoadingView (me.itangqi.waveloadingview), which is not served. Written from the
 * app's calls.
 */
package me.itangqi.waveloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circle filled with water up to a level, its surface a moving sine wave.
 */
public class WaveLoadingView extends View {

    private static final long FRAME_MS = 32;

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private final Path wave = new Path();
    private float waterLevelRatio = 0.5f;
    private float phase;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            phase = (phase + 0.15f) % (float) (2 * Math.PI);
            invalidate();
            postDelayed(this, FRAME_MS);
        }
    };

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    /**
     * The attributes go only to View: this stub reads none of its own from XML, so wave settings
     * given in a layout are ignored, unlike WaveLoadingView, which reads its styleable attributes
     * when it is constructed.
     */
    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(0xFF212121);
    }

    public void setWaveColor(int color) {
        wavePaint.setColor(color);
        invalidate();
    }

    /**
     * The water level: 0 empty, 1 full.
     */
    public void setWaterLevelRatio(float ratio) {
        waterLevelRatio = Math.max(0f, Math.min(1f, ratio));
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(tick);
        postDelayed(tick, FRAME_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        float radius = Math.min(w, h) / 2f;
        clip.reset();
        clip.addCircle(w / 2f, h / 2f, radius, Path.Direction.CW);
        float level = h - waterLevelRatio * h;
        float amplitude = h * 0.05f * (waterLevelRatio > 0f && waterLevelRatio < 1f ? 1f : 0f);
        wave.reset();
        wave.moveTo(0, h);
        for (int x = 0; x <= w; x += 4) {
            wave.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * x / w + phase));
        }
        wave.lineTo(w, h);
        wave.close();
        canvas.save();
        canvas.clipPath(clip);
        canvas.drawPath(wave, wavePaint);
        canvas.restore();
    }
}
