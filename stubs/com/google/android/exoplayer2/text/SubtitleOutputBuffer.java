/*
 * Stand-in for ExoPlayer 2's text.SubtitleOutputBuffer (com.google.android.exoplayer2.text), which
 * is not served. The decoded subtitle is kept in the private field "subtitle", which the app reads
 * by reflection.
 */
package com.google.android.exoplayer2.text;

import java.util.List;

/**
 * Holds a decoded subtitle.
 */
public class SubtitleOutputBuffer implements Subtitle {

    private Subtitle subtitle;

    public void setContent(Subtitle subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public List<Cue> getCues(long timeUs) {
        return subtitle.getCues(timeUs);
    }
}
