package minelio.norderia.com.internal;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebSettings;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Small helpers shared by the bundled libraries and the app: screen metrics, packages, strings,
 * network state, files and logging.
 */
public class AppUtils {
    private static final String TAG = "AppUtils";

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    private static DisplayMetrics metrics(Context context) {
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    public static float getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static float getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static float getScreenWidthDp(Context context) {
        DisplayMetrics displayMetrics = metrics(context);
        return displayMetrics.widthPixels / displayMetrics.density;
    }

    /**
     * The activity of this process that is not paused, found through the activity records of the
     * running ActivityThread; null when there is none or the records cannot be read.
     */
    @SuppressWarnings("unchecked")
    public static Activity getCurrentActivity() {
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = threadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<Object, Object> activities = (Map<Object, Object>) activitiesField.get(thread);
            if (activities == null) {
                return null;
            }
            for (Object record : activities.values()) {
                Class<?> recordClass = record.getClass();
                Field pausedField = recordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(record)) {
                    Field activityField = recordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(record);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "current activity not found", e);
        }
        return null;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static PackageInfo getPackageInfo2(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return getPackageInfo2(context, packageName) != null;
    }

    /**
     * The package that installed the given package, or null when it is unknown or not installed.
     */
    public static String getInstallerPackageName2(Context context, String packageName) {
        try {
            return context.getPackageManager().getInstallerPackageName(packageName);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The version code of an installed package, or -1 when it is not installed.
     */
    @SuppressWarnings("deprecation")
    public static long getAppVersionCode(Context context, String packageName) {
        PackageInfo info = getPackageInfo2(context, packageName);
        if (info == null) {
            return -1L;
        }
        return Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
    }

    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * String checks. A string is "blank or invalid" when it is null, only whitespace, or the text
     * "null".
     */
    public static class StringUtils {

        private static boolean isBlank(String s) {
            return s == null || s.trim().isEmpty() || "null".equalsIgnoreCase(s.trim());
        }

        /**
         * True when no string is given or any of them is blank or invalid.
         */
        public static boolean isBlankOrInvalid(String... strings) {
            if (strings == null || strings.length == 0) {
                return true;
            }
            for (String s : strings) {
                if (isBlank(s)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * True when no string is given or any of them is null or empty.
         */
        public static boolean isEmpty(String... strings) {
            if (strings == null || strings.length == 0) {
                return true;
            }
            for (String s : strings) {
                if (s == null || s.isEmpty()) {
                    return true;
                }
            }
            return false;
        }

        public static boolean equalsNullSafe(String a, String b) {
            return a == null ? b == null : a.equals(b);
        }

        public static String emptyIfNull(String s) {
            return s == null ? "" : s;
        }

        public static boolean isOneOf(String value, String... candidates) {
            if (value == null || candidates == null) {
                return false;
            }
            for (String candidate : candidates) {
                if (value.equals(candidate)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * True for an optional minus sign followed by one or more digits.
         */
        public static boolean isNumeric(String s) {
            return s != null && s.matches("-?\\d+");
        }

        /**
         * A colour as "#AARRGGBB", or "#RRGGBB" when withAlpha is false; upper-case hex.
         */
        public static String toHexString(int color, boolean withAlpha) {
            return withAlpha ? String.format("#%08X", color) : String.format("#%06X", color & 0xFFFFFF);
        }

        /**
         * True when the text matches (as a whole) any of the regular expressions.
         */
        public static boolean matchesAnyPattern(String[] patterns, String text) {
            if (patterns == null || text == null) {
                return false;
            }
            for (String pattern : patterns) {
                if (pattern != null && Pattern.compile(pattern).matcher(text).matches()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Cuts the text so that its UTF-8 form has at most maxBytes bytes, never splitting a
         * character.
         */
        public static String truncateToBytes(String s, int maxBytes) {
            if (s == null) {
                return null;
            }
            Charset utf8 = Charset.forName("UTF-8");
            if (s.getBytes(utf8).length <= maxBytes) {
                return s;
            }
            int bytes = 0;
            int end = 0;
            while (end < s.length()) {
                int codePoint = s.codePointAt(end);
                int size = new String(Character.toChars(codePoint)).getBytes(utf8).length;
                if (bytes + size > maxBytes) {
                    break;
                }
                bytes += size;
                end += Character.charCount(codePoint);
            }
            return s.substring(0, end);
        }

        /**
         * Lower-case hex SHA-256 of the UTF-8 bytes; null for null input.
         */
        public static String sha256(String s) {
            if (s == null) {
                return null;
            }
            try {
                return toHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8")));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        static String toHex(byte[] bytes) {
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                builder.append(String.format("%02x", b & 0xFF));
            }
            return builder.toString();
        }
    }

    /**
     * Connection state. Network type codes: 1 any connection, 2 mobile, 3-5 mobile class (4G, 3G,
     * 2G), 6 Wi-Fi, 7 WiMAX.
     */
    public static class NetworkUtils {

        public static boolean isNetworkAvailable(Context context) {
            return isNetworkType(context, 1);
        }

        public static boolean isConnected(Context context) {
            return isNetworkType(context, 1);
        }

        public static boolean isNetworkType(Context context, int networkType) {
            return com.evrolix.hlsdownloader.main.Utils.NetworkUtils.isNetworkAllowed(context, networkType);
        }

        /**
         * The user agent of the system WebView, or the VM's http.agent when that is unavailable.
         */
        public static String getUserAgent(Context context) {
            try {
                return WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                return System.getProperty("http.agent");
            }
        }

        /**
         * True when a HEAD request to the URL answers with a status below 400. Blocks: call it off
         * the main thread.
         */
        public static boolean isUrlReachable(Context context, String url) {
            if (!isNetworkAvailable(context)) {
                return false;
            }
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("HEAD");
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                return connection.getResponseCode() < 400;
            } catch (Exception e) {
                return false;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    public static class FileUtils {

        /**
         * Lower-case hex MD5 of a file's content, or null when it cannot be read.
         */
        public static String getFileMd5(String path) {
            InputStream in = null;
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                in = new FileInputStream(path);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    digest.update(buffer, 0, read);
                }
                return StringUtils.toHex(digest.digest());
            } catch (Exception e) {
                return null;
            } finally {
                closeQuietly(in);
            }
        }

        public static String readFileToString(File file) throws IOException {
            return new String(readBytes(file), "UTF-8");
        }

        /**
         * Deletes a file of the app's private files directory.
         */
        public static void deleteFile(Context context, String name) {
            new File(context.getFilesDir(), name).delete();
        }

        /**
         * Writes the bundle, parcelled, to a file of the app's private files directory.
         */
        public static void writeBundleToFile(Context context, Bundle bundle, String name) {
            Parcel parcel = Parcel.obtain();
            FileOutputStream out = null;
            try {
                bundle.writeToParcel(parcel, 0);
                out = new FileOutputStream(new File(context.getFilesDir(), name));
                out.write(parcel.marshall());
            } catch (Exception e) {
                Log.w(TAG, "bundle not written", e);
            } finally {
                parcel.recycle();
                closeQuietly(out);
            }
        }

        /**
         * Reads a bundle written by writeBundleToFile; null when the file is missing or unreadable.
         */
        public static Bundle readBundleFromFile(Context context, String name) {
            File file = new File(context.getFilesDir(), name);
            if (!file.exists()) {
                return null;
            }
            Parcel parcel = Parcel.obtain();
            try {
                byte[] bytes = readBytes(file);
                parcel.unmarshall(bytes, 0, bytes.length);
                parcel.setDataPosition(0);
                return parcel.readBundle(AppUtils.class.getClassLoader());
            } catch (Exception e) {
                Log.w(TAG, "bundle not read", e);
                return null;
            } finally {
                parcel.recycle();
            }
        }

        private static byte[] readBytes(File file) throws IOException {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                return out.toByteArray();
            } finally {
                closeQuietly(in);
            }
        }
    }

    /**
     * Logging of the extraction library.
     */
    public static class ExtractorLog {
        private static final String TAG = "Extractor";

        public static void log(String message) {
            Log.d(TAG, message);
        }

        public static void logWithTag(String tag, String message) {
            Log.d(tag, message);
        }

        public static void logException(Throwable throwable, String message) {
            Log.e(TAG, message, throwable);
        }
    }

    public static class JsonUtils {

        /**
         * The parsed object, or null for null or malformed text.
         */
        public static JSONObject parseJsonObject(String json) {
            if (json == null) {
                return null;
            }
            try {
                return new JSONObject(json);
            } catch (Exception e) {
                return null;
            }
        }
    }

    public static class LocaleUtils {

        /**
         * The language code of the context's current locale (e.g. "en").
         */
        @SuppressWarnings("deprecation")
        public static String getLanguage(Context context) {
            Locale locale = context != null ? context.getResources().getConfiguration().locale : Locale.getDefault();
            return locale.getLanguage();
        }
    }

    public static class YoutubeUrls {

        public static String getVideoUrl(String videoId) {
            return "https://www.youtube.com/watch?v=" + videoId;
        }

        public static String getUserChannelUrl(String userName) {
            return "https://www.youtube.com/user/" + userName;
        }
    }
}
