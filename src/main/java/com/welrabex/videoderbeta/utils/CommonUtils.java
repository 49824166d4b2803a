/*
 * More static helpers. Most forward unchanged to VideoderUtils. openFacebookPage adds a fallback
 * message when no app can open the page. sendEmailWithLog appends app and device details to a mail
 * body before handing it to the shared mail helper.
 */
package com.welrabex.videoderbeta.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.appinit.config.UpdateConfig;
import com.welrabex.videoderbeta.plugindownloader.plugin_downloader.PluginPacket;

import java.util.List;

/**
 * App helpers reached under this name; most are the same as in {@link VideoderUtils}.
 */
public class CommonUtils {

    /**
     * The forwarding methods below add no logic of their own.
     */
    public static String appendClientParams(Context context, String url) {
        return VideoderUtils.appendClientParams(context, url);
    }

    public static PluginPacket buildUpdatePluginPacket(UpdateConfig config, boolean silent) {
        return VideoderUtils.buildUpdatePluginPacket(config, silent);
    }

    public static Intent createFacebookIntent(Context context) {
        return VideoderUtils.createFacebookIntent(context);
    }

    public static String getAppVersionName(Context context) {
        return VideoderUtils.getAppVersionName(context);
    }

    public static String getExternalPluginTempPath(Context context) {
        return VideoderUtils.getExternalPluginTempPath(context);
    }

    public static boolean isNullOrEmpty(List<?> list) {
        return VideoderUtils.isNullOrEmpty(list);
    }

    public static void refreshThemeResources() {
        VideoderUtils.refreshThemeResources();
    }

    public static void openFacebookPage(Context context) {
        // NEW_TASK is added because the context may not be an activity.
        Intent intent = createFacebookIntent(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no installed app handles the intent, the user sees the app_unavail message
            // instead of a crash.
            VideoderUtils.showAppNotFoundMessage(context.getString(R.string.app_unavail));
        }
    }

    /**
     * Mails the text to the address with the app version and the device below it; false when no
     * mail app is there.
     */
    public static boolean sendEmailWithLog(Context context, String subject, String body, String to) {
        // Example: body "Hi" becomes "Hi", a blank line, "--", then lines for the version name and
        // code, the Android release with its API level, and the manufacturer and model.
        String log = body + "\n\n--\nApp version: " + getAppVersionName(context) + " ("
                + VideoderUtils.getAppVersionCode(context) + ")\nAndroid: " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ")\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL;
        // The boolean is whatever sendEmailIntent returns; to is wrapped as the only recipient.
        return VideoderUtils.sendEmailIntent(context, subject, log, new String[]{to});
    }
}
