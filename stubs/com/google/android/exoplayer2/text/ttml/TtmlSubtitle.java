/*
 * Stand-in for ExoPlayer 2's text.ttml.TtmlSubtitle (com.google.android.exoplayer2.text.ttml),
 * which is not served. The sorted start and end times of all cues are kept in the private field
 * "eventTimesUs", which the app reads by reflection.
 */
package com.google.android.exoplayer2.text.ttml;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The paragraphs of a TTML document with their times.
 */
public final class TtmlSubtitle implements Subtitle {

    private final long[] eventTimesUs;
    private final long[] startsUs;
    private final long[] endsUs;
    private final List<Cue> cues;

    TtmlSubtitle(List<Long> startsUs, List<Long> endsUs, List<Cue> cues) {
        this.cues = new ArrayList<>(cues);
        this.startsUs = new long[startsUs.size()];
        this.endsUs = new long[endsUs.size()];
        TreeSet<Long> times = new TreeSet<>();
        for (int i = 0; i < this.startsUs.length; i++) {
            this.startsUs[i] = startsUs.get(i);
            this.endsUs[i] = endsUs.get(i);
            times.add(this.startsUs[i]);
            times.add(this.endsUs[i]);
        }
        eventTimesUs = new long[times.size()];
        int i = 0;
        for (Long time : times) {
            eventTimesUs[i++] = time;
        }
    }

    @Override
    public List<Cue> getCues(long timeUs) {
        List<Cue> shown = new ArrayList<>();
        for (int i = 0; i < startsUs.length; i++) {
            if (startsUs[i] <= timeUs && timeUs < endsUs[i]) {
                shown.add(cues.get(i));
            }
        }
        return shown;
    }
}
