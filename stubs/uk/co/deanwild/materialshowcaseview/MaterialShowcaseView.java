/*
 * Stand-in for MaterialShowcaseView (uk.co.deanwild.materialshowcaseview); the library is not
 * served. Written from the app's calls.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An overlay over the whole activity that darkens everything but a circle around a target view,
 * with a text and a dismiss button beside it.
 */
public class MaterialShowcaseView extends FrameLayout {

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinearLayout content;
    private final TextView contentText;
    private final TextView dismissButton;
    private View target;
    private IShowcaseListener listener;
    private boolean dismissOnTouch;
    private long delayMs;
    private boolean dismissed;

    MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        maskPaint.setColor(0xDD000000);
        maskPath.setFillType(Path.FillType.INVERSE_WINDING);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(24);
        content.setPadding(pad, pad, pad, pad);
        contentText = new TextView(context);
        contentText.setTextColor(Color.WHITE);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        dismissButton = new TextView(context);
        dismissButton.setTextColor(Color.WHITE);
        dismissButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        dismissButton.setPadding(0, dp(16), 0, 0);
        dismissButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        content.addView(contentText);
        content.addView(dismissButton);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setClickable(true);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Adds the overlay to the activity's window after the delay; false when the activity is going
     * away or has no window.
     */
    public boolean show(final Activity activity) {
        if (activity == null || activity.isFinishing() || activity.getWindow() == null) {
            return false;
        }
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dismissed || activity.isFinishing()) {
                    return;
                }
                // The overlay is added at once with no fade-in, and hide() below removes it at
                // once with no fade-out, unlike MaterialShowcaseView, which fades the showcase in
                // and out by default.
                decor.addView(MaterialShowcaseView.this, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (listener != null) {
                    listener.onShowcaseDisplayed(MaterialShowcaseView.this);
                }
            }
        }, delayMs);
        return true;
    }

    /**
     * Dismisses the showcase: the overlay goes and the listener is told.
     */
    public void hide() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        removeFromWindow();
        if (listener != null) {
            listener.onShowcaseDismissed(this);
        }
    }

    /**
     * Takes the overlay off the window (a pending show is dropped too).
     */
    public void removeFromWindow() {
        dismissed = true;
        handler.removeCallbacksAndMessages(null);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        maskPath.reset();
        if (target == null || target.getWidth() == 0) {
            return;
        }
        int[] self = new int[2];
        int[] at = new int[2];
        getLocationInWindow(self);
        target.getLocationInWindow(at);
        Rect bounds = new Rect(at[0] - self[0], at[1] - self[1],
                at[0] - self[0] + target.getWidth(), at[1] - self[1] + target.getHeight());
        float radius = (float) Math.hypot(bounds.width(), bounds.height()) / 2f + dp(8);
        maskPath.addCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, Path.Direction.CW);
        // the text goes below the circle when there is room, else above it
        int below = (int) (bounds.exactCenterY() + radius);
        int textTop = below + content.getMeasuredHeight() <= getHeight() ? below
                : Math.max(0, (int) (bounds.exactCenterY() - radius) - content.getMeasuredHeight());
        content.layout(0, textTop, getWidth(), textTop + content.getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (maskPath.isEmpty()) {
            canvas.drawColor(maskPaint.getColor());
        } else {
            canvas.drawPath(maskPath, maskPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dismissOnTouch && event.getActionMasked() == MotionEvent.ACTION_UP) {
            hide();
        }
        return true;
    }

    /**
     * Builds a showcase for an activity.
     */
    public static class Builder {
        private final MaterialShowcaseView view;

        public Builder(Activity activity) {
            view = new MaterialShowcaseView(activity);
        }

        public Builder setListener(IShowcaseListener listener) {
            view.listener = listener;
            return this;
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        /** The dismiss button's text. */
        public Builder setDismissText(String dismissText) {
            view.dismissButton.setText(dismissText);
            return this;
        }

        /** The explaining text. */
        public Builder setContentText(String contentText) {
            view.contentText.setText(contentText);
            return this;
        }

        /** Whether a touch anywhere dismisses the showcase. */
        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            view.dismissOnTouch = dismissOnTouch;
            return this;
        }

        /** Delay before the showcase appears, in milliseconds. */
        public Builder setDelay(int delayMs) {
            view.delayMs = delayMs;
            return this;
        }

        /** The colour of the darkening mask. */
        public Builder setMaskColour(int maskColor) {
            view.maskPaint.setColor(maskColor);
            return this;
        }

        public MaterialShowcaseView build() {
            view.content.setGravity(Gravity.CENTER_HORIZONTAL);
            return view;
        }
    }
}
