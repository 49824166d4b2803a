package common.log;

import android.util.Log;

import java.util.Locale;

/**
 * Logging for the bundled libraries. Everything goes to logcat under one tag; nothing is thrown.
 */
public class Logger {
    private static final String TAG = "Library";

    public static void log(Throwable throwable) {
        Log.w(TAG, String.valueOf(throwable), throwable);
    }

    public static void log(Throwable throwable, String message) {
        Log.w(TAG, message, throwable);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "exception", throwable);
    }

    public static void error(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    /**
     * The message is a {@link String#format} pattern filled with the arguments.
     */
    public static void debug(String format, Object... args) {
        Log.d(TAG, args == null || args.length == 0 ? format : String.format(Locale.US, format, args));
    }
}
