/*
 * Stand-in for ExoMedia's util.DeviceUtil, called under the minified name
 * com.devbrackets.android.exomedia.b.a_2; ExoMedia is not served.
 */
package com.devbrackets.android.exomedia.b;

import android.content.Context;
import android.os.Build;

/**
 * Tells what the device can play.
 */
public class a_2 {

    /**
     * Whether the device can play the separate video and audio sources and the stream types the
     * ExoPlayer-based VideoView takes (API 16 and up).
     */
    public boolean a(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
