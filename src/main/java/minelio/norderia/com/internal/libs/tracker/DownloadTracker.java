package minelio.norderia.com.internal.libs.tracker;

/**
 * Told when a download starts and stops; nothing reads a count of them, so none is kept.
 */
public class DownloadTracker {
    private static final DownloadTracker INSTANCE = new DownloadTracker();

    public static DownloadTracker getInstance() {
        return INSTANCE;
    }

    public void onDownloadStarted() {
    }

    public void onDownloadStopped() {
    }
}
