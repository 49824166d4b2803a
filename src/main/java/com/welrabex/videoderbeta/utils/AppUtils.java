/*
 * Static helpers for joining ids into text, building the installer intent for a downloaded update,
 * and reaching shared app utilities. Two methods do their own work. Every other method passes its
 * arguments unchanged to the VideoderUtils method of the same name and returns its result, so
 * changing behaviour means changing VideoderUtils.
 */
package com.welrabex.videoderbeta.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.welrabex.videoderbeta.appinit.config.UpdateConfig;
import com.norderia.ads.feed.holder.FeedViewHolder;
import com.norderia.ads.fetch.core.model.AdResponse;

import minelio.norderia.com.internal.model.Subtitle;

import java.io.File;
import java.util.List;

/**
 * App helpers reached under this name; most are the same as in {@link VideoderUtils}.
 */
public class AppUtils {

    /** The values joined with ","; emptyValue when there are none. */
    public static String joinLongArray(long[] values, String emptyValue) {
        // A null array and an empty one give the same fallback.
        if (values == null || values.length == 0) return emptyValue;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            // The separator goes before every value but the first, e.g. {3, 7, 12} gives "3,7,12"
            // with no trailing comma.
            if (i > 0) builder.append(',');
            builder.append(values[i]);
        }
        return builder.toString();
    }

    /** Opens the installer for the downloaded update of that config. */
    public static PendingIntent createUpdateViewIntent(UpdateConfig config, Context context) {
        // The file is expected under the plugin temp folder as update_<version>.apk, e.g.
        // update_120.apk for version 120; this method does not check that it exists.
        File apk = new File(VideoderUtils.getExternalPluginTempPath(context), "update_" + config.getVersionInt() + ".apk");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer; the read grant lets the
        // installer open the file.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The version number doubles as request code, so each version gets its own PendingIntent,
        // and FLAG_UPDATE_CURRENT refreshes an existing one for the same version.
        return PendingIntent.getActivity(context, config.getVersionInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The helpers from here on only forward to VideoderUtils and add no checks of their own.
     */
    public static FeedViewHolder createFeedViewHolder(ViewGroup parent, FeedViewHolder.FeedViewHolderHost host) {
        return VideoderUtils.createFeedViewHolder(parent, host);
    }

    public static String formatSize(long bytes, String suffix) {
        return VideoderUtils.formatSize(bytes, suffix);
    }

    public static boolean isNullOrEmpty(List<?> list) {
        return VideoderUtils.isNullOrEmpty(list);
    }

    public static void applyRoundedStateDrawable(View view, int strokeWidth, int strokeColor, int pressedColor, boolean rounded) {
        VideoderUtils.applyRoundedStateDrawable(view, strokeWidth, strokeColor, pressedColor, rounded);
    }

    public static void applyThemeToHorizontalProgress(ProgressBar progressBar) {
        VideoderUtils.applyThemeToHorizontalProgress(progressBar);
    }

    public static Subtitle findPreferredSubtitle(List<Subtitle> subtitles) {
        return VideoderUtils.findPreferredSubtitle(subtitles);
    }

    public static AdResponse getAdModelById(int placementId, boolean enabled) {
        return VideoderUtils.getAdModelById(placementId, enabled);
    }

    public static int getGridColumnCount(Context context) {
        return VideoderUtils.getGridColumnCount(context);
    }

    public static int getSiblingHeight(int viewType, RecyclerView recyclerView) {
        return VideoderUtils.getSiblingHeight(viewType, recyclerView);
    }

    public static String sanitizeFileName(String name) {
        return VideoderUtils.sanitizeFileName(name);
    }

    public static boolean shouldUseHardwareDecoding(Context context, int mode) {
        return VideoderUtils.shouldUseHardwareDecoding(context, mode);
    }

    public static void showAppNotFoundMessage(String message) {
        VideoderUtils.showAppNotFoundMessage(message);
    }

    public static void showSoftKeyboard(View view) {
        VideoderUtils.showSoftKeyboard(view);
    }
}
