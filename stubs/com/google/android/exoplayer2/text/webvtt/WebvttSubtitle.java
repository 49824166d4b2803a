/*
 * Stand-in for ExoPlayer 2's text.webvtt.WebvttSubtitle (com.google.android.exoplayer2.text.webvtt),
 * which is not served. The cues are kept in the private field "cues", which the app reads by
 * reflection.
 */
package com.google.android.exoplayer2.text.webvtt;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The cues of a WebVTT file in file order.
 */
public final class WebvttSubtitle implements Subtitle {

    private final List<WebvttCue> cues;

    public WebvttSubtitle(List<WebvttCue> cues) {
        this.cues = Collections.unmodifiableList(new ArrayList<>(cues));
    }

    @Override
    public List<Cue> getCues(long timeUs) {
        List<Cue> shown = new ArrayList<>();
        for (WebvttCue cue : cues) {
            if (cue.startTime <= timeUs && timeUs < cue.endTime) {
                shown.add(cue);
            }
        }
        return shown;
    }
}
