/*
 * Stand-in for ExoMedia's listener.OnPreparedListener, called under the minified name
 * com.devbrackets.android.exomedia.a.d; ExoMedia is not served.
 */
package com.devbrackets.android.exomedia.a;

/**
 * Told by the VideoView when the source is ready to play.
 */
public interface d {

    void c();
}
