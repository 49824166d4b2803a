package minelio.norderia.com.internal;

import java.util.Locale;

/**
 * Formats media durations for display.
 */
public class TimeFormatter {

    /**
     * A duration in seconds as "m:ss", or "h:mm:ss" from one hour on; e.g. 75 gives "1:15".
     */
    public static String formatDuration(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs)
                : String.format(Locale.US, "%d:%02d", minutes, secs);
    }
}
