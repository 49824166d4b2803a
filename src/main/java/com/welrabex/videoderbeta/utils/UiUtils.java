/*
 * Forwards the right-to-left layout check to VideoderUtils.
 */
package com.welrabex.videoderbeta.utils;

import android.content.Context;

public class UiUtils {

    public static boolean isRtlLayout(Context context) {
        return VideoderUtils.isRtlLayout(context);
    }
}
