/*
 * Stand-in for ExoMedia's listener.OnPreparedListener (com.devbrackets.android.exomedia); ExoMedia
 * is not served.
 */
package com.devbrackets.android.exomedia.listener;

/**
 * Told by the VideoView when the source is ready to play.
 */
public interface OnPreparedListener {

    void onPrepared();
}
