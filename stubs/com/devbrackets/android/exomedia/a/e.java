/*
 * Stand-in for ExoMedia's listener.OnSeekCompletionListener, called under the minified name
 * com.devbrackets.android.exomedia.a.e; ExoMedia is not served.
 */
package com.devbrackets.android.exomedia.a;

/**
 * Told by the VideoView when a seek finished.
 */
public interface e {

    void a();
}
