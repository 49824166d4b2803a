/*
 * Stateless static helpers: dp-to-pixel conversion, a brightness test for choosing text colour,
 * and image tinting.
 */
package com.evrolix.simpletutorialtooltip.internal;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.widget.ImageView;

public final class TooltipUtils {

    private TooltipUtils() {
    }

    public static int dpToPx(float dp) {
        // Uses the system density and rounds to the nearest pixel; 8 dp at density 2.625 gives 21.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * True when dark text reads better on the colour (perceived brightness above one half).
     */
    public static boolean isLightColor(@ColorInt int color) {
        // The weights sum to 1, so brightness lies in 0..1; pure yellow (255, 255, 0) gives 0.886,
        // which counts as light.
        double brightness = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return brightness > 0.5;
    }

    public static void setTint(ImageView imageView, @ColorInt int color) {
        if (imageView != null) {
            // SRC_IN keeps the image's alpha and replaces its colours with the tint; a null view
            // is ignored.
            imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
