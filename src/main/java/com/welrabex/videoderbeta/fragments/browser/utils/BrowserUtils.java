/*
 * Static helpers for the browser: recognizing placeholder URLs, padding favicons, wiping cookies,
 * web storage and saved browsing data, and deriving a file name from a URL.
 */
package com.welrabex.videoderbeta.fragments.browser.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebIconDatabase;
import android.webkit.WebStorage;
import android.webkit.WebViewDatabase;

import android_file.io.LocalFile;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.browser.history.model.db.HistoryDao;
import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.libs.text.StringUtils;

import java.net.URL;
import java.net.URLDecoder;

public class BrowserUtils {
    public static boolean isBlankUrl(@Nullable Context context, String url) {
        if (AppUtils.StringUtils.isBlankOrInvalid(url)) {
            return true;
        }

        if (url.equals("about:blank")) {
            return true;
        }

        // Context may be null, in which case only the blank check and "about:blank" apply.
        if (context != null && url.equals(context.getString(R.string.search_or_url))) {
            return true;
        }

        return false;
    }


    public static Bitmap padBitmap(@NonNull Bitmap original) {
        // The bitmap grows by the padding in each dimension, and the original is drawn offset by
        // half the padding. With 8 px of padding, a 32x32 icon becomes 40x40 drawn at (4,4). An
        // odd padding such as 7 gives 3 px on the left and top and 4 px on the right and bottom.
        final int padding = AppUtils.dpToPx(4);
        final Bitmap result = Bitmap.createBitmap(
                original.getWidth() + padding, original.getHeight() + padding, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(result);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawBitmap(original, padding / 2, padding / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    public static void clearCookies(@NonNull Context context) {
        final CookieManager cookieManager = CookieManager.getInstance();
        // From Lollipop on, removeAllCookies runs asynchronously with no callback. Older versions
        // create the CookieSyncManager before removing cookies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
        } else {
            CookieSyncManager.createInstance(context);
            cookieManager.removeAllCookie();
        }
    }

    public static void clearWebStorage() {
        WebStorage storage = WebStorage.getInstance();
        storage.deleteAllData();
    }

    public static void clearBrowsingData(@NonNull Context context, @NonNull HistoryDao historyDao) {
        historyDao.clearAll();
        final WebViewDatabase db = WebViewDatabase.getInstance(context);
        db.clearFormData();
        db.clearHttpAuthUsernamePassword();
        // Saved passwords and the icon database are cleared only below Jelly Bean MR2.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            db.clearUsernamePassword();
            WebIconDatabase.getInstance().removeAllIcons();
        }
    }

    public static String getFileNameFromUrl(String url) {
        try {
            URL uri = new URL(url);
            String path = uri.getPath();
            path = StringUtils.strip(path, " \n" + '/' + '\\' + LocalFile.separator);
            //replace url encodings
            try {
                path = URLDecoder.decode(path, "UTF-8");
            } catch (Exception ignored) {}

            int index = path.lastIndexOf("/");
            if (index != -1) {
                path = path.substring(index + 1, path.length());
            }

            // Splitting on '?' also drops a query that only appears after decoding an encoded
            // "%3F".
            path = path.split("\\?")[0];

            index = path.lastIndexOf(".");

            String ext = null;
            if (index != -1) {
                ext = path.substring(index + 1).toLowerCase();
                path = path.substring(0, index);
            }

            path += AppUtils.StringUtils.isBlankOrInvalid(ext) ? "" : ("." + ext);
            return path;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return url;
    }

}
