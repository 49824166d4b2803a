package minelio.norderia.com.internal.libs.tracker;

/**
 * Counts the downloads that are running.
 */
public class DownloadTracker {
    private static final DownloadTracker INSTANCE = new DownloadTracker();

    private int running;

    public static DownloadTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void onDownloadStarted() {
        running++;
    }

    public synchronized void onDownloadStopped() {
        if (running > 0) {
            running--;
        }
    }

    public synchronized int getRunningCount() {
        return running;
    }
}
