/*
 * Shows the localized live string in capitals, followed on the trailing side by a small filled red
 * dot; all three constructors run the same setup.
 */
package com.welrabex.videoderbeta.ui.customviews;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import minelio.norderia.com.internal.AppUtils;

public class LiveBadge extends AppCompatTextView {

    public LiveBadge(Context context) {
        super(context);
        setupBadge();
    }

    public LiveBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupBadge();
    }

    public LiveBadge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupBadge();
    }

    private void setupBadge() {
        setAllCaps(true);
        setText(getResources().getString(R.string.live));

        OvalShape circle = new OvalShape();

        int bgColor = getResources().getColor(R.color.live_red);
        // Dither and anti-aliasing keep the circle's edge smooth.
        ShapeDrawable drawable = new ShapeDrawable(circle);
        drawable.getPaint().setColor(bgColor);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        drawable.getPaint().setDither(true);
        drawable.getPaint().setAntiAlias(true);
        // The dot is 10dp square; bounds are set explicitly because setCompoundDrawables draws the
        // drawable at the bounds it already has instead of measuring it.
        int size = AppUtils.dpToPx(10.0F);
        drawable.setBounds(0, 0, size, size);

        setGravity(Gravity.CENTER_VERTICAL);
        // The dot sits right of the text in left-to-right layouts and left of it in right-to-left
        // ones.
        if (!VideoderUtils.isRtlLayout(getContext())) {
            setCompoundDrawables(null, null, drawable, null);
        } else {
            setCompoundDrawables(drawable, null, null, null);
        }

        setCompoundDrawablePadding(AppUtils.dpToPx(5.0F));
    }

}
