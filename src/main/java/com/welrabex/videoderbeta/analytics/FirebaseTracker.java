/*
 * A static facade over Firebase Analytics that is shared by the whole app. initialize must run
 * first: it creates the single instance and records the CPU architecture as a user property.
 * sendEvent logs only while the remote analytics switch allows it, and it catches every failure
 * and reports it to Crashlytics. The helpers build event names by adding on/off or a caller-given
 * suffix to a fixed prefix, and send an empty bundle unless they add their own parameters.
 */
package com.welrabex.videoderbeta.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.welrabex.videoderbeta.appinit.config.remote.AnalyticsConfig;
import com.welrabex.videoderbeta.appinit.config.remote.RemoteConfig;
import com.welrabex.videoderbeta.taskmanager.ffmpeg.CpuArchDetector;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseTracker {

    private static FirebaseAnalytics firebaseAnalytics;

    public static void initialize(Context context) {
        try {
            // Only the first call with a null instance creates it; later calls leave the instance
            // and its user property as they are.
            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                // The property value is the enum constant name returned by
                // CpuArchDetector.detectArch().
                firebaseAnalytics.setUserProperty("cpu_arch", CpuArchDetector.detectArch().name());
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private static synchronized FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }

    private static void logSimpleEvent(String name) {
        sendEvent(name, new Bundle());
    }

    public static void sendEvent(String name, Bundle bundle) {
        try {
            if (isAnalyticsEnabled()) {
                // Before initialize has run the getter returns null; the resulting
                // NullPointerException is caught below and reported instead of crashing.
                getFirebaseAnalytics().logEvent(name, bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private static boolean isAnalyticsEnabled() {
        RemoteConfig remoteConfig = RemoteConfig.getInstance();
        if (remoteConfig != null) {
            AnalyticsConfig analyticsConfig = remoteConfig.getAnalyticsConfig();
            if (analyticsConfig != null) {
                return analyticsConfig.isFirebaseEnabled();
            }
        }
        // A missing RemoteConfig, or a missing analytics section inside it, leaves logging
        // enabled.
        return true;
    }

    public static void setCurrentScreen(Activity activity, String screenName) {
        // This has no try block, unlike sendEvent, so it requires initialize to have created the
        // instance.
        getFirebaseAnalytics().setCurrentScreen(activity, screenName, null);
    }

    // Event to track browser ad block preference change
    public static void logBrowserAdBlockToggle(boolean enabled) {
        logSimpleEvent(enabled ? "pref_browser_ad_block_on" : "pref_browser_ad_block_off");
    }

    // Event to track restricted mode preference change
    public static void logRestrictedModeToggle(boolean enabled) {
        logSimpleEvent(enabled ? "pref_restricted_mode_on" : "pref_restricted_mode_off");
    }

    // Event to track auto start preview preference
    public static void logAutoStartPreviewToggle(boolean enabled) {
        logSimpleEvent(enabled ? "pref_auto_start_preview_on" : "pref_auto_start_preview_off");
    }

    // Event to track clipboard detection preference
    public static void logCopyLinkDetectionToggle(boolean enabled) {
        logSimpleEvent(enabled ? "pref_copy_link_detection_on" : "pref_copy_link_detection_off");
    }

    // Event to track receive beta update preference
    public static void logBetaUpdateToggle(boolean enabled) {
        logSimpleEvent(enabled ? "pref_receive_beta_update_on" : "pref_receive_beta_update_off");
    }

    // Event to track wifi only download preference
    public static void logWifiOnlyDownloadToggle(boolean enabled) {
        logSimpleEvent(enabled ? "pref_download_only_over_wifi_on" : "pref_download_only_over_wifi_off");
    }

    // Event to track fast conversion preference
    public static void logFastConversionToggle(boolean enabled) {
        logSimpleEvent(enabled ? "pref_fast_conversion_on" : "pref_fast_conversion_off");
    }

    // Event to track speed format preference
    public static void logSpeedFormatToggle(boolean isBytesPerSecond) {
        logSimpleEvent(isBytesPerSecond ? "pref_download_speed_format_bytes_per_sec" : "pref_download_speed_format_bits_per_sec");
    }

    // Event to track push notification preference
    public static void logPushNotificationToggle(boolean enabled) {
        logSimpleEvent(enabled ? "pref_push_notification_on" : "pref_push_notification_off");
    }

    // Event to track gif duration preference
    public static void logGifDurationToggle(boolean isLongDuration) {
        logSimpleEvent(isLongDuration ? "pref_gif_duration_long" : "pref_gif_duration_short");
    }

    // Event to track night mode preference
    public static void logNightModeToggle(boolean nightModeEnabled) {
        logSimpleEvent(nightModeEnabled ? "pref_night_mode_on" : "pref_night_mode_off");
    }

    public static void logAutoResumeDownloads(String type) {
        // The suffix is appended unchanged; for example, type "x" logs
        // "pref_auto_resume_downloads_x".
        logSimpleEvent("pref_auto_resume_downloads_" + type);
    }

    public static void logAutoPlayPreviewGif(String type) {
        logSimpleEvent("pref_auto_play_preview_gif_" + type);
    }

    public static void logClipboardDetectorPopup(String action) {
        logSimpleEvent("clipboard_detector_popup_" + action);
    }

    public static void logShareDialog(String action, boolean isDownloadItem, String destination) {
        Bundle bundle = new Bundle();
        // A "negative" action sends an empty bundle. Any other action adds content_type ("apk" for
        // a download item, otherwise "download_link") and the destination. The action must be
        // non-null, because equals is called on it outside any try block.
        if (!action.equals("negative")) {
            bundle.putString("content_type", isDownloadItem ? "apk" : "download_link");
            bundle.putString("destination", destination);
        }
        sendEvent("share_dialog_" + action, bundle);
    }

    public static void logSiteClicked(Bundle bundle) {
        sendEvent("site_clicked", bundle);
    }

    public static void logFbLikeDialog(String type) {
        logSimpleEvent("fb_like_dialog_" + type);
    }

    public static void logFbPostDialog(String type) {
        logSimpleEvent("fb_post_dialog_" + type);
    }

    public static void logDrawerEvent(String event) {
        logSimpleEvent("drawer_" + event);
    }

    public static void logAboutScreenEvent(String event) {
        logSimpleEvent("about_screen_" + event);
    }

    public static void logPushNotificationEvent(String openType, String itemId, String itemName) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", itemId);
        bundle.putString("item_name", itemName);
        // The open type becomes part of the event name, while the item id and name travel as
        // parameters.
        sendEvent("push_notification_" + openType, bundle);
    }


    public static void logUpdateEvent(String action, Bundle bundle, String type) {
        // The type selects a prefix for the action: "ffmpeg" gives "audio_plugin_", "update" gives
        // "app_update_", and any other type leaves the action unchanged. For example, action
        // "done" with type "ffmpeg" logs "audio_plugin_done". A null type throws here, because a
        // switch on a String calls hashCode.
        switch (type) {
            case "ffmpeg":
                action = "audio_plugin_" + action;
                break;
            case "update":
                action = "app_update_" + action;
                break;
            default:
                break;
        }
        sendEvent(action, bundle);
    }
}
