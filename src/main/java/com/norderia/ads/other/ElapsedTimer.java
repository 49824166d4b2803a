package com.norderia.ads.other;

/**
 * Measures wall-clock time since start() against a duration that can be changed. Each hasElapsed
 * call adds the time since the previous check to a running total. A duration of 0 never reports as
 * elapsed.
 */
public class ElapsedTimer {
    private long elapsed;
    private long startTime;
    private long duration;

    public ElapsedTimer(long duration) {
        this.duration = duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void start() {
        startTime = System.currentTimeMillis();
        elapsed = 0;
    }

    public long getDuration() {
        return duration;
    }

    public boolean hasElapsed() {
        elapsed += System.currentTimeMillis() - startTime;
        startTime = System.currentTimeMillis();
        return duration != 0 && elapsed >= duration;
    }
}
