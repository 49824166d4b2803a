/*
 * Styles an all-caps, clickable label in a lightened theme accent color, with a tinted chevron
 * icon on its trailing edge; every constructor runs the same styling method, so inflated and
 * code-created instances look the same.
 */
package com.welrabex.videoderbeta.ui.customviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import minelio.norderia.com.internal.AppUtils;

public class HomeViewAll extends AppCompatTextView {

    public HomeViewAll(Context context) {
        super(context);
        styleView();
    }

    public HomeViewAll(Context context, AttributeSet attrs) {
        super(context, attrs);
        styleView();
    }

    public HomeViewAll(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        styleView();
    }

    private void styleView() {
        setAllCaps(true);
        // In the layout editor preview the fixed default accent resource is used instead of the
        // theme store's accent; either way the color is lightened before it is used for both the
        // text and the icon.
        int accentColor = ColorUtil.lightenColor(isInEditMode()
                ? getContext().getResources().getColor(R.color.default_day_accent_color)
                : ThemeStore.accentColor(getContext()));


        setBackground(ATHUtil.resolveDrawable(getContext(), R.attr.selectableItemBackground));

        setPadding(
                AppUtils.dpToPx(8.0F),
                AppUtils.dpToPx(5.0F),
                AppUtils.dpToPx(8.0F),
                AppUtils.dpToPx(5.0F)
        );
        setTextColor(accentColor);

        setClickable(true);
        boolean rtl = VideoderUtils.isRtlLayout(getContext());
        // The chevron follows the layout direction: the left-pointing one for right-to-left
        // layouts, the right-pointing one otherwise.
        Drawable drawable =
                getContext().getResources().getDrawable(
                        rtl ? R.drawable.ic_chevron_left : R.drawable.ic_chevron_right);

        // Wrapping lets the tint apply on older platform versions as well; bounds are set by hand
        // because setCompoundDrawables draws at the bounds a drawable already has.
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrappedDrawable, accentColor);
        wrappedDrawable.setBounds(0, 0, AppUtils.dpToPx(18.0F), AppUtils.dpToPx(18.0F));

        // setAutoMirrored exists only from KitKat on, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wrappedDrawable.setAutoMirrored(!rtl);
        }


        setGravity(Gravity.CENTER_VERTICAL);
        // The trailing side is the right slot in left-to-right layouts and the left slot in
        // right-to-left ones.
        if (!rtl) {
            setCompoundDrawables(null, null, wrappedDrawable, null);
        } else {
            setCompoundDrawables(wrappedDrawable, null, null, null);
        }

        setCompoundDrawablePadding(AppUtils.dpToPx(4.0F));
    }

}
