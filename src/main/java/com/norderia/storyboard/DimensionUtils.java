/*
 * Converts a dp value to whole pixels using the system display density.
 */
package com.norderia.storyboard;

import android.content.res.Resources;

public class DimensionUtils {

    public static int toPx(float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel; for example,
        // 10dp at density 2.625 gives 26.25 + 0.5, which truncates to 26.
        return (int) ((dp * Resources.getSystem().getDisplayMetrics().density) + 0.5f);
    }
}
