/*
 * Stand-in for ExoPlayer 2's text.Subtitle (com.google.android.exoplayer2.text), which is not
 * served.
 */
package com.google.android.exoplayer2.text;

import java.util.List;

/**
 * Decoded subtitles: the cues shown at a time.
 */
public interface Subtitle {

    /**
     * The cues shown at timeUs (microseconds); empty when none.
     */
    List<Cue> getCues(long timeUs);
}
