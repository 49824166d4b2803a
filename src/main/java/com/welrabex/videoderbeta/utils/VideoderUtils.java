/*
 * Static helpers grouped by topic, most of them reading settings through AppPreferences or calling
 * Android services, and several only forwarding to another helper under a second name. A little
 * static state is shared between calls: ad unit codes and names keyed by placement id, the current
 * ads config, and a cached theme accent colour. For ads, onAppConfigLoaded keeps the ads config
 * and applyAdUnitNames fills the name map; getAdModel then builds an AdResponse from the stored
 * config, preferring a stored name for each placement's first provider. The accent colour is read
 * from the theme once and reused until refreshThemeResources or applyThemeSettings clears it.
 */
package com.welrabex.videoderbeta.utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.support.design.widget.TabLayout;
import android.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.appinit.config.SiteConfig;
import com.welrabex.videoderbeta.appinit.config.UpdateConfig;
import com.welrabex.videoderbeta.appinit.config.remote.AdsConfig;
import com.welrabex.videoderbeta.appinit.config.remote.PlacementConfig;
import com.welrabex.videoderbeta.appinit.config.remote.ProviderConfig;
import com.welrabex.videoderbeta.appinit.config.remote.RemoteConfig;
import com.welrabex.videoderbeta.base.DualCallback;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.helpers.PreviewViewHelper;
import com.welrabex.videoderbeta.plugindownloader.PluginDownloadService;
import com.welrabex.videoderbeta.plugindownloader.plugin_downloader.PluginDownloader;
import com.welrabex.videoderbeta.plugindownloader.plugin_downloader.PluginPacket;
import com.welrabex.videoderbeta.taskmanager.ffmpeg.FfmpegHelper;
import com.welrabex.videoderbeta.taskmanager.model.DownloadTaskUtils;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.download.HackedDownload;
import com.evrolix.hlsdownloader.model.HttpHeader2;
import com.norderia.ads.feed.holder.FeedViewHolder;
import com.norderia.ads.fetch.core.model.AdInfo;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.view.banner.BannerViewConfig;
import com.norderia.ads.fetch.core.model.view.nativead2.NativeAdIds;
import com.norderia.ads.fetch.core.model.view.nativead2.ViewLayoutMap;
import com.norderia.ads.fetch.core.model.view.nativead2.ViewRuleSet;
import com.norderia.ads.other.ThemeColors;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.synovel.task.FfmpegTask;

import android_file.io.LocalFile;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.download.config.DownloadConfig;
import minelio.norderia.com.internal.libs.cacher.CacheStore;
import minelio.norderia.com.internal.api.yt_api.account.YtUserInfo;
import minelio.norderia.com.internal.model.Header;
import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.PlaybackError;
import minelio.norderia.com.internal.model.Subtitle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's shared helpers: collections, formatting, views and keyboard, intents, app info,
 * theme, ad models, plugins and tasks. Settings are read through {@link AppPreferences}.
 */
public class VideoderUtils {

    /**
     * Placement id to the SDK placement id of that placement's first provider; applyAdUnitCodes
     * adds and overwrites entries and nothing in this class removes them.
     */
    private static final Map<Integer, String> adUnitCodes = new HashMap<>();
    /**
     * Placement id to the first provider's SDK placement name; buildNativeAdModel uses it for the
     * first provider in place of that provider's own name when an entry exists.
     */
    private static final Map<Integer, String> adUnitNames = new HashMap<>();
    /**
     * Ads section of the last config passed to onAppConfigLoaded; while it is null, getAdModelById
     * returns null for every placement.
     */
    private static AdsConfig adsConfig;
    /**
     * Accent colour resolved by accentColor on first use; null means not yet read, and
     * refreshThemeResources sets it back to null.
     */
    private static Integer cachedAccentColor;

    // ---- collections and arrays

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNullOrEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        // Same result as isNullOrEmpty, so a null collection also counts as empty.
        return isNullOrEmpty(collection);
    }

    public static boolean containsIntegerValue(Integer[] values, int value) {
        if (values != null) {
            for (Integer v : values) {
                // v == value unboxes v, so equal numbers match even when they are different
                // Integer objects; null entries are skipped before that to avoid an unboxing
                // exception.
                if (v != null && v == value) return true;
            }
        }
        return false;
    }

    public static boolean containsValue(int[] values, int value) {
        if (values != null) {
            for (int v : values) {
                if (v == value) return true;
            }
        }
        return false;
    }

    /** Whether one of the sites has that id, ignoring case. */
    public static boolean containsNameIgnoreCase(List<SiteConfig> sites, String id) {
        // A null list or id gives false; ids are compared with equalsIgnoreCase, so "Abc" matches
        // a site id "abc".
        if (sites != null && id != null) {
            for (SiteConfig site : sites) {
                if (site != null && id.equalsIgnoreCase(site.getId())) return true;
            }
        }
        return false;
    }

    public static long[] splitToLongArray(String text, String separator) {
        // Null or blank text gives an empty array rather than one zero entry.
        if (text == null || text.trim().length() == 0) return new long[0];
        // The separator is a regular expression for String.split, so "." or "|" need escaping;
        // trailing empty parts are dropped by split, so "1,2," gives two values.
        String[] parts = text.split(separator);
        long[] values = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                // Each part is trimmed and an unparseable part becomes 0, so "1, x,3" with ","
                // gives [1, 0, 3].
                values[i] = Long.parseLong(parts[i].trim());
            } catch (NumberFormatException e) {
                values[i] = 0;
            }
        }
        return values;
    }

    public static String[] getStringsById(Context context, int[] ids) {
        String[] strings = new String[ids.length];
        // ids must not be null; each id is resolved through context.getString in array order.
        for (int i = 0; i < ids.length; i++) strings[i] = context.getString(ids[i]);
        return strings;
    }

    public static String[] getStrings(Context context, int[] ids) {
        return getStringsById(context, ids);
    }

    public static void postCallbackOnHandler(Handler handler, final DualCallback callback, final boolean success,
                                             final Object result, final Object error) {
        // Nothing is posted when handler or callback is null; otherwise exactly one of
        // onSuccess(result) or onError(error) runs later on the handler's thread.
        if (handler == null || callback == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(error);
                }
            }
        });
    }

    // ---- formatting

    /** Formats a byte count as B, KB, MB or GB with one decimal; the suffix is appended. */
    public static String formatByteSize(long bytes, String suffix) {
        // Negative counts, such as an unknown length, show as "--".
        if (bytes < 0) return "--";
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit is TB, so 1,572,864 bytes goes
        // 1536 KB, then 1.5 MB; sizes past 1024 TB stay in TB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Plain bytes print as a whole number ("512 B"); larger units get one decimal in US
        // format, so the decimal mark is a dot under every device locale.
        String number = unit == 0 ? String.valueOf(bytes) : String.format(Locale.US, "%.1f", value);
        return number + " " + units[unit] + (suffix == null ? "" : suffix);
    }

    public static String formatSize(long bytes, String suffix) {
        return formatByteSize(bytes, suffix);
    }

    public static String getSpeedSuffix() {
        // The suffix follows the same setting as isSpeedInBytes: "/s" for bytes, "ps" for bits.
        return AppPreferences.isShowDownloadSpeedInBytes() ? "/s" : "ps";
    }

    public static boolean isSpeedInBytes() {
        return AppPreferences.isShowDownloadSpeedInBytes();
    }

    /** A rate in bytes per second, shown in bytes or in bits. */
    public static String formatBitsOrBytes(long bytesPerSecond, boolean inBytes) {
        if (inBytes) return formatByteSize(bytesPerSecond, "/s");
        // For bits the rate is multiplied by 8 first and every B then becomes b: 1536 B/s gives
        // 12288, formatted "12.0 KBps", shown as "12.0 Kbps".
        String bits = formatByteSize(bytesPerSecond * 8, "ps");
        return bits.replace("B", "b");
    }

    /** Parses a size text such as "12.5 MB" or "2048" into bytes; 0 when unreadable. */
    public static long parseByteSize(String size) {
        if (size == null) return 0;
        // Upper-cased first, so "12.5 mb" and "12.5 MB" read the same.
        String s = size.trim().toUpperCase(Locale.US);
        long factor = 1;
        String[] units = {"KB", "MB", "GB", "TB"};
        for (int i = units.length - 1; i >= 0; i--) {
            if (s.endsWith(units[i])) {
                // Units are tried from TB down; unit index i gives 1024^(i+1), so "12.5 MB"
                // becomes 12.5 × 1,048,576 = 13,107,200 bytes once the two unit letters are
                // stripped.
                factor = (long) Math.pow(1024, i + 1);
                s = s.substring(0, s.length() - 2).trim();
                break;
            }
        }
        // A lone "B" suffix is stripped only when no larger unit matched, so "2048 B" and "2048"
        // both read as 2048.
        if (factor == 1 && s.endsWith("B")) s = s.substring(0, s.length() - 1).trim();
        try {
            // The cast drops fractional bytes; unparseable text such as "abc KB" returns 0.
            return (long) (Double.parseDouble(s) * factor);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Returns a numeric size unchanged, so sizes given as numbers need no parsing.
     */
    public static long parseByteSize(long size) {
        return size;
    }

    /** 1234 -> "1.2K", 1200000 -> "1.2M"; decimals is the number of decimals for values below 10. */
    public static String formatCompactNumber(long number, int decimals) {
        if (number < 1000) return String.valueOf(number);
        String[] suffixes = {"K", "M", "B", "T"};
        double value = number;
        // i starts at -1 so the first division selects "K"; each further division by 1000 moves
        // one suffix up, stopping at "T".
        int i = -1;
        while (value >= 1000 && i < suffixes.length - 1) {
            value /= 1000;
            i++;
        }
        // Values below 10 keep max(decimals, 1) decimals; values of 10 and up are truncated, so
        // 15,999 gives 15.999 and then "15K".
        String text = value < 10 ? String.format(Locale.US, "%." + Math.max(decimals, 1) + "f", value)
                : String.valueOf((long) value);
        // A trailing ".0" is cut, so 5000 gives "5.0" and then "5K", while 1234 with one decimal
        // keeps "1.2K".
        if (text.endsWith(".0")) text = text.substring(0, text.length() - 2);
        return text + suffixes[i];
    }

    /** Seconds as h:mm:ss, or m:ss under an hour. */
    public static String formatDurationHms(long seconds) {
        if (seconds < 0) seconds = 0;
        // Hours are not wrapped at 24, so 90,061 seconds gives 25 h, 1 min, 1 s as "25:01:01";
        // negative input is clamped to 0 before this.
        long h = seconds / 3600, m = (seconds % 3600) / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%d:%02d", m, s);
    }

    /** The text with every case-insensitive occurrence of the query in bold and the given colour. */
    public static CharSequence highlightSearchText(String text, String query, int color, boolean bold) {
        if (text == null) return "";
        SpannableString spannable = new SpannableString(text);
        // An empty query returns the text unstyled; that also keeps the indexOf loop below from
        // matching an empty string forever.
        if (query == null || query.length() == 0) return spannable;
        // Searching runs on copies lower-cased with the default locale, and the offsets found are
        // applied to spans on the original text.
        String lower = text.toLowerCase(Locale.getDefault());
        String q = query.toLowerCase(Locale.getDefault());
        int index = lower.indexOf(q);
        while (index >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), index, index + q.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (bold) {
                spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), index, index + q.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The search resumes after the end of each match, so overlaps are skipped: "aaa" with
            // query "aa" styles only the first two letters.
            index = lower.indexOf(q, index + q.length());
        }
        return spannable;
    }

    public static String getTimeZoneId(Context context) {
        // Reads the JVM default time zone id.
        return TimeZone.getDefault().getID();
    }

    public static void logMessage(String message) {
        Logger.log(message);
    }

    // ---- files and names

    /** The extension of a path or URL, lower case, without query; "" when it has none. */
    public static String getFileExtension(String path) {
        if (path == null) return "";
        String p = path;
        int q = p.indexOf('?');
        if (q >= 0) p = p.substring(0, q);
        int slash = p.lastIndexOf('/');
        int dot = p.lastIndexOf('.');
        // The query is cut first, and the dot must lie after the last slash and before the final
        // character: "a.b/file" gives "", "clip.MP4?x=1" gives "mp4", "name." gives "".
        return dot > slash && dot < p.length() - 1 ? p.substring(dot + 1).toLowerCase(Locale.US) : "";
    }

    /** The last path segment of a URL, decoded; without its extension unless keepExtension. */
    public static String getFileNameFromUrl(String url, boolean keepExtension) {
        if (url == null) return "";
        // Uri decodes the segment, so "%20" becomes a space; a URL without a path gives "".
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null) name = "";
        if (!keepExtension) {
            // dot > 0 keeps a name that only starts with a dot, such as ".hidden", whole.
            int dot = name.lastIndexOf('.');
            if (dot > 0) name = name.substring(0, dot);
        }
        return name;
    }

    /** Replaces the characters file systems refuse with "_". */
    public static String sanitizeFileName(String name) {
        if (name == null) return "";
        // Backslash, slash, colon, star, question mark, double quote, angle brackets, pipe and
        // control characters each become "_", then the result is trimmed: "a/b:c" gives "a_b_c".
        return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
    }

    public static String getSubtitleMimeType(String extension) {
        // A null or unknown extension falls back to WebVTT; the match ignores case, so "SRT" maps
        // to SubRip.
        if (extension == null) return "text/vtt";
        String ext = extension.toLowerCase(Locale.US);
        if (ext.equals("srt")) return "application/x-subrip";
        if (ext.equals("ttml") || ext.equals("xml") || ext.equals("dfxp")) return "application/ttml+xml";
        if (ext.equals("ssa") || ext.equals("ass")) return "text/x-ssa";
        return "text/vtt";
    }

    /** Deletes the files in the folder whose names start with one of the prefixes or end with one of the suffixes; both empty: all. */
    public static void deleteFilesMatching(Context context, LocalFile folder, String[] prefixes, String[] suffixes) {
        // Nothing happens for a missing folder or when the listing comes back null.
        if (folder == null || !folder.exists()) return;
        LocalFile[] files = folder.listFiles();
        if (files == null) return;
        for (LocalFile file : files) {
            String name = file.getName();
            // With both arrays empty every file matches; otherwise one matching prefix or suffix
            // is enough. Neither array may be null, and only entries that are files are deleted.
            boolean match = prefixes.length == 0 && suffixes.length == 0;
            for (String prefix : prefixes) match |= name.startsWith(prefix);
            for (String suffix : suffixes) match |= name.endsWith(suffix);
            if (match && file.isFile()) file.delete();
        }
    }

    public static String getStoredStringOrDefault(Context context, String key, String defaultValue) {
        // A null context or key returns the default without reading storage; otherwise the app's
        // default shared preferences file is read.
        if (context == null || key == null) return defaultValue;
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass decodes bounds only, filling outWidth and outHeight without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while both halved sides still reach the request: 4000×3000 for
        // 1000×700 passes at 2 (2000×1500) and 4 (1000×750), fails at 8, so the sample is 4. A
        // non-positive requested size decodes at full size.
        while (reqWidth > 0 && reqHeight > 0 && options.outWidth / (sample * 2) >= reqWidth
                && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Crops a bitmap to a centred square, for notification icons. */
    public static Bitmap processBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        // The offsets centre the square: a 300×200 bitmap becomes 200×200 taken from x 50, y 0.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
    }

    /** A text that is empty or only whitespace. */
    public static boolean matchesEmptyPattern(String text) {
        return text == null || text.matches("\\s*");
    }

    // ---- HTTP

    public static String readBodyAsString(Response response, int maxBytes) throws IOException {
        if (response == null || response.body() == null) return null;
        // maxBytes of 0 or less reads the whole body as a string.
        if (maxBytes <= 0) return response.body().string();
        // Otherwise at most maxBytes bytes are read, looping because one read may return fewer
        // than asked, and the bytes read are decoded as UTF-8.
        InputStream in = response.body().byteStream();
        byte[] buffer = new byte[maxBytes];
        int total = 0, read;
        while (total < maxBytes && (read = in.read(buffer, total, maxBytes - total)) != -1) total += read;
        in.close();
        return new String(buffer, 0, total, "UTF-8");
    }

    /** The Content-Length of the URL from a HEAD request; -1 when unknown. */
    public static long fetchRemoteContentLength(String url, Context context) {
        try {
            Response response = com.welrabex.videoderbeta.network.HttpClient.execute(new Request.Builder().url(url).head().build());
            try {
                // The body is never read; the length comes only from the HEAD response header and
                // the response is closed in finally even when parsing fails.
                String length = response.header("Content-Length");
                return length == null ? -1 : Long.parseLong(length);
            } finally {
                response.close();
            }
        } catch (Exception e) {
            // A bad URL, a network error or a non-numeric header all end here and give -1.
            return -1;
        }
    }

    public static List<HttpHeader2> convertHeaders(List<Header> headers) {
        List<HttpHeader2> converted = new ArrayList<>();
        if (headers != null) {
            // Copies each name and value into the HLS downloader's header type in list order; null
            // input gives an empty list.
            for (Header header : headers) converted.add(new HttpHeader2(header.getName(), header.getValue()));
        }
        return converted;
    }

    public static List<Pair<String, String>> convertToPairs(List<Header> headers) {
        List<Pair<String, String>> pairs = new ArrayList<>();
        if (headers != null) {
            // The same name and value pairs as android.util.Pair, in list order; null input gives
            // an empty list.
            for (Header header : headers) pairs.add(new Pair<>(header.getName(), header.getValue()));
        }
        return pairs;
    }

    public static Map<String, String> serializeHeaders(List<Header> headers) {
        Map<String, String> map = new HashMap<>();
        if (headers != null) {
            // A HashMap keeps one value per name, so a later header with the same name overwrites
            // an earlier one.
            for (Header header : headers) map.put(header.getName(), header.getValue());
        }
        return map;
    }

    /** Adds the app version and language as query parameters of the URL. */
    public static String appendClientParams(Context context, String url) {
        if (url == null) return null;
        // Existing query parameters are kept; versionCode is 0 when the package lookup fails, and
        // lang is the default locale's language code.
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("versionCode", String.valueOf(getAppVersionCode(context)))
                .appendQueryParameter("lang", Locale.getDefault().getLanguage())
                .build().toString();
    }

    public static boolean isSupportedMediaUrl(Context context, String url) {
        if (url == null) return false;
        String scheme = Uri.parse(url).getScheme();
        // Only http, https and file count, ignoring case; a URL without a scheme has a null scheme
        // and gives false.
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) || "file".equalsIgnoreCase(scheme);
    }

    /**
     * Whether the URL belongs to the site of the plugin extractor with that name: a configured site
     * that runs that extractor and accepts the URL, or the extractor's own host.
     */
    public static boolean isUrlSupportedByPlugin(String url, String extractorName) {
        if (url == null || extractorName == null) return false;
        // First pass: a saved site counts when its execution order lists the extractor and its
        // host and media patterns accept the URL.
        for (com.welrabex.videoderbeta.appinit.config.SiteConfig site : com.welrabex.videoderbeta.fragments.browser.sites.store.SavedSites.getInstance().getAllSites()) {
            if (site.getOrderOfExecution() != null && Arrays.asList(site.getOrderOfExecution()).contains(extractorName)
                    && minelio.norderia.com.internal.api.common.UrlUtils.isUrlAllowed(site.getHostPattern(), site.getMediaPatterns(), url)) {
                return true;
            }
        }
        String host = Uri.parse(url).getHost();
        if (host == null) return false;
        host = host.toLowerCase(Locale.US);
        String name = extractorName.toLowerCase(Locale.US);
        // Fallback is a plain substring test on the lower-cased host, so extractor "abc" matches
        // "player.abc.net"; for "youtube" a host ending in youtu.be also counts.
        return host.contains(name) || (name.equals("youtube") && host.endsWith("youtu.be"));
    }

    // ---- views

    public static void setBackgroundCompat(View view, Drawable drawable) {
        ViewCompat.setBackground(view, drawable);
    }

    public static void setBackground(View view, Drawable drawable) {
        // Same as setBackgroundCompat; ViewCompat chooses the platform call for the running API
        // level.
        ViewCompat.setBackground(view, drawable);
    }

    public static void removeGlobalLayoutListenerCompat(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Null views are ignored; the listener is removed from the view's current tree observer.
        if (view != null) view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    public static boolean isRtlLayout(Context context) {
        // Reads the layout direction of the current resource configuration, which
        // Configuration.setLocale in LocaleHelper also sets.
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static void hideSoftKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so a view not attached to a window has no token to hide
        // the keyboard for.
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftKeyboard(View view) {
        if (view == null) return;
        // Focus comes first because showSoftInput acts on the focused view; SHOW_IMPLICIT marks it
        // as an implicit request.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showKeyboard(View view) {
        showSoftKeyboard(view);
    }

    /** A rounded background with a border, and the pressed colour while pressed. */
    public static void applyRoundedStateDrawable(View view, int strokeWidth, int strokeColor, int pressedColor, boolean rounded) {
        // rounded gives pill-shaped 50 dp corners; otherwise corners are a slight 2 dp.
        float radius = rounded ? AppUtils.dpToPx(50) : AppUtils.dpToPx(2);
        GradientDrawable normal = new GradientDrawable();
        normal.setCornerRadius(radius);
        normal.setStroke(strokeWidth, strokeColor);
        GradientDrawable pressed = new GradientDrawable();
        pressed.setCornerRadius(radius);
        pressed.setStroke(strokeWidth, strokeColor);
        pressed.setColor(pressedColor);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        // The pressed state is added first because StateListDrawable uses the first state set that
        // matches, and the empty set matches every state.
        states.addState(new int[]{}, normal);
        ViewCompat.setBackground(view, states);
    }

    /** A filled rounded background of the given colour and corner radius, darker while pressed. */
    public static void applyRoundedButtonStyle(View view, int radius, int color, boolean pressable) {
        GradientDrawable normal = new GradientDrawable();
        normal.setCornerRadius(radius);
        normal.setColor(color);
        // Views that are not pressable get only the flat shape, without a state list.
        if (!pressable) {
            ViewCompat.setBackground(view, normal);
            return;
        }
        GradientDrawable pressed = new GradientDrawable();
        pressed.setCornerRadius(radius);
        // When an 80% white blend leaves the colour unchanged the pressed shape keeps that colour;
        // otherwise it uses the darker shade from darken.
        pressed.setColor(blendWithWhite(color, 0.8f) == color ? color : darken(color));
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[]{}, normal);
        ViewCompat.setBackground(view, states);
    }

    private static int darken(int color) {
        // Each RGB channel is scaled to 80% and truncated, alpha kept: a channel of 200 becomes
        // 160.
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * 0.8f), (int) (Color.green(color) * 0.8f), (int) (Color.blue(color) * 0.8f));
    }

    /** Mixes the colour with white; ratio is the share of white. */
    public static int blendWithWhite(int color, float ratio) {
        // Each channel becomes c·(1−ratio) + 255·ratio and is truncated, alpha kept: red 100 with
        // ratio 0.5 gives 177.
        float keep = 1f - ratio;
        return Color.argb(Color.alpha(color),
                (int) (Color.red(color) * keep + 255 * ratio),
                (int) (Color.green(color) * keep + 255 * ratio),
                (int) (Color.blue(color) * keep + 255 * ratio));
    }

    public static void setLinkifyWithMovement(TextView textView, int mask) {
        // The movement method is what makes the added links react to taps.
        Linkify.addLinks(textView, mask);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static int accentColor(Context context) {
        // Resolved only on first use from the given context's theme; later calls return the cached
        // value for any context until refreshThemeResources clears it. A theme without colorAccent
        // falls back to the fixed colour literal.
        if (cachedAccentColor == null) {
            TypedValue value = new TypedValue();
            cachedAccentColor = context.getTheme().resolveAttribute(R.attr.colorAccent, value, true)
                    ? value.data : Color.parseColor("#ff4081");
        }
        return cachedAccentColor;
    }

    public static void tintProgressBar(ProgressBar progressBar, int color) {
        if (progressBar == null) return;
        ColorStateList tint = ColorStateList.valueOf(color);
        progressBar.setProgressTintList(tint);
        progressBar.setIndeterminateTintList(tint);
        // The secondary progress gets the same colour at alpha 80 of 255, so it shows fainter than
        // the main progress.
        progressBar.setSecondaryProgressTintList(ColorStateList.valueOf(Color.argb(80, Color.red(color), Color.green(color), Color.blue(color))));
    }

    public static void applyHorizontalProgressDrawable(ProgressBar progressBar, int color) {
        // The horizontal and circular variants are tinted the same way.
        tintProgressBar(progressBar, color);
    }

    public static void applyCircularProgressDrawable(ProgressBar progressBar, int color) {
        tintProgressBar(progressBar, color);
    }

    public static void applyThemeToHorizontalProgress(ProgressBar progressBar) {
        // Tints with the theme accent colour from accentColor.
        if (progressBar != null) tintProgressBar(progressBar, accentColor(progressBar.getContext()));
    }

    public static void applyThemeToHorizontalProgressWithMax(ProgressBar progressBar) {
        if (progressBar == null) return;
        // Max is set to 100 before tinting, so progress values act as percentages.
        progressBar.setMax(100);
        applyThemeToHorizontalProgress(progressBar);
    }

    public static void applyThemeTintToProgressBar(View progressBar) {
        // Views that are not ProgressBars are left untouched.
        if (progressBar instanceof ProgressBar) applyThemeToHorizontalProgress((ProgressBar) progressBar);
    }

    public static List<TextView> getTabTextViews(TabLayout tabLayout) {
        List<TextView> views = new ArrayList<>();
        if (tabLayout == null || tabLayout.getChildCount() == 0) return views;
        // Relies on TabLayout's child structure: its first child is taken as the tab strip, and
        // the direct TextView children of each tab view are collected.
        ViewGroup strip = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tab = strip.getChildAt(i);
            if (tab instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) tab;
                for (int j = 0; j < group.getChildCount(); j++) {
                    if (group.getChildAt(j) instanceof TextView) views.add((TextView) group.getChildAt(j));
                }
            }
        }
        return views;
    }

    public static boolean isViewFullyVisible(View view, Rect visibleRect) {
        if (view == null || view.getVisibility() != View.VISIBLE) return false;
        Rect rect = new Rect();
        // Fully visible means VISIBLE, an on-screen rectangle of exactly the view's size (nothing
        // clipped) and, when visibleRect is given, lying inside it.
        return view.getGlobalVisibleRect(rect) && rect.height() == view.getHeight() && rect.width() == view.getWidth()
                && (visibleRect == null || visibleRect.contains(rect));
    }

    public static int getGridColumnCount(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        int width = configuration.screenWidthDp;
        // Columns by current width: 900 dp and up gives 3, 600 to 899 dp gives 2, narrower gives
        // 1.
        return width >= 900 ? 3 : width >= 600 ? 2 : 1;
    }

    /** The height of the first laid-out row of that view type, 0 when none is shown. */
    public static int getSiblingHeight(int viewType, RecyclerView recyclerView) {
        if (recyclerView == null) return 0;
        // Only rows currently attached as children are checked, in child order, so an off-screen
        // row of that type is not found.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
            if (holder != null && holder.getItemViewType() == viewType) return child.getHeight();
        }
        return 0;
    }

    public static int getActionBarHeight(Context context) {
        TypedValue value = new TypedValue();
        // actionBarSize is a complex dimension converted with the current display metrics; a theme
        // without it gives 56 dp.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return AppUtils.dpToPx(56);
    }

    private static int systemDimen(Context context, String name) {
        // Looks up the platform dimension by name; 0 when the resource does not exist.
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight(Activity activity) {
        return systemDimen(activity, "status_bar_height");
    }

    public static int getNavigationBarHeight(Activity activity) {
        return systemDimen(activity, "navigation_bar_height");
    }

    /** A feed row that holds one ad: a frame with the host's container id and a text view. */
    public static FeedViewHolder createFeedViewHolder(ViewGroup parent, FeedViewHolder.FeedViewHolderHost host) {
        // The row is built in code: a full-width, wrap-height frame holding an empty container
        // with the host's id and a TextView with id android.R.id.text1, stacked in the frame.
        android.widget.FrameLayout frame = new android.widget.FrameLayout(parent.getContext());
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        android.widget.FrameLayout container = new android.widget.FrameLayout(parent.getContext());
        container.setId(host.getContainerId());
        frame.addView(container);
        TextView label = new TextView(parent.getContext());
        label.setId(android.R.id.text1);
        frame.addView(label);
        return new FeedViewHolder(frame, host);
    }

    // ---- intents and apps

    public static boolean launchViewIntent(String url, Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // A context that is not an activity has no task to start into, so NEW_TASK is added.
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Opens the URL in the given package. */
    public static boolean launchViewIntent(String url, Context context, String packageName, int flags) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The intent is limited to that package, and the caller's flags are added unchanged.
            intent.setPackage(packageName);
            intent.addFlags(flags);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean launchPackageWithFlags(String packageName, Context context, int flags) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // No launch intent, as for a package that is not installed, gives false.
        if (intent == null) return false;
        intent.addFlags(flags);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static void openPlayStore(Context context, String packageName) {
        // The store app's market link is tried first; when nothing handles it the store web page
        // is opened instead.
        if (!launchViewIntent("market://details?id=" + packageName, context)) {
            launchViewIntent("https://play.google.com/store/apps/details?id=" + packageName, context);
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return AppUtils.isPackageInstalled(context, packageName);
    }

    /** Opens the media page in the app that handles it; false when none does. */
    public static boolean openInExternalApp(Context context, String url, PlaybackError error) {
        // A non-empty alternate URL on the error takes precedence over the given URL; a null
        // target gives false.
        String target = error != null && error.getAltUrl() != null && error.getAltUrl().length() > 0 ? error.getAltUrl() : url;
        return target != null && launchViewIntent(target, context);
    }

    public static void showAppNotFoundMessage(String message) {
        // Uses the app context held by AppPreferences, and shows nothing while that is null.
        Context context = AppPreferences.getContext();
        if (context != null) Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void copyToClipboard(String text, String label, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
    }

    public static Intent buildEmailIntent(String to, String subject, String body, String cc) {
        // A mailto URI without an address limits handlers to mail apps; the recipient goes in
        // EXTRA_EMAIL as a one-element array.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // The CC extra is added only when a cc address is given.
        if (cc != null) intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
        return intent;
    }

    public static boolean sendEmailIntent(Context context, String subject, String body, String[] to) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // NEW_TASK lets this start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Mails the playback error of the URL to support; false when no mail app is there. */
    public static boolean sendErrorReport(Context context, String url, PlaybackError error) {
        // Body lines: the URL, the error name (empty without an error), the app version name and
        // the Android release.
        String body = "URL: " + url + "\nError: " + (error == null ? "" : error.getErrorName())
                + "\nApp version: " + getAppVersionName(context) + "\nAndroid: " + Build.VERSION.RELEASE;
        return sendEmailIntent(context, "Playback error", body, new String[]{context.getString(R.string.support_email)});
    }

    public static Intent createFacebookIntent(Context context) {
        // The link comes from the fb_page_link string resource; the intent is returned without
        // being started.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.fb_page_link)));
    }

    /** Opens the web page of the app. */
    public static void openDefaultLink(Context context) {
        // Builds the store web link from this app's own package name.
        launchViewIntent("https://play.google.com/store/apps/details?id=" + context.getPackageName(), context);
    }

    public static void startSpeechRecognition(Activity activity, int requestCode) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Uses the free-form language model; without a speech recognizer the app_unavail message
        // is shown instead.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.app_unavail, Toast.LENGTH_SHORT).show();
        }
    }

    public static void exitApp(Activity activity) {
        // Finishes this activity and the ones below it in the task that share its affinity.
        activity.finishAffinity();
    }

    /**
     * Null for a package that is not installed; the getters below turn that into 0 or "".
     */
    private static PackageInfo packageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context, context.getPackageName());
        // 0 when the lookup fails.
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context, context.getPackageName());
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static long getFirstInstallTime(Context context, String packageName) {
        PackageInfo info = packageInfo(context, packageName);
        // Milliseconds since the epoch; 0 for an unknown package.
        return info == null ? 0 : info.firstInstallTime;
    }

    public static long getLastUpdateTime(Context context, String packageName) {
        PackageInfo info = packageInfo(context, packageName);
        return info == null ? 0 : info.lastUpdateTime;
    }

    // ---- device state

    public static boolean isScreenOnAndUnlocked(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Needs an interactive screen and, when the keyguard service is available, no keyguard
        // lock.
        return pm != null && pm.isInteractive() && (km == null || !km.isKeyguardLocked());
    }

    public static boolean isAutoRotateDisabled(Context context) {
        // Anything but 1 in the accelerometer rotation setting, including the default 0 when it is
        // missing, counts as disabled.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) != 1;
    }

    private static boolean isOnWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Only an active network that is connected and of wifi type counts.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Whether a mode of 0 off, 1 only over wifi, 2 on allows it now. */
    public static boolean shouldUseHardwareDecoding(Context context, int mode) {
        // Mode 2 is always on, mode 1 needs a wifi connection and a non-null context, and any
        // other value, such as 0, is off.
        return mode == 2 || (mode == 1 && context != null && isOnWifi(context));
    }

    public static boolean isEnabledForNetwork(Context context, int mode) {
        // Same rule as shouldUseHardwareDecoding.
        return shouldUseHardwareDecoding(context, mode);
    }

    public static boolean isPreviewGifSupported(Context context) {
        // True from API level 16 (JELLY_BEAN) upward.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /** The download network setting: the first flag the network errors are worded by. */
    public static boolean isWifiOnlyDownloadEnabled() {
        return AppPreferences.isDownloadOnlyOverWifi();
    }

    public static boolean isDownloadOverWifiOnly() {
        // Same setting as isWifiOnlyDownloadEnabled.
        return AppPreferences.isDownloadOnlyOverWifi();
    }

    /** Whether six hours have passed since the last update check; the check time is then stored. */
    public static boolean isSixHourCheckDue(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long last = prefs.getLong("key_six_hour_check_time", 0L);
        // Six hours is 21,600,000 ms; with no stored time (0) the first call is due, and a due
        // call stores the current time, so calls within the next six hours return false.
        if (System.currentTimeMillis() - last >= 6L * 60 * 60 * 1000) {
            prefs.edit().putLong("key_six_hour_check_time", System.currentTimeMillis()).apply();
            return true;
        }
        return false;
    }

    /** Whether the premium check is due: the premium add-on package is installed. */
    public static boolean shouldShowUpdatePrompt(Context context) {
        // Only checks whether the premium package named by RemoteConfig is installed.
        return isAppInstalled(context, RemoteConfig.getPremiumPackageName());
    }

    // ---- YouTube account and browser

    public static boolean isYouTubeSignedIn(Context context) {
        String cookies = CookieManager.getInstance().getCookie("https://www.youtube.com");
        // Counts as signed in when the WebView cookies for the site contain SID= or LOGIN_INFO=.
        return cookies != null && (cookies.contains("SID=") || cookies.contains("LOGIN_INFO="));
    }

    public static boolean isSameYouTubeAccount(YtUserInfo first, YtUserInfo second) {
        // Two nulls count as the same account and one null does not; otherwise equals decides.
        if (first == null || second == null) return first == second;
        return first.equals(second);
    }

    public static void clearBrowserSessionIfSignedIn(Context context) {
        if (isYouTubeSignedIn(context)) {
            // Removes every WebView cookie, not only those of the site, then flushes the cookie
            // store.
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        }
    }

    /** Drops the cached home feed and tabs, so they are loaded again. */
    public static void resetHomeCache() {
        // Section lists are removed by key pattern from both CacheStore variants, and the tab
        // order under its key, so the next load rebuilds them.
        new CacheStore(false).removeByKeyPattern("home_interactor_cached_section_list");
        new CacheStore(true).removeByKeyPattern("home_interactor_cached_section_list");
        com.welrabex.videoderbeta.cache.CacheHelper.remove(false, "home_tabs_order_cache_key");
    }

    public static void clearHomeCache(Context context) {
        // Same as resetHomeCache.
        resetHomeCache();
    }

    // ---- media, subtitles and errors

    public static boolean isPrivateVideoMedia(Media media) {
        if (media == null || media.getTitle() == null) return false;
        // Trimmed placeholder titles are matched ignoring case, so a deleted video also counts
        // here.
        String title = media.getTitle().trim();
        return title.equalsIgnoreCase("[Private video]") || title.equalsIgnoreCase("Private video")
                || title.equalsIgnoreCase("[Deleted video]");
    }

    /** The default subtitle, else one in the device language, else the first. */
    public static Subtitle findPreferredSubtitle(List<Subtitle> subtitles) {
        if (isNullOrEmpty(subtitles)) return null;
        for (Subtitle subtitle : subtitles) if (subtitle.isDefault()) return subtitle;
        // The language match is a prefix test on the code, so a device language "en" matches
        // "en-GB".
        String language = Locale.getDefault().getLanguage();
        for (Subtitle subtitle : subtitles) {
            if (subtitle.getLanguageCode() != null && subtitle.getLanguageCode().startsWith(language)) return subtitle;
        }
        return subtitles.get(0);
    }

    /**
     * True when at least one subtitle is not marked default; null gives false.
     */
    public static boolean hasNonDefaultSubtitles(List<Subtitle> subtitles) {
        if (subtitles != null) {
            for (Subtitle subtitle : subtitles) if (!subtitle.isDefault()) return true;
        }
        return false;
    }

    /** Whether the system can open a video with subtitles: a player for video is there. */
    public static boolean canPlayWithSubtitles(Context context, boolean hasSubtitles) {
        if (!hasSubtitles) return false;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file:///sdcard/video.mp4"), "video/*");
        // True when at least one activity can handle the probe.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static int getErrorMessageResId(PlaybackError error) {
        // A null error counts as code 0, which falls to unknown_error like every code not listed;
        // codes 3 and 4 share one message.
        switch (error == null ? 0 : error.getErrorCode()) {
            case 1:
                return R.string.no_internet_connection;
            case 3:
            case 4:
                return R.string.age_confirmation;
            case 5:
                return R.string.rental_video;
            case 7:
                return R.string.stream_no_supported;
            case 14:
                return R.string.login_required;
            default:
                return R.string.unknown_error;
        }
    }

    /** Network, extraction and unknown errors can be retried; bans and restrictions cannot. */
    public static boolean isRecoverableError(PlaybackError error) {
        int code = error == null ? 0 : error.getErrorCode();
        // Codes 0, 1, 8, 9 and 13 count, and a null error counts as 0, so it is recoverable too.
        return code == 1 || code == 8 || code == 9 || code == 13 || code == 0;
    }

    public static boolean isDownloadFailure(PlaybackError error) {
        int code = error == null ? 0 : error.getErrorCode();
        // Only codes 8 and 9, both also recoverable by isRecoverableError.
        return code == 8 || code == 9;
    }

    // ---- download tasks and extractor options

    public static DownloadConfig createExtractorOptions(String location) {
        // All file and dialog flags are fixed; only the location changes between calls.
        return new DownloadConfig(new DownloadConfig.FileOptions(true, true, true, true, true, false),
                new DownloadConfig.DialogOptions(true, true, location));
    }

    private static LocalFile taskFile(VideoderTask task) {
        // The general download's file wins; otherwise the first present of the simple download,
        // the conversion source, the muxing video and the HLS download supplies the output file.
        if (task.getGeneralDownload() != null) return task.getGeneralDownload().getDownloadFile();
        HackedDownload download = task.getSimpleHackedDownload();
        if (download == null && task.getConversionTask() != null) download = task.getConversionTask().getDownloadToConvert();
        if (download == null && task.getMuxingTask() != null) download = task.getMuxingTask().getVideoToMux();
        if (download == null && task.getHlsTask() != null) download = task.getHlsTask().getDownload();
        return download == null ? null : download.getOutputFile();
    }

    public static boolean isFileMissing(Context context, VideoderTask task) {
        LocalFile file = task == null ? null : taskFile(task);
        // No task, no resolvable file or a file that does not exist all count as missing.
        return file == null || !file.exists();
    }

    /** A task whose extractor stored a restricted location is copyright protected. */
    public static boolean isCopyrightProtected(Context context, VideoderTask task) {
        if (task == null || DownloadTaskUtils.getIeInfo(task) == null) return false;
        // Protected when any preference string is stored under the extractor info's id; a task
        // without that info gives false.
        return getStoredStringOrDefault(context, DownloadTaskUtils.getIeInfo(task).getId(), null) != null;
    }

    // ---- preview

    public static boolean isLocalePacketsEmpty(PreviewViewHelper.PreviewInfo.LocaledPackets localedPackets) {
        // Null packets count as empty.
        return localedPackets == null || isNullOrEmpty(localedPackets.getPackets());
    }

    /**
     * Writes the packet's inline manifest (its video "url" holds the manifest text) to a file in
     * the cache folder for the player to open; null when it cannot be written.
     */
    public static LocalFile createPreviewPacketFile(Activity activity, PreviewViewHelper.PreviewInfo.PreviewPacket packet) {
        if (activity == null || packet == null || packet.getVideoUrl() == null) return null;
        // Every call writes the same cache file name, replacing the previous manifest.
        File file = new File(activity.getCacheDir(), "preview_manifest.mpd");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(packet.getVideoUrl().getBytes("UTF-8"));
            } finally {
                // Closed in finally so a failed write still releases the stream; the IOException
                // then gives null.
                out.close();
            }
            return new LocalFile(file);
        } catch (IOException e) {
            return null;
        }
    }

    /** The speeds a preview offers, slowest first. */
    public static List<PreviewViewHelper.PlaybackSpeed> createPlaybackSpeedOptions() {
        List<PreviewViewHelper.PlaybackSpeed> speeds = new ArrayList<>();
        for (float speed : new float[]{0.25f, 0.5f, 0.75f, 1f, 1.25f, 1.5f, 1.75f, 2f}) {
            // Whole speeds drop the decimals: 1f gives "1x", 0.25f gives "0.25x".
            String label = (speed == (int) speed ? String.valueOf((int) speed) : String.valueOf(speed)) + "x";
            speeds.add(new PreviewViewHelper.PlaybackSpeed(speed, label));
        }
        return speeds;
    }

    // ---- plugins

    public static String getInternalPluginTempPath(Context context) {
        // In the app's private internal files folder.
        return new File(context.getFilesDir(), "plugin_temp").getAbsolutePath();
    }

    public static String getExternalPluginTempPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        // Falls back to internal files when getExternalFilesDir returns null, as when external
        // storage is unavailable.
        return new File(dir == null ? context.getFilesDir() : dir, "plugin_temp").getAbsolutePath();
    }

    /** Whether the ffmpeg plugin is being downloaded. */
    public static boolean isFfmpegInstalled() {
        return FfmpegHelper.isFfmpegPluginDownloading();
    }

    /** The download progress of the ffmpeg plugin, in percent; 0 when not downloading. */
    public static float getFfmpegPluginVersion() {
        if (PluginDownloadService.activeDownloads != null) {
            // Scans the service's active downloads for the packet with id "ffmpeg"; a null list or
            // no such packet gives 0.
            for (PluginDownloader downloader : PluginDownloadService.activeDownloads) {
                if ("ffmpeg".equals(downloader.packet.id)) return downloader.packet.getProgress();
            }
        }
        return 0;
    }

    /** The audio plugin has to be installed: ffmpeg is neither there nor on its way. */
    public static boolean isAudioPluginRequired() {
        Context context = AppPreferences.getContext();
        // Without the app context from AppPreferences this returns false.
        return context != null && !FfmpegHelper.isFfmpegInstalled(context) && !FfmpegHelper.isFfmpegPluginDownloading();
    }

    public static boolean isFastConversionAvailable() {
        return FfmpegHelper.isFfmpegSupported();
    }

    public static FfmpegTask.Callback createConverterEventListener() {
        // The callbacks only log start, error and completion at debug level under the "ffmpeg"
        // tag.
        return new FfmpegTask.Callback() {
            @Override
            public void onStart(FfmpegTask task) {
                Logger.debug("ffmpeg", "start");
            }

            @Override
            public void onError(FfmpegTask task, String err) {
                Logger.debug("ffmpeg", "error: " + err);
            }

            @Override
            public void onComplete(FfmpegTask task) {
                Logger.debug("ffmpeg", "complete");
            }
        };
    }

    public static PluginPacket buildUpdatePluginPacket(UpdateConfig config, boolean silent) {
        PluginPacket packet = new PluginPacket();
        // id, type and label are all "update"; title, version, links and checksum come from the
        // config, and the file name embeds the version, so version 412 gives update_412.apk.
        packet.id = "update";
        packet.pluginType = "update";
        packet.label = "update";
        packet.title = config.getVersionName();
        packet.version = config.getVersionInt();
        packet.silent = silent;
        packet.url = config.getUpdateLink();
        packet.fallbackUrl = config.getAlternateUpdateLink();
        packet.checksum = config.getChecksum();
        packet.fileName = "update_" + config.getVersionInt() + ".apk";
        return packet;
    }

    // ---- theme

    /** Follows the device's night mode, and reads the theme colours again. */
    public static void applyThemeSettings(Context context, boolean recreate) {
        // Night mode always follows the system; the cached accent colour is then dropped so it is
        // read again.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        refreshThemeResources();
    }

    /** Drops the theme colours read so far, so the next use reads them from the theme again. */
    public static void refreshThemeResources() {
        cachedAccentColor = null;
    }

    public static ThemeColors createThemeConfig(Context context) {
        int accent = accentColor(context);
        // The accent colour fills both colour slots; the sizes are 24, 16 and 8 dp converted to
        // pixels.
        return new ThemeColors(AppUtils.dpToPx(24), AppUtils.dpToPx(16), false, accent, accent,
                Color.GRAY, Color.LTGRAY, AppUtils.dpToPx(8));
    }

    public static DisplayImageOptions buildDisplayImageOptions() {
        // Images are cached both in memory and on disk.
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    // ---- ads

    public static void onAppConfigLoaded(RemoteConfig config) {
        // Keeps only the ads section; a null config clears it, so getAdModelById returns null
        // afterwards.
        adsConfig = config == null ? null : config.getAdsConfig();
    }

    /** Keeps the SDK placement id of every placement's first provider. */
    public static void applyAdUnitCodes(RemoteConfig config) {
        AdsConfig ads = config == null ? null : config.getAdsConfig();
        if (ads == null || ads.getPlacementConfigs() == null) return;
        // Placements without providers are skipped; entries for other placements stay and an
        // existing id is overwritten.
        for (PlacementConfig placement : ads.getPlacementConfigs()) {
            if (!isNullOrEmpty(placement.getProviders())) {
                adUnitCodes.put(placement.getPlacementId(), placement.getProviders().get(0).getSdkPlacementId());
            }
        }
    }

    /** Keeps the SDK placement name of every placement's first provider. */
    public static void applyAdUnitNames(RemoteConfig config) {
        AdsConfig ads = config == null ? null : config.getAdsConfig();
        if (ads == null || ads.getPlacementConfigs() == null) return;
        // Same walk as applyAdUnitCodes, keeping the name instead of the id.
        for (PlacementConfig placement : ads.getPlacementConfigs()) {
            if (!isNullOrEmpty(placement.getProviders())) {
                adUnitNames.put(placement.getPlacementId(), placement.getProviders().get(0).getSdkPlacementName());
            }
        }
    }

    /** The ad request for a placement, or null when ads are off, premium, or not configured. */
    public static AdResponse getAdModel(int placementId) {
        // Requests with the enabled flag set to true.
        return getAdModelById(placementId, true);
    }

    public static AdResponse getAdModelById(int placementId, boolean enabled) {
        // Premium users get null before any lookup; otherwise the first placement with a matching
        // id is used.
        if (AppPreferences.isPremiumUnlocked() || adsConfig == null || adsConfig.getPlacementConfigs() == null) return null;
        for (PlacementConfig placement : adsConfig.getPlacementConfigs()) {
            if (placement.getPlacementId() == placementId) {
                // Passes the placement's own provider list, so each provider becomes one ad entry.
                return buildNativeAdModel(adsConfig, placement, placement.getProviders(), enabled);
            }
        }
        return null;
    }

    /**
     * One native ad request for the placement, with one ad entry per provider, in order. The ad
     * code reads AdInfo's slots as: slotId = ad type, priority = provider id, loadTimeout = SDK id,
     * maxRetries/weight/expireTime = CPA cap, startTime = fetch timeout, endTime = minimum delay
     * after SDK init, minWidth/minHeight = banner display type/location, maxHeight = asset caching.
     */
    public static AdResponse buildNativeAdModel(AdsConfig ads, PlacementConfig placement, List<ProviderConfig> providers, boolean enabled) {
        List<AdInfo> infos = new ArrayList<>();
        if (providers != null) {
            for (ProviderConfig provider : providers) {
                // Identity comparison: only the first provider object can take the stored name,
                // and only when applyAdUnitNames stored one; placement.getProviders() must then be
                // non-empty for get(0).
                String name = provider == placement.getProviders().get(0) ? adUnitNames.get(placement.getPlacementId()) : null;
                infos.add(new AdInfo(provider.getAdType(), provider.getProviderId(),
                        name != null ? name : provider.getSdkPlacementName(), provider.getSdkId(),
                        provider.getMaxImpressionsForCPA(), provider.getSdkPlacementId(), provider.getCampaignType(),
                        provider.getTimeForCPARateCheck(), provider.getAdFetchTimeout(), provider.getInitRequestMinDelay(),
                        provider.getBannerAdDisplayType(), provider.getBannerAdPlacementLocation(), provider.getAssetsCachingPolicy()));
            }
        }
        // Every display type (1 grid, 2 sized media, 3 full width) takes its constraints from the one ad layout.
        List<ViewLayoutMap.ViewLayoutEntry> layouts = new ArrayList<>();
        // Layout entries for display types 1 to 3, all pointing at the same ad layout.
        for (int type = 1; type <= 3; type++) layouts.add(new ViewLayoutMap.ViewLayoutEntry(type, R.layout.ad_native));
        // Maps the native ad's parts to view ids inside ad_native, with the icon id filling three
        // slots, an empty rule set and the layout map above.
        NativeAdIds adView = new NativeAdIds(R.layout.ad_native, R.id.ad_native_root, R.id.ad_icon,
                R.id.ad_media_container, R.id.ad_media_image, R.id.ad_title, R.id.ad_body, R.id.ad_footer,
                R.id.ad_extra_container, R.id.ad_extra_image, R.id.ad_icon, R.id.ad_icon, R.id.ad_click_area, R.id.ad_cta,
                R.id.ad_touch_blocker, R.id.ad_sdk_click, new int[0],
                new ViewRuleSet(new ArrayList<ViewRuleSet.ViewRule>()), new ViewLayoutMap(layouts));
        // Most slots take fixed values; enabled is passed through, refresh is on only when
        // refreshAdAfterTime is above 0, both time slots get the current time, and the provider
        // entries go last.
        return new AdResponse(placement.getPlacementId(), ads.getAdExpiryDuration(), new int[]{placement.getNativeAdDisplayType()},
                0, 0, enabled, 1, placement.getRepeatInFeedAfter(), placement.getRefreshAdAfterTime() > 0, true, 0, 0, true, 0L,
                ads.getInlineCoverWidthsAndRatios(), ads.getLargeCoverRatio(), 0L, false, System.currentTimeMillis(),
                "", "", new BannerViewConfig(0, 0, 0, 0, 0), adView, placement.isAnimateAppearance(),
                System.currentTimeMillis(), 0, 0L, false, null, infos);
    }

    /** Width and ratio pairs for inline ad covers, from the ads config. */
    public static float[][] getAdSizeTable() {
        // Without a configured table one entry is returned: width 0 with ratio 1.91, which fits
        // any width.
        if (adsConfig != null && adsConfig.getInlineCoverWidthsAndRatios() != null) return adsConfig.getInlineCoverWidthsAndRatios();
        return new float[][]{{0f, 1.91f}};
    }

    /** The ratio of the widest entry not wider than the width; the default ratio when none fits. */
    public static float[] selectAdAspectRatio(float[][] table, int width, float defaultRatio) {
        float[] best = null;
        if (table != null) {
            for (float[] entry : table) {
                // Entries need at least two values and the whole entry is returned: table
                // {0,1.91},{320,1.5},{600,2} at width 400 gives {320,1.5}.
                if (entry != null && entry.length >= 2 && entry[0] <= width && (best == null || entry[0] > best[0])) best = entry;
            }
        }
        // When nothing fits, a new pair of the width and the default ratio is returned.
        return best != null ? best : new float[]{width, defaultRatio};
    }
}
