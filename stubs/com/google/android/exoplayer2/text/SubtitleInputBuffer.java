/*
 * Stand-in for ExoPlayer 2's text.SubtitleInputBuffer (com.google.android.exoplayer2.text), which
 * is not served.
 */
package com.google.android.exoplayer2.text;

import java.nio.ByteBuffer;

/**
 * Holds the encoded subtitle file.
 */
public class SubtitleInputBuffer {

    public ByteBuffer data;
}
