/*
 * Wraps one SharedPreferences instance in static typed getters and setters, so every screen and
 * service reads the same stored values without holding an instance. Most accessors go through the
 * private bool, integer, longValue, string and json helpers, which give a per-key default when
 * nothing is stored. Most writers use apply, so a change is visible in memory at once and reaches
 * disk later. Many public methods only forward to another getter, so both names report the same
 * stored value. Until setContext has stored the preferences object, prefs is null and any accessor
 * throws a NullPointerException.
 */
package com.welrabex.videoderbeta.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.MediaSubtitleOptionViewModel;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.view.helpers.PreviewViewHelper;
import com.welrabex.videoderbeta.utils.ProxyConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * App-wide settings and counters, kept in the default SharedPreferences (shared with the
 * extractor library, which reads the download location and the total downloads under the same
 * keys). Every value is read under the key it is written with. {@link #setContext} must run first.
 */
public class AppPreferences {

    /** The download folder used while none is chosen; set by {@link #setContext}. */
    public static String defaultDownloadDirectory;
    /** The app's cache folder; set by {@link #setContext}. */
    public static String cacheDirectory;

    /**
     * These strings are the stored identifiers. Renaming a constant's value orphans whatever was
     * saved under the old name, and the reader then falls back to its default.
     */
    private static final String KEY_DOWNLOAD_LOCATION = "key_default_download_location";
    private static final String KEY_TOTAL_DOWNLOADS = "key_total_downloads_new";
    private static final String KEY_CHUNKS = "key_default_chunks_count";
    private static final String KEY_API_BASE_URL = "key_api_base_url";
    private static final String KEY_NXJ = "key_network_nxj";
    private static final String KEY_NETWORK_INITIALIZED = "key_network_settings_initialized";
    private static final String KEY_PREMIUM = "key_premium_version_unlocked";
    private static final String KEY_AUTOPLAY_PREVIEW_GIF = "key_autoplay_preview_gif";
    private static final String KEY_PREVIEW_GIF_DURATION = "key_long_preview_gif_duration";
    private static final String KEY_PREVIEW_RES = "key_default_preview_resolution";
    private static final String KEY_AUTO_RESUME = "key_auto_resume_downloads";
    private static final String KEY_AUTO_TAGS = "key_auto_tag_options";
    private static final String KEY_FORCE_AD_PROVIDERS = "key_force_ad_providers";
    private static final String KEY_MAX_DOWNLOADS = "key_max_simultaneous_downloads";
    private static final String KEY_MANUAL_RES = "key_manual_res_for_preview";
    private static final String KEY_MANUAL_RES_HEIGHT = "key_manual_res_height_for_preview";
    private static final String KEY_MANUAL_QUALITY = "key_manual_quality_for_preview";
    private static final String KEY_MANUAL_AUDIO = "key_manual_audio_for_preview";
    private static final String KEY_SPEED_IN_BYTES = "key_show_download_speed_in_bytes";
    private static final String KEY_AUTOPLAY_NEXT = "key_auto_play_next_video";
    private static final String KEY_INSTALLED_VERSION = "key_last_installed_version_code";

    /**
     * MAX_CHUNKS caps what getDefaultChunksCount returns even when a larger count is stored.
     * MAX_DOWNLOAD_TASKS is only reported by getMaxAllowedSimultaneousDownloadTasks;
     * getMaxSimultaneousDownloads does not clamp to it.
     */
    private static final int MAX_CHUNKS = 16;
    private static final int MAX_DOWNLOAD_TASKS = 5;

    /**
     * Static state filled by setContext and shared by every call in the class; nothing here clears
     * it again.
     */
    private static Context context;
    private static SharedPreferences prefs;

    public static void setContext(Context appContext) {
        // Keeps the application context so the static field does not hold on to an activity. It
        // falls back to the given context when getApplicationContext returns null.
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        File external = Environment.getExternalStorageDirectory();
        // Computed once per setContext call. getDefaultDownloadLocation returns this path only
        // while no location has been stored.
        defaultDownloadDirectory = new File(external, "Merrowin").getAbsolutePath();
        cacheDirectory = context.getCacheDir().getAbsolutePath();
    }

    public static Context getContext() {
        return context;
    }

    private static SharedPreferences prefs() {
        return prefs;
    }

    /**
     * These helpers pass the default straight to SharedPreferences, which returns it only when the
     * key is absent. A key stored with another type makes the read throw ClassCastException, so
     * each key must keep a single type.
     */
    private static boolean bool(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    /**
     * Each put opens its own editor and applies it, so two puts are two separate asynchronous
     * writes. Methods that must change several keys together build one editor instead.
     */
    private static void putBool(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    private static int integer(String key, int def) {
        return prefs().getInt(key, def);
    }

    private static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    private static long longValue(String key, long def) {
        return prefs().getLong(key, def);
    }

    private static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    private static String string(String key, String def) {
        return prefs().getString(key, def);
    }

    private static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * A missing key parses "{}" and gives an empty object, and stored text that is not a JSON
     * object also gives an empty object instead of an exception. Each call builds a new object, so
     * edits to it are not saved until passed back to a setter.
     */
    private static JSONObject json(String key) {
        try {
            return new JSONObject(string(key, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static void increment(String key) {
        // A missing counter counts as 0, so the first call stores 1.
        putInt(key, integer(key, 0) + 1);
    }

    /**
     * Generic access for callers holding their own key string; an absent key reads as false.
     */
    public static boolean getBoolean(String key) {
        return bool(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        putBool(key, value);
    }

    /** Clears every setting of the app; the device id and the API address are kept. */
    public static void resetPreferences() {
        // Both values are read before the clear because clear removes them too. Null means the key
        // was absent, so only keys that existed are written back. commit is synchronous, so the
        // clear is on disk before the two puts are applied.
        String uuid = string("key_device_uuid", null);
        String api = string(KEY_API_BASE_URL, null);
        prefs().edit().clear().commit();
        if (uuid != null) putString("key_device_uuid", uuid);
        if (api != null) putString(KEY_API_BASE_URL, api);
    }

    // ---- one-off tasks and flags

    public static boolean isTaskDone(String task) {
        // All task flags share one prefix, so each task string names its own flag; an unknown task
        // reads as not done.
        return bool("key_task_done_" + task, false);
    }

    public static void setTaskDone(String task, boolean done) {
        putBool("key_task_done_" + task, done);
    }

    // ---- API address (a setting; the start command and the tests point it at their server)

    /** The API base URL; empty until set. */
    public static String getApiBaseUrl() {
        // Callers get an empty string, not null, until setApiBaseUrl or setNetworkSettings stores
        // an address.
        return string(KEY_API_BASE_URL, "");
    }

    public static void setApiBaseUrl(String url) {
        putString(KEY_API_BASE_URL, url);
    }

    /** The API end point: the same setting as {@link #getApiBaseUrl()}. */
    public static String getApiEndPoint() {
        return getApiBaseUrl();
    }

    public static boolean isNetworkSettingsInitialized() {
        return bool(KEY_NETWORK_INITIALIZED, false);
    }

    /** Stores the network settings from the server: the opaque flag as given, and the end point. */
    public static void setNetworkSettings(int nxj, String apiEndPoint) {
        // One editor writes the flag, the initialized marker and the optional end point, then
        // applies once, so the three land together. A null, empty or all-space end point keeps the
        // stored address; any other value replaces it trimmed, so one given with surrounding
        // spaces is saved without them.
        SharedPreferences.Editor editor = prefs().edit().putInt(KEY_NXJ, nxj).putBoolean(KEY_NETWORK_INITIALIZED, true);
        if (apiEndPoint != null && apiEndPoint.trim().length() > 0) {
            editor.putString(KEY_API_BASE_URL, apiEndPoint.trim());
        }
        editor.apply();
    }

    public static ProxyConfig getProxy() {
        String host = string("key_proxy_host", "");
        int port = integer("key_proxy_port", 0);
        // Null unless both a non-empty host and a positive port are stored. For example, a stored
        // host with port 0 gives null. The host is not trimmed.
        return host.length() == 0 || port <= 0 ? null : new ProxyConfig(host, port);
    }

    // ---- device

    public static void setDeviceUuid(String uuid) {
        putString("key_device_uuid", uuid);
    }

    public static String getDeviceUuid() {
        // Null until setDeviceUuid runs; resetPreferences keeps this value across a reset.
        return string("key_device_uuid", null);
    }

    public static void setDeviceLocation(String location) {
        putString("key_device_location", location);
    }

    public static String getFirebaseToken() {
        return string("key_firebase_token", null);
    }

    public static void setFirebaseToken(String token) {
        putString("key_firebase_token", token);
    }

    // ---- premium: a stored flag, false until the verifier succeeds

    public static boolean isPremiumUnlocked() {
        return bool(KEY_PREMIUM, false);
    }

    public static boolean isPremium() {
        // Same stored flag as isPremiumUnlocked.
        return isPremiumUnlocked();
    }

    public static void setPremiumVersionUnlocked(boolean unlocked) {
        putBool(KEY_PREMIUM, unlocked);
    }

    public static void setLastPremiumVerificationFailedOn(long time) {
        // Stores the given time unchanged; nothing in this class reads it back.
        putLong("key_last_premium_verification_failed_on", time);
    }

    // ---- downloads

    public static String getDefaultDownloadLocation() {
        // Falls back to defaultDownloadDirectory from setContext when no location is stored.
        return string(KEY_DOWNLOAD_LOCATION, defaultDownloadDirectory);
    }

    public static String getDownloadLocation() {
        return getDefaultDownloadLocation();
    }

    public static void setDefaultDownloadLocation(String location) {
        putString(KEY_DOWNLOAD_LOCATION, location);
    }

    public static int getDefaultChunksCount() {
        // Default 3. Only an upper cap is applied: a stored 20 gives 16, and a stored 4 gives 4.
        return Math.min(integer(KEY_CHUNKS, 3), MAX_CHUNKS);
    }

    public static int getThreadsPerDownload() {
        return getDefaultChunksCount();
    }

    public static void setDefaultChunksCount(int count) {
        putInt(KEY_CHUNKS, count);
    }

    public static int getMaxAllowedChunksCount() {
        return MAX_CHUNKS;
    }

    public static int getMaxSimultaneousDownloads() {
        // Default 2, returned exactly as stored.
        return integer(KEY_MAX_DOWNLOADS, 2);
    }

    public static int getMaxDownloadTasks() {
        return getMaxSimultaneousDownloads();
    }

    public static void setMaxSimultaneousDownloads(int count) {
        putInt(KEY_MAX_DOWNLOADS, count);
    }

    public static int getMaxAllowedSimultaneousDownloadTasks() {
        return MAX_DOWNLOAD_TASKS;
    }

    public static int getMaxSimultaneousFfmpegs() {
        // Fixed limits; they are not read from preferences, and the class has no setters for them.
        return 1;
    }

    public static int getMaxSimultaneousIe() {
        return 2;
    }

    public static boolean isFallbackLogicForPreferredDownloadsEnabled() {
        // Enabled by default.
        return bool("key_fallback_logic_preferred_downloads", true);
    }

    public static int getLastUsedPlaylistDownloadResolution() {
        return integer("key_last_playlist_download_resolution", 0);
    }

    public static void setLastUsedPlaylistDownloadResolution(int resolution) {
        putInt("key_last_playlist_download_resolution", resolution);
    }

    public static int getAutoResumeDownloads() {
        // Default 1, stored and returned as a plain int; the meaning of each mode is not defined
        // here.
        return integer(KEY_AUTO_RESUME, 1);
    }

    public static int getAutoResumeMode() {
        return getAutoResumeDownloads();
    }

    public static void setAutoResumeDownloads(int mode) {
        putInt(KEY_AUTO_RESUME, mode);
    }

    public static void setDownloadOnlyOverWifi(boolean onlyWifi) {
        putBool("key_download_only_over_wifi", onlyWifi);
    }

    public static boolean isDownloadOnlyOverWifi() {
        return bool("key_download_only_over_wifi", false);
    }

    public static boolean isFastConversionEnabled() {
        return bool("key_fast_conversion", true);
    }

    public static void setFastConversionEnabled(boolean enabled) {
        putBool("key_fast_conversion", enabled);
    }

    public static boolean isShowDownloadSpeedInBytes() {
        // Defaults to true until changed.
        return bool(KEY_SPEED_IN_BYTES, true);
    }

    public static void setShowDownloadSpeedInBytes(boolean inBytes) {
        putBool(KEY_SPEED_IN_BYTES, inBytes);
    }

    public static JSONObject getAutoTagOptions() {
        // Parsed again on every call through json, so a malformed stored value reads as an empty
        // object.
        return json(KEY_AUTO_TAGS);
    }

    public static JSONObject getAutoApplyTags() {
        return getAutoTagOptions();
    }

    public static void setAutoTagOptions(JSONObject options) {
        // A null argument is stored as "{}", so a later read gives an empty object.
        putString(KEY_AUTO_TAGS, options == null ? "{}" : options.toString());
    }

    public static int getDefaultSubDownloadMode() {
        return integer("key_default_sub_download_mode", 0);
    }

    public static boolean isRememberSubtitleDownloadChoice() {
        return bool("key_remember_subtitle_choice", false);
    }

    /** Stores the remember flag and, when it is set, the download mode of the options as default. */
    public static void setRememberSubtitleDownloadChoice(boolean remember, MediaSubtitleOptionViewModel options) {
        // The remember flag is always written. The mode is written only when remember is true and
        // options is non-null. Setting remember to false keeps the previously stored mode, so
        // getDefaultSubDownloadMode still returns it.
        SharedPreferences.Editor editor = prefs().edit().putBoolean("key_remember_subtitle_choice", remember);
        if (remember && options != null) {
            editor.putInt("key_default_sub_download_mode", options.getDownloadMode());
        }
        editor.apply();
    }

    public static void setTasksRepaired(boolean repaired) {
        putBool("key_tasks_repaired", repaired);
    }

    public static void setHasEverConverted(boolean converted) {
        putBool("key_has_ever_converted", converted);
    }

    /** Marks the installed ffmpeg as not working, after a conversion failed. */
    public static void setInstalledFfmpegNotWorking() {
        // Only ever writes false; this class has no method that sets the flag back to true.
        putBool("key_installed_ffmpeg_working", false);
    }

    public static boolean hasQueriedForNoTagFormatInfo() {
        return bool("key_queried_no_tag_format_info", false);
    }

    public static void setQueriedForNoTagFormatInfo(boolean queried) {
        putBool("key_queried_no_tag_format_info", queried);
    }

    public static boolean hasQueriedForNullFormatInfo() {
        return bool("key_queried_null_format_info", false);
    }

    public static void setQueriedForNullFormatInfo(boolean queried) {
        putBool("key_queried_null_format_info", queried);
    }

    public static boolean hasQueriedForNullIeInfoHackedDownload() {
        return bool("key_queried_null_ie_info_hacked", false);
    }

    public static void setQueriedForNullIeInfoHackedDownload(boolean queried) {
        putBool("key_queried_null_ie_info_hacked", queried);
    }

    public static boolean isKitkatSdWarningShown() {
        return bool("key_kitkat_sd_warning_shown", false);
    }

    public static void setKitkatSdWarningShown(boolean shown) {
        putBool("key_kitkat_sd_warning_shown", shown);
    }

    public static long getJunkFilesDeletionTime() {
        // 0 until updateJunkFilesDeletionTime has stored the current time in milliseconds.
        return longValue("key_junk_files_deletion_time", 0L);
    }

    public static void updateJunkFilesDeletionTime() {
        putLong("key_junk_files_deletion_time", System.currentTimeMillis());
    }

    // ---- counters

    public static int getTotalDownloads() {
        // Default 0; incrementTotalDownloads raises it by one per call.
        return integer(KEY_TOTAL_DOWNLOADS, 0);
    }

    public static int getDownloadCount() {
        return getTotalDownloads();
    }

    public static void incrementTotalDownloads() {
        increment(KEY_TOTAL_DOWNLOADS);
    }

    public static void incrementAdDownloadsCount() {
        increment("key_ad_downloads_count");
    }

    /** The total downloads when the app was first started, stored on the first read. */
    public static int getInitialDownloadCount() {
        // The first read stores the current total, and later reads return that same snapshot even
        // as the total grows. For example, a total of 7 at the first call keeps returning 7 after
        // the total reaches 20. resetPreferences clears the key, so the next read takes a new
        // snapshot.
        if (!prefs().contains("key_initial_download_count")) {
            putInt("key_initial_download_count", getTotalDownloads());
        }
        return integer("key_initial_download_count", 0);
    }

    public static void setDownloadCountWhenUpdated(int count) {
        putInt("key_download_count_when_updated", count);
    }

    public static int getLastShownDownloadCount(int promptType) {
        // The prompt type number is appended to the key, so each type has its own counter; type 2
        // reads key_last_shown_download_count_2.
        return integer("key_last_shown_download_count_" + promptType, 0);
    }

    public static void setLastShownDownloadCount(int promptType, int count) {
        putInt("key_last_shown_download_count_" + promptType, count);
    }

    public static int getForcedShowCount(int promptType) {
        return integer("key_forced_show_count_" + promptType, 0);
    }

    public static void incrementForcedShowCount(int promptType) {
        increment("key_forced_show_count_" + promptType);
    }

    public static boolean hasPromptShown(int promptType) {
        return bool("key_prompt_shown_" + promptType, false);
    }

    public static void setPromptShown(int promptType, boolean shown) {
        putBool("key_prompt_shown_" + promptType, shown);
    }

    public static boolean hasDonePositiveAction(int promptType) {
        return bool("key_positive_action_done_" + promptType, false);
    }

    public static void setPositiveActionDone(int promptType, boolean done) {
        putBool("key_positive_action_done_" + promptType, done);
    }

    public static boolean hasSocialDialogPosActionBeenTaken(int type) {
        return bool("key_social_dialog_pos_action_" + type, false);
    }

    public static void setSocialDialogPosActionBeenTaken(int type, boolean taken) {
        putBool("key_social_dialog_pos_action_" + type, taken);
    }

    public static boolean hasShownShowcase(int showcase) {
        return bool("key_showcase_shown_" + showcase, false);
    }

    public static void setShowcaseShown(int showcase, boolean shown) {
        putBool("key_showcase_shown_" + showcase, shown);
    }

    public static boolean hasShownSwipeShowcase() {
        return bool("key_swipe_showcase_shown", false);
    }

    public static void setHasShownSwipeShowcase(boolean shown) {
        putBool("key_swipe_showcase_shown", shown);
    }

    public static int getAdBlockerMessageShownCount() {
        return integer("key_ad_blocker_message_shown_count", 0);
    }

    public static void setAdBlockerMessageShownCount(int count) {
        putInt("key_ad_blocker_message_shown_count", count);
    }

    public static void incrementAdBlockerMessageShownCount() {
        increment("key_ad_blocker_message_shown_count");
    }

    public static void incrementHomeFragOnResumeCount() {
        increment("key_home_frag_on_resume_count");
    }

    public static int getNewSitesEventCount() {
        return integer("key_new_sites_event_count", 0);
    }

    public static void resetNewSitesEventCount() {
        putInt("key_new_sites_event_count", 0);
    }

    /** Milliseconds since the app was first started. */
    public static long getAppUseTime() {
        // The first call records the current time as the first use and so returns about 0. apply
        // updates memory at once, so the read below finds the stored time. Later calls return the
        // milliseconds elapsed since then. A reset starts the count again.
        if (!prefs().contains("key_first_use_time")) {
            putLong("key_first_use_time", System.currentTimeMillis());
        }
        return System.currentTimeMillis() - longValue("key_first_use_time", System.currentTimeMillis());
    }

    public static void setPulsePending(boolean pending) {
        putBool("key_pulse_pending", pending);
    }

    // ---- versions and updates

    public static int getLastInstalledVersionCode() {
        return integer(KEY_INSTALLED_VERSION, 0);
    }

    public static void setLastInstalledVersionCode(int versionCode) {
        putInt(KEY_INSTALLED_VERSION, versionCode);
    }

    public static long getLastUpdateCheckTime() {
        return longValue("key_last_update_check_time", 0L);
    }

    public static void setLastUpdateCheckTime(long time) {
        putLong("key_last_update_check_time", time);
    }

    public static int getUpdateDialogShownForVersion() {
        return integer("key_update_dialog_shown_for_version", 0);
    }

    public static void setDownloadUpdateSilentlyOnWifi(boolean silently) {
        putBool("key_download_update_silently_on_wifi", silently);
    }

    public static boolean isBetaBuildsEnabled() {
        return isReceiveBetaUpdates();
    }

    public static boolean isReceiveBetaUpdates() {
        return bool("key_receive_beta_updates", false);
    }

    public static void setReceiveBetaUpdates(boolean receive) {
        putBool("key_receive_beta_updates", receive);
    }

    public static long getForceCloseAppUntil() {
        return longValue("key_force_close_app_until", 0L);
    }

    public static void setForceCloseAppUntil(long time) {
        putLong("key_force_close_app_until", time);
    }

    public static boolean isIgnoredExtractorCrucialHash(String hash) {
        // A null hash never matches, and neither does any hash while nothing is stored.
        return hash != null && hash.equals(string("key_ignored_extractor_crucial_hash", null));
    }

    public static void setIgnoredExtractorCrucialHash(String hash) {
        putString("key_ignored_extractor_crucial_hash", hash);
    }

    public static boolean hasMigrated() {
        return bool("key_has_migrated", false);
    }

    public static void setHasMigrated(boolean migrated) {
        putBool("key_has_migrated", migrated);
    }

    // ---- ads

    public static int[] getForceAdProviders() {
        try {
            // Stored as JSON array text, and a missing key gives an empty array. Malformed text or
            // any entry getInt cannot convert gives an empty array rather than a partial one.
            JSONArray array = new JSONArray(string(KEY_FORCE_AD_PROVIDERS, "[]"));
            int[] providers = new int[array.length()];
            for (int i = 0; i < providers.length; i++) providers[i] = array.getInt(i);
            return providers;
        } catch (JSONException e) {
            return new int[0];
        }
    }

    public static int[] getForcedAdNetworks() {
        return getForceAdProviders();
    }

    public static void setForceAdProviders(Integer[] providers) {
        // Each element is unboxed, so a null element or a null array throws NullPointerException.
        // For example, {3, 5} is stored as the text [3,5].
        JSONArray array = new JSONArray();
        for (Integer provider : providers) array.put(provider.intValue());
        putString(KEY_FORCE_AD_PROVIDERS, array.toString());
    }

    // ---- preview and playback

    /** 0 off, 1 only over wifi, 2 on. */
    public static int getAutoPlayPreviewGif() {
        // Default 1 when nothing is stored.
        return integer(KEY_AUTOPLAY_PREVIEW_GIF, 1);
    }

    public static int getPreviewGifMode() {
        return getAutoPlayPreviewGif();
    }

    public static int isHardwareDecodingSupported() {
        return getAutoPlayPreviewGif();
    }

    public static int getHardwareDecodingDefault() {
        return getAutoPlayPreviewGif();
    }

    public static Context getHardwareDecodingPreference() {
        return getContext();
    }

    public static Context getHardwareDecodingSetting() {
        return getContext();
    }

    public static void setAutoPlayPreviewGif(int mode) {
        putInt(KEY_AUTOPLAY_PREVIEW_GIF, mode);
    }

    public static boolean isPreviewGifDuration() {
        // False until changed, which means the short duration.
        return bool(KEY_PREVIEW_GIF_DURATION, false);
    }

    public static boolean isLongPreviewGifDuration() {
        return isPreviewGifDuration();
    }

    public static void setPreviewGifDuration(boolean longDuration) {
        putBool(KEY_PREVIEW_GIF_DURATION, longDuration);
    }

    public static int getDefaultPreviewResolution() {
        // Default 360. The setter unboxes its Integer, so passing null throws
        // NullPointerException.
        return integer(KEY_PREVIEW_RES, 360);
    }

    public static int getDefaultPlaybackResolution() {
        return getDefaultPreviewResolution();
    }

    public static void setDefaultPreviewResolution(Integer resolution) {
        putInt(KEY_PREVIEW_RES, resolution);
    }

    public static boolean isAutoStartPreviewEnabled() {
        // Enabled by default; isAutoStartVideo reads the same key.
        return bool("key_auto_start_preview", true);
    }

    public static boolean isAutoStartVideo() {
        return isAutoStartPreviewEnabled();
    }

    public static void setAutoStartPreview(boolean autoStart) {
        putBool("key_auto_start_preview", autoStart);
    }

    public static boolean isAutoPlayNextVideoEnabled() {
        // Enabled by default; isAutoPlayNextVideo reads the same key.
        return bool(KEY_AUTOPLAY_NEXT, true);
    }

    public static boolean isAutoPlayNextVideo() {
        return isAutoPlayNextVideoEnabled();
    }

    public static void setAutoPlayNextVideo(boolean autoPlay) {
        putBool(KEY_AUTOPLAY_NEXT, autoPlay);
    }

    public static boolean isManualResForPreviewEnabled() {
        return bool(KEY_MANUAL_RES, false);
    }

    public static void setManualResForPreview(boolean manual) {
        // Turning manual mode off also removes the height, quality and audio choices, so enabling
        // it again starts with none. Turning it on keeps them.
        SharedPreferences.Editor editor = prefs().edit().putBoolean(KEY_MANUAL_RES, manual);
        if (!manual) editor.remove(KEY_MANUAL_RES_HEIGHT).remove(KEY_MANUAL_QUALITY).remove(KEY_MANUAL_AUDIO);
        editor.apply();
    }

    public static int getManualResHeightForPreview() {
        // 0 when no height has been chosen or after another manual choice removed it.
        return integer(KEY_MANUAL_RES_HEIGHT, 0);
    }

    public static void setManualResHeightForPreview(int height) {
        // The three manual choices exclude one another. Choosing a height removes the quality and
        // clears audio, and setManualQualityForPreview and setManualMediaTypeForPreview do the
        // same for theirs. Each also switches manual mode on, in a single editor.
        prefs().edit().putBoolean(KEY_MANUAL_RES, true).putInt(KEY_MANUAL_RES_HEIGHT, height)
                .remove(KEY_MANUAL_QUALITY).putBoolean(KEY_MANUAL_AUDIO, false).apply();
    }

    public static String getManualQualityForPreview() {
        // Null until a quality is chosen; choosing a height or audio removes it again.
        return string(KEY_MANUAL_QUALITY, null);
    }

    public static void setManualQualityForPreview(String quality) {
        prefs().edit().putBoolean(KEY_MANUAL_RES, true).putString(KEY_MANUAL_QUALITY, quality)
                .remove(KEY_MANUAL_RES_HEIGHT).putBoolean(KEY_MANUAL_AUDIO, false).apply();
    }

    public static boolean isManualAudioPreviewEnabled() {
        return bool(KEY_MANUAL_AUDIO, false);
    }

    /** Chooses audio as the manual preview type. */
    public static void setManualMediaTypeForPreview() {
        prefs().edit().putBoolean(KEY_MANUAL_RES, true).putBoolean(KEY_MANUAL_AUDIO, true)
                .remove(KEY_MANUAL_RES_HEIGHT).remove(KEY_MANUAL_QUALITY).apply();
    }

    /** The speed chosen for previews, 1x when none was stored. */
    public static PreviewViewHelper.PlaybackSpeed getManualPlaybackSpeedForPreview() {
        // The speed and the label fall back on their own, so a stored speed with no stored label
        // comes back labelled 1x. Each call builds a new PlaybackSpeed.
        return new PreviewViewHelper.PlaybackSpeed(prefs().getFloat("key_manual_playback_speed_for_preview", 1.0f),
                string("key_manual_playback_speed_label_for_preview", "1x"));
    }

    /** Stored as its plain values, the speed and its label. */
    public static void setManualPlaybackSpeedForPreview(PreviewViewHelper.PlaybackSpeed speed) {
        // Both values go in one editor, so the speed and its label are saved together.
        prefs().edit().putFloat("key_manual_playback_speed_for_preview", speed.getSpeed())
                .putString("key_manual_playback_speed_label_for_preview", speed.getLabel()).apply();
    }

    public static JSONObject getSubInPreviewSetting() {
        // Same parsing as the auto tag options: missing or malformed text reads as an empty
        // object, and a null argument to the setter is stored as "{}".
        return json("key_sub_in_preview_setting");
    }

    public static void setSubInPreviewSetting(JSONObject setting) {
        putString("key_sub_in_preview_setting", setting == null ? "{}" : setting.toString());
    }

    public static boolean isDefaultSubtitlesEnabled() {
        // Enabled by default; there is no setter here, so only other code writing this key can
        // change it.
        return bool("key_default_subtitles", true);
    }

    // ---- lists and screens

    public static boolean shouldShowThumbnails() {
        // Enabled by default, like the duration and smart copy flags below.
        return bool("key_show_thumbnails", true);
    }

    public static boolean isDurationVisible() {
        return bool("key_duration_visible", true);
    }

    public static boolean isSmartCopyEnabled() {
        return bool("key_smart_copy", true);
    }

    public static void setSmartCopyEnabled(boolean enabled) {
        putBool("key_smart_copy", enabled);
    }

    public static boolean getReceivePushNotifications() {
        return bool("key_receive_push_notifications", true);
    }

    public static void setReceivePushNotifications(boolean receive) {
        putBool("key_receive_push_notifications", receive);
    }

    public static boolean isRecommendedNotificationsEnabled() {
        // Same stored flag as getReceivePushNotifications.
        return getReceivePushNotifications();
    }

    public static boolean hasUsedQuickDownload() {
        // These usage flags start false and stay true once set, until a reset clears them.
        return bool("key_has_used_quick_download", false);
    }

    public static void setHasUsedQuickDownload(boolean used) {
        putBool("key_has_used_quick_download", used);
    }

    public static boolean hasUsedMultiselect() {
        return bool("key_has_used_multiselect", false);
    }

    public static void setHasUsedMultiselect(boolean used) {
        putBool("key_has_used_multiselect", used);
    }

    public static boolean hasOpenedDrawerV2() {
        return bool("key_has_opened_drawer_v2", false);
    }

    public static void setHasOpenedDrawerV2(boolean opened) {
        putBool("key_has_opened_drawer_v2", opened);
    }

    public static boolean isTopSitesViewAllClicked() {
        return bool("key_top_sites_view_all_clicked", false);
    }

    public static void setTopSitesViewAllClicked(boolean clicked) {
        putBool("key_top_sites_view_all_clicked", clicked);
    }

    public static int getSettingsThemeScrollX() {
        // Default 0 until a position is stored.
        return integer("key_settings_theme_scroll_x", 0);
    }

    public static void setSettingsThemeScrollX(int scrollX) {
        putInt("key_settings_theme_scroll_x", scrollX);
    }
}
