/*
 * Stand-in for ExoMedia's listener.OnCompletionListener (com.devbrackets.android.exomedia);
 * ExoMedia is not served.
 */
package com.devbrackets.android.exomedia.listener;

/**
 * Told by the VideoView when playback reached the end.
 */
public interface OnCompletionListener {

    void onCompletion();
}
