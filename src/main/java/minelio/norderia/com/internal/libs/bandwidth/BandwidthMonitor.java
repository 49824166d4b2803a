/*
 * Keeps a process-wide download-speed estimate and tells registered listeners when its quality
 * band changes. recordSample turns each byte count and millisecond duration into a kbps rate for a
 * smoothed average; a change of band is first held as pending, must persist over several samples
 * and clear the current band by a margin, and only then is committed and announced. State changes
 * happen under the instance lock, and listeners run on the thread calling recordSample.
 */
package minelio.norderia.com.internal.libs.bandwidth;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class BandwidthMonitor {

    private MovingAverage average = new MovingAverage(0.05D);
    private volatile boolean switching = false;
    private AtomicReference<ConnectionQuality> quality = new AtomicReference<>(ConnectionQuality.UNKNOWN);
    private int stableCount;
    private AtomicReference<ConnectionQuality> pendingQuality;

    private ArrayList<BandwidthListener> listeners = new ArrayList<>();


    private BandwidthMonitor() {
    }

    public void recordSample(long bytes, long bandwidthDuration) {
        synchronized (this) {
            if (bandwidthDuration == 0L) {
                return;
            }
            // Durations come in milliseconds, so bytes per millisecond times 8 is kilobits per
            // second: 125000 bytes over 1000 ms gives 1000 kbps, a GOOD rate.
            double kbps = ((double) bytes * 1.0D / (double)bandwidthDuration) * 8D;
            // Near-idle intervals are dropped so they do not pull the average toward POOR.
            if (kbps < 10) {
                //discard
                return;
            }
            average.addSample(kbps);
            if (switching) {
                stableCount++;
                // The average drifted into yet another band, so the pending switch is abandoned.
                if (getQuality() != pendingQuality.get()) {
                    switching = false;
                    stableCount = 1;
                }
                // Commits only after enough samples and when shouldSwitchQuality sees the average
                // clear of the current band's margins.
                if (stableCount >= 5 && shouldSwitchQuality()) {
                    switching = false;
                    stableCount = 1;
                    quality.set(pendingQuality.get());
                    notifyListeners();
                }
            } else {
                if (quality.get() != getQuality()) {
                    switching = true;
                    pendingQuality = new AtomicReference<>(getQuality());
                }
            }
        }
    }

    // Switches only once the average leaves the current quality's band by a margin
    private boolean shouldSwitchQuality() {
        if (average == null) {
            return false;
        }
        ConnectionQuality quality = this.quality.get();

        double lowerBound = 550;
        double upperBound = 2000;

        switch (quality) {
            case POOR:
                lowerBound = 0;
                upperBound = 150;
                break;
            case MODERATE:
                lowerBound = 150;
                upperBound = 550;
                break;
            case GOOD:
                lowerBound = 550;
                upperBound = 2000;
                break;
            case EXCELLENT:
                lowerBound = 2000;
                upperBound = Float.MAX_VALUE;
                break;
            // UNKNOWN, the starting quality, has no band, so the first confirmed estimate is
            // always accepted.
            default:
                return true;
        }

        double currentAverage = average.getAverage();
        // Example for GOOD: averages up to 2500 (2000 x 1.25) or down to 440 (550 x 0.8) keep
        // GOOD; 2600 or 430 allow the switch.
        if (currentAverage > upperBound) {
            if (currentAverage > upperBound * 1.25) {
                return true;
            }
        } else if (currentAverage < lowerBound * 0.8) {
            return true;
        }

        return false;
    }

    /**
     * Reports the band of the current average, which can differ from the committed quality sent to
     * listeners; UNKNOWN until the first sample, since the average starts at -1.
     */
    public synchronized ConnectionQuality getQuality() {
        if (average == null) {
            return ConnectionQuality.UNKNOWN;
        }
        return qualityFor(average.getAverage());
    }

    private ConnectionQuality qualityFor(double bitrate) {
        if (bitrate < 0) {
            return ConnectionQuality.UNKNOWN;
        } else if (bitrate < 150) {
            return ConnectionQuality.POOR;
        } else if (bitrate < 550) {
            return ConnectionQuality.MODERATE;
        } else if (bitrate < 2000) {
            return ConnectionQuality.GOOD;
        } else {
            return ConnectionQuality.EXCELLENT;
        }
    }

    /**
     * Runs inside recordSample's lock, so register and remove cannot change the list mid-loop.
     */
    private void notifyListeners() {
        int size = listeners.size();
        for (int index = 0; index < size; index++) {
            listeners.get(index).onQualityChanged(quality.get());
        }
    }

    public static BandwidthMonitor getInstance() {
        return InstanceHolder.instance;
    }

    public synchronized void register(BandwidthListener listener) {
        listeners.add(listener);
    }

    public synchronized void remove(BandwidthListener listener) {
        listeners.remove(listener);
    }

    public interface BandwidthListener {
        void onQualityChanged(ConnectionQuality quality);
    }

    private static class InstanceHolder {
        public static final BandwidthMonitor instance = new BandwidthMonitor();
    }

}
