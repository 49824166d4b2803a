package minelio.norderia.com.internal.libs.google_exo_partial.manifest;

/**
 * A media playlist: a list of segments of known total duration.
 */
public final class SizedGroup extends GroupBase {

    /**
     * Sum of the segment durations, in microseconds.
     */
    public final long durationUs;

    public final int segmentCount;

    public SizedGroup(String name, long durationUs, int segmentCount) {
        super(name, 1);
        this.durationUs = durationUs;
        this.segmentCount = segmentCount;
    }
}
