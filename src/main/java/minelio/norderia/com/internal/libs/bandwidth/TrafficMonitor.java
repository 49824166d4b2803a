/*
 * Measures device-wide download traffic and feeds it to BandwidthMonitor. Callers pair register
 * and unregister; the first register starts a once-per-second sampling loop on a dedicated handler
 * thread, and the last unregister stops it. Each sample turns the change in the received-byte
 * total and the elapsed time into one recordSample call.
 */
package minelio.norderia.com.internal.libs.bandwidth;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicInteger;

public class TrafficMonitor {

    /**
     * -1 marks no baseline: the next sample only records the byte total instead of reporting a
     * delta.
     */
    private static long lastTotalBytes = -1;

    private final BandwidthMonitor bandwidth;

    private AtomicInteger users;
    private HandlerThread thread;
    private TrafficMonitor.SamplingHandler handler;
    private long lastTimestamp;

    private TrafficMonitor(BandwidthMonitor bandwidth) {
        this.bandwidth = bandwidth;
        this.users = new AtomicInteger();
        this.thread = new HandlerThread("ParseThread");
        this.thread.start();
        this.handler = new TrafficMonitor.SamplingHandler(this.thread.getLooper());
    }

    public void register() {
        // Only the 0-to-1 transition starts sampling, so extra registrations just raise the count.
        if (users.getAndIncrement() == 0) {
            handler.scheduleSampling();
            lastTimestamp = SystemClock.elapsedRealtime();
        }
    }

    public void unregister() {
        // Only the last unregister stops sampling; its final sample runs on the caller's thread,
        // not the handler thread.
        if (users.decrementAndGet() == 0) {
            handler.cancelSampling();
            stopSampling();
        }
    }

    protected void sample() {
        long totalBytes = 0;
        try {
            totalBytes = TrafficStats.getTotalRxBytes();
        } catch (Throwable ignored) {
        }
        long transferredBytes = totalBytes - lastTotalBytes;

        if (lastTotalBytes >= 0) {
            synchronized (this) {
                long timestampNow = SystemClock.elapsedRealtime();
                // The duration since the last reported sample, in milliseconds, the unit
                // recordSample converts from.
                bandwidth.recordSample(transferredBytes, timestampNow - lastTimestamp);
                lastTimestamp = timestampNow;
            }
        }

        lastTotalBytes = totalBytes;
    }

    protected void stopSampling() {
        sample();
        lastTotalBytes = -1;
    }

    private static class InstanceHolder {
        public static final TrafficMonitor instance = new TrafficMonitor(BandwidthMonitor.getInstance());
    }

    public static TrafficMonitor getInstance() {
        return TrafficMonitor.InstanceHolder.instance;
    }

    private class SamplingHandler extends Handler {
        public SamplingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    sample();
                    // Re-posts itself every 1000 ms until cancelSampling removes the pending
                    // message.
                    sendEmptyMessageDelayed(1, 1000);
                    break;
                default:
                    // What 1 is the only message this handler posts.
                    throw new IllegalArgumentException("Unknown what=" + msg.what);
            }

        }

        public void scheduleSampling() {
            sendEmptyMessage(1);
        }

        public void cancelSampling() {
            removeMessages(1);
        }
    }

}
