/*
 * Draws a filled, rounded, accent-colored button with a bold label and a refresh icon on its left,
 * and darkens it while pressed; the text and icon switch between black and white to contrast with
 * the accent. Every constructor applies the same setup, and all the styling is built in code.
 */
package com.welrabex.videoderbeta.ui.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import minelio.norderia.com.internal.AppUtils;

public class ReloadButton extends AppCompatTextView {

    public ReloadButton(Context context) {
        super(context);
        setupButton();
    }

    public ReloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupButton();
    }

    public ReloadButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupButton();
    }

    private void setupButton() {
        setAllCaps(true);

        int accentColor = isInEditMode() ? getContext().getResources().getColor(R.color.default_day_accent_color) :
                ThemeStore.accentColor(getContext());

        // The pressed shade is the accent darkened three times in a row.
        int pressedColor = ColorUtil.darkenColor(ColorUtil.darkenColor(
                ColorUtil.darkenColor(accentColor)));

        int radius = AppUtils.dpToPx(3.0F);

        // Eight values because each of the four corners takes an x and a y radius, all 3dp here;
        // the two nulls mean no inner cut-out.
        RoundRectShape roundRect =
                new RoundRectShape(new float[]{radius, radius, radius, radius, radius,
                        radius, radius, radius}, null, null);

        ShapeDrawable bgDrawable = new ShapeDrawable(roundRect);
        bgDrawable.getPaint().setColor(accentColor);
        bgDrawable.getPaint().setStyle(Paint.Style.FILL);
        bgDrawable.getPaint().setDither(true);
        bgDrawable.getPaint().setAntiAlias(true);

        // Both drawables share one shape object and differ only in paint color.
        ShapeDrawable pressedDrawable = new ShapeDrawable(roundRect);
        pressedDrawable.getPaint().setColor(pressedColor);
        pressedDrawable.getPaint().setStyle(Paint.Style.FILL);
        pressedDrawable.getPaint().setDither(true);
        pressedDrawable.getPaint().setAntiAlias(true);

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.setExitFadeDuration(100);
        // Order matters: a StateListDrawable uses the first entry whose state set matches, and the
        // empty set matches every state, so it must come last as the default or the pressed look
        // would never show.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[]{}, bgDrawable);

        VideoderUtils.setBackgroundCompat(this, stateListDrawable);

        setPadding(AppUtils.dpToPx(14.0F), AppUtils.dpToPx(12.0F), AppUtils.dpToPx(16.0F), AppUtils.dpToPx(12.0F));
        setTypeface(null, Typeface.BOLD);

        // Black text on light accents, white on dark ones; the icon below is tinted with the same
        // color.
        int textColor = ColorUtil.isColorLight(accentColor) ? Color.BLACK : Color.WHITE;
        setTextColor(textColor);

        setClickable(true);
        Drawable drawable =
                getContext().getResources().getDrawable(R.drawable.ic_refresh_white);

        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, textColor);
        drawable.setBounds(0, 0, AppUtils.dpToPx(20.0F), AppUtils.dpToPx(20.0F));

        setGravity(Gravity.CENTER_VERTICAL);
        setCompoundDrawables(drawable, null, null, null);

        setCompoundDrawablePadding(AppUtils.dpToPx(8.0F));
        // The size is given in pixels converted from 16dp, so unlike sp units it does not grow
        // with the user's font scale.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.dpToPx(16.0F));
    }

}
