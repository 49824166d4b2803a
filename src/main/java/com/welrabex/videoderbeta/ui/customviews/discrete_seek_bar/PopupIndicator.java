/*
 * Shows a value in a floating window above a point on a seek bar. The window's content is a frame
 * holding a round marker with a text view. show sets the text, measures the content, converts the
 * bar's position to window coordinates, and either moves the open window or opens it there.
 * dismiss closes it if open. The marker's fill colour is set through setColor.
 */
package com.welrabex.videoderbeta.ui.customviews.discrete_seek_bar;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The bubble that floats above a {@link DiscreteSeekBar} thumb and shows its value.
 */
public class PopupIndicator {
    private final Floater popupView;
    private final PopupWindow window;
    private final int[] location = new int[2];

    public PopupIndicator(Context context) {
        popupView = new Floater(context);
        window = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Clipping is off so the bubble may reach past the screen edge near the bar's ends. Not
        // being touchable, it takes no touches from the drag below it.
        window.setClippingEnabled(false);
        window.setTouchable(false);
    }

    public Floater getPopupView() {
        return popupView;
    }

    void setColor(int color) {
        popupView.getMarker().setColor(color);
    }

    /**
     * Shows the text centred over x (in the bar's own coordinates), just above the bar.
     */
    void show(View anchor, String text, int x) {
        // Without a window token the bar is not attached and the popup has nothing to open on, so
        // the call is skipped.
        if (anchor.getWindowToken() == null) return;
        popupView.getMarker().getTextView().setText(text);
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        anchor.getLocationInWindow(location);
        // Centred on x, with its bottom edge on the bar's top edge: a bar at (40, 300) in its
        // window, x = 108 and a 72 px square popup give left 112 and top 228.
        int left = location[0] + x - popupView.getMeasuredWidth() / 2;
        int top = location[1] - popupView.getMeasuredHeight();
        // Passing -1 keeps the open window's current width and height while it moves.
        if (window.isShowing()) window.update(left, top, -1, -1);
        else window.showAtLocation(anchor, Gravity.NO_GRAVITY, left, top);
    }

    void dismiss() {
        if (window.isShowing()) window.dismiss();
    }

    /**
     * The popup's content: holds the marker.
     */
    public static class Floater extends FrameLayout {
        private final Marker marker;

        public Floater(Context context) {
            super(context);
            marker = new Marker(context);
            addView(marker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        public Marker getMarker() {
            return marker;
        }
    }

    /**
     * A round coloured marker with the value text in it.
     */
    public static class Marker extends FrameLayout {
        private final TextView textView;
        private final GradientDrawable background = new GradientDrawable();

        public Marker(Context context) {
            super(context);
            // A 36 dp minimum both ways keeps short text in a circle; the text is inset by a sixth
            // of that, 12 px at density 2.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics());
            background.setShape(GradientDrawable.OVAL);
            setBackgroundDrawable(background);
            setMinimumWidth(size);
            setMinimumHeight(size);
            textView = new TextView(context);
            textView.setTextColor(0xffffffff);
            textView.setGravity(Gravity.CENTER);
            int pad = size / 6;
            textView.setPadding(pad, pad, pad, pad);
            addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        public TextView getTextView() {
            return textView;
        }

        void setColor(int color) {
            background.setColor(color);
        }
    }
}
