package com.norderia.ads.other;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norderia.ads.fetch.core.db.ImpressionEvent;
import com.norderia.ads.fetch.core.model.AdInfo;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.UrlPatterns;
import com.norderia.ads.fetch.core.model.ad.BaseAd;
import com.norderia.ads.fetch.core.model.ad.sdk.SdkAd;
import com.norderia.ads.fetch.core.model.ad.sdk.nativead.TextContent;
import com.norderia.ads.fetch.core.model.view.nativead2.ClickableViews;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the ads code: threads, strings, sizes, views, images, network and event
 * logging.
 */
public class InternalUtils {

    private static final String TAG = "NorderiaAds";

    /**
     * Bitmaps preloaded by ads, keyed by URL. displayImage looks here first.
     */
    private static final HashMap<String, Bitmap> cachedImages = new HashMap<>();

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isNullOrEmpty(@Nullable Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * Uses the system display density, rounding half up.
     */
    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Converts vertical pixels to inches with the display's vertical dpi.
     */
    public static double pxToInches(double px) {
        float dpi = Resources.getSystem().getDisplayMetrics().ydpi;
        return dpi > 0 ? px / dpi : 0;
    }

    /**
     * Null, blank and the text "null" are invalid.
     */
    public static boolean isInvalidString(@Nullable String s) {
        return s == null || s.trim().isEmpty() || "null".equalsIgnoreCase(s.trim());
    }

    public static boolean isEmptyTitle(@Nullable TextContent content) {
        return content == null || TextUtils.isEmpty(content.getSpannedText());
    }

    public static int parseIntOrDefault(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static HashMap<String, Bitmap> getCachedImages() {
        return cachedImages;
    }

    /**
     * Rules that decide which ad network is tried, and when an ad is dropped.
     */
    public static class AdUtils {

        public static String getNetworkName(int providerId) {
            switch (providerId) {
                case 1: case 18: return "Appnext Native";
                case 2: case 16: return "Mintegral Native";
                case 3: return "StartApp Native";
                case 10: case 20: return "MoPub Native";
                case 14: return "AppLovin Native";
                case 48: return "AdMob Native";
                case 45: case 46: case 47: return "AdMob Banner";
                case 24: case 25: case 26: return "Appnext Banner";
                case 30: case 31: case 32: return "AppLovin Banner";
                case 36: case 37: case 38: return "MoPub Banner";
                case 39: case 40: case 41: return "StartApp Banner";
                default: return "Provider " + providerId;
            }
        }

        /**
         * True when the provider already made maxImpressions or more impressions within the last
         * windowMillis. A window or maximum of 0 or less sets no limit.
         */
        public static boolean isOverCount(int campaignType, int providerId, long windowMillis, int maxImpressions) {
            if (windowMillis <= 0 || maxImpressions <= 0) {
                return false;
            }
            List<ImpressionEvent> events = DependencyProvider.getInstance().fetchStore.getImpressions(providerId, windowMillis);
            return events.size() >= maxImpressions;
        }

        public static void setClickListener(@Nullable ClickableViews clickables, @Nullable View.OnClickListener listener) {
            if (clickables == null) {
                return;
            }
            if (clickables.getPrimaryView() != null) {
                clickables.getPrimaryView().setOnClickListener(listener);
            }
            if (!isNullOrEmpty(clickables.getSecondaryViews())) {
                for (View view : clickables.getSecondaryViews()) {
                    view.setOnClickListener(listener);
                }
            }
        }

        /**
         * Each row of weights is {screen width up to, in dp; media width in dp; height ratio}. The
         * first row whose screen width covers this display wins, else the last row. Gives the
         * media width in px and the ratio.
         */
        public static Pair<Float, Float> getLayoutSizes(@Nullable float[][] weights) {
            if (weights == null || weights.length == 0) {
                return new Pair<>(0f, 0f);
            }
            float screenDp = Resources.getSystem().getDisplayMetrics().widthPixels
                    / Resources.getSystem().getDisplayMetrics().density;
            float[] row = weights[weights.length - 1];
            for (float[] w : weights) {
                if (w != null && w.length >= 3 && screenDp <= w[0]) {
                    row = w;
                    break;
                }
            }
            if (row == null || row.length < 3) {
                return new Pair<>(0f, 0f);
            }
            return new Pair<>((float) dpToPx(row[1]), row[2]);
        }

        /**
         * An ad is expired once it is older than the response's expireAt millis. 0 or less never
         * expires; a null ad counts as expired.
         */
        public static boolean isExpired(@Nullable BaseAd ad) {
            if (ad == null) {
                return true;
            }
            long ttl = ad.getResponse().getExpireAt();
            return ttl > 0 && System.currentTimeMillis() - ad.getCreatedTime() > ttl;
        }

        /**
         * True when any pattern finds a match in the ad's title, text, package, or image URLs.
         */
        public static boolean matchesPattern(BaseAd ad, @Nullable UrlPatterns patterns) {
            if (patterns == null || ad == null) {
                return false;
            }
            List<String> texts = new ArrayList<>();
            texts.add(ad.getPlacementId());
            if (ad instanceof SdkAd) {
                SdkAd sdkAd = (SdkAd) ad;
                texts.add(sdkAd.getDescription());
                texts.add(sdkAd.getActionLabel());
                texts.add(sdkAd.getIconUrl());
                texts.add(sdkAd.getCoverUrl());
            }
            Pattern[] all = {patterns.getUrlPattern(), patterns.getClickPattern(),
                    patterns.getVideoPattern(), patterns.getSkipPattern()};
            for (Pattern pattern : all) {
                if (pattern == null) {
                    continue;
                }
                for (String text : texts) {
                    if (text != null && pattern.matcher(text).find()) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * A provider is skipped while its placement sleeps after a failed round, within
         * loadDelay millis of its own last failure, or when over its impression cap.
         */
        public static boolean shouldSkip(AdResponse placement, AdInfo adInfo) {
            AdsPreferences prefs = DependencyProvider.getInstance().preferences;
            if (prefs.isPlacementSleeping(placement.getRequestId())) {
                return true;
            }
            long lastFailed = prefs.getLastNotWorkedTime(placement, adInfo);
            if (lastFailed > 0 && System.currentTimeMillis() - lastFailed < placement.getLoadDelay()) {
                return true;
            }
            return isOverCount(adInfo.getWeight(), adInfo.getPriority(), adInfo.getExpireTime(), adInfo.getMaxRetries());
        }

        /**
         * Orders providers by their last failure, oldest (or never) first; the sort is stable so
         * the configured order holds among equals.
         */
        public static void sortByTimestamp(final AdResponse placement, List<AdInfo> infos) {
            final AdsPreferences prefs = DependencyProvider.getInstance().preferences;
            Collections.sort(infos, new Comparator<AdInfo>() {
                @Override
                public int compare(AdInfo a, AdInfo b) {
                    long ta = prefs.getLastNotWorkedTime(placement, a);
                    long tb = prefs.getLastNotWorkedTime(placement, b);
                    return ta < tb ? -1 : (ta == tb ? 0 : 1);
                }
            });
        }
    }

    public static class ViewUtils {

        public static void removeFromParent(@Nullable View view) {
            if (view != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }

        /**
         * Moves child into parent, first emptying parent when clear is set.
         */
        public static void attachView(ViewGroup parent, View child, boolean clear) {
            if (parent == null || child == null) {
                return;
            }
            if (child.getParent() == parent && !clear) {
                return;
            }
            removeFromParent(child);
            if (clear) {
                parent.removeAllViews();
            }
            parent.addView(child);
        }

        public static void setBackgroundKeepPadding(View view, @Nullable Drawable background) {
            int l = view.getPaddingLeft(), t = view.getPaddingTop(), r = view.getPaddingRight(), b = view.getPaddingBottom();
            view.setBackground(background);
            view.setPadding(l, t, r, b);
        }
    }

    /**
     * Loads ad images through Universal Image Loader. Icons keep their cache in memory too.
     */
    public static class ImageLoader {

        public interface BitmapCallback {
            void onBitmapLoaded(Bitmap bitmap);
        }

        private static DisplayImageOptions options(boolean memory) {
            return new DisplayImageOptions.Builder().cacheInMemory(memory).cacheOnDisk(true).build();
        }

        /**
         * Shows url in view; a cached bitmap is shown at once. size, when above 0, bounds the
         * decoded image. An invalid url clears the view.
         */
        public static void displayImage(ImageView view, @Nullable String url, boolean icon, int size, boolean fade) {
            if (view == null) {
                return;
            }
            if (isInvalidString(url)) {
                view.setImageDrawable(null);
                return;
            }
            Bitmap cached = cachedImages.get(url);
            if (cached != null) {
                view.setImageBitmap(cached);
                return;
            }
            DisplayImageOptions opts = options(icon);
            if (fade) {
                opts = new DisplayImageOptions.Builder().cloneFrom(opts).displayer(new FadeInBitmapDisplayer(
                        view.getResources().getInteger(android.R.integer.config_shortAnimTime))).build();
            }
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, view, opts);
        }

        @Nullable
        public static Bitmap loadBitmap(@Nullable String url, boolean icon, ImageSize size) {
            if (isInvalidString(url)) {
                return null;
            }
            try {
                return com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(url, size, options(icon));
            } catch (Exception e) {
                Log.w(TAG, "image load failed: " + url, e);
                return null;
            }
        }

        public static void loadBitmapAsync(@Nullable String url, boolean icon, ImageSize size, @Nullable final BitmapCallback callback) {
            if (isInvalidString(url)) {
                return;
            }
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(url, size, options(icon), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (callback != null && loadedImage != null) {
                        callback.onBitmapLoaded(loadedImage);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    Log.w(TAG, "image load failed: " + imageUri);
                }
            });
        }
    }

    public static class NetworkUtils {

        @Nullable
        private static NetworkInfo activeNetwork() {
            ConnectivityManager cm = (ConnectivityManager) DependencyProvider.getInstance().getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        }

        public static boolean isConnected() {
            NetworkInfo info = activeNetwork();
            return info != null && info.isConnected();
        }

        /**
         * True when connected through one of the given ConnectivityManager network types.
         */
        public static boolean isConnectedToAny(int[] types) {
            NetworkInfo info = activeNetwork();
            if (info == null || !info.isConnected() || types == null) {
                return false;
            }
            for (int type : types) {
                if (info.getType() == type) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Event log of the ads library, written to logcat.
     */
    public static class Events {

        @SafeVarargs
        public static void log(String name, Pair<String, String>... attributes) {
            StringBuilder sb = new StringBuilder(name);
            for (Pair<String, String> attribute : attributes) {
                sb.append(" | ").append(attribute.first).append(attribute.second);
            }
            Log.i(TAG, sb.toString());
        }
    }

    /**
     * Logs fetch attempts, failures and successes per provider.
     */
    public static class Tracker {

        public static void track(int providerId) {
            Log.d(TAG, "fetch " + AdUtils.getNetworkName(providerId));
        }

        public static void trackError(int providerId, String error, long durationMillis) {
            Log.d(TAG, "fetch failed " + AdUtils.getNetworkName(providerId) + " in " + durationMillis + " ms: " + error);
        }

        public static void trackEvent(int providerId, long durationMillis, String placementId) {
            Log.d(TAG, "fetched " + AdUtils.getNetworkName(providerId) + " in " + durationMillis + " ms: " + placementId);
        }
    }
}
