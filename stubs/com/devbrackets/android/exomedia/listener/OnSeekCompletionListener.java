/*
 * Stand-in for ExoMedia's listener.OnSeekCompletionListener (com.devbrackets.android.exomedia);
 * ExoMedia is not served.
 */
package com.devbrackets.android.exomedia.listener;

/**
 * Told by the VideoView when a seek finished.
 */
public interface OnSeekCompletionListener {

    void onSeekComplete();
}
