/*
 * Stand-in for ExoMedia's listener.OnErrorListener, called under the minified name
 * com.devbrackets.android.exomedia.a.c_2; ExoMedia is not served.
 */
package com.devbrackets.android.exomedia.a;

/**
 * Told by the VideoView when the source could not be played; true when handled.
 */
public interface c_2 {

    boolean a(Exception e);
}
