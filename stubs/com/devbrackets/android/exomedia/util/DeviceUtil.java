/*
 * Stand-in for ExoMedia's util.DeviceUtil (com.devbrackets.android.exomedia); ExoMedia is not
 * served.
 */
package com.devbrackets.android.exomedia.util;

import android.content.Context;
import android.os.Build;

/**
 * Tells what the device can play.
 */
public class DeviceUtil {

    /**
     * Whether the device can play the separate video and audio sources and the stream types the
     * ExoPlayer-based VideoView takes (API 16 and up).
     */
    public boolean supportsExoPlayer(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
