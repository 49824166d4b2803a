/*
 * Stand-in for ExoMedia's listener.OnErrorListener (com.devbrackets.android.exomedia); ExoMedia is
 * not served.
 */
package com.devbrackets.android.exomedia.listener;

/**
 * Told by the VideoView when the source could not be played; true when handled.
 */
public interface OnErrorListener {

    boolean onError(Exception e);
}
