/*
 * Stand-in for ExoMedia's listener.OnCompletionListener, called under the minified name
 * com.devbrackets.android.exomedia.a.b_2; ExoMedia is not served.
 */
package com.devbrackets.android.exomedia.a;

/**
 * Told by the VideoView when playback reached the end.
 */
public interface b_2 {

    void b();
}
