/*
 * Stand-in for ExoPlayer 2's text.webvtt.WebvttCue (com.google.android.exoplayer2.text.webvtt),
 * which is not served.
 */
package com.google.android.exoplayer2.text.webvtt;

import android.text.Layout;

import com.google.android.exoplayer2.text.Cue;

/**
 * A WebVTT cue with its start and end time in microseconds.
 */
public final class WebvttCue extends Cue {

    public final long startTime;
    public final long endTime;

    public WebvttCue(long startTime, long endTime, CharSequence text, Layout.Alignment textAlignment,
                     float line, int lineType, int lineAnchor, float position, int positionAnchor,
                     float size) {
        super(text, textAlignment, line, lineType, lineAnchor, position, positionAnchor, size);
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
