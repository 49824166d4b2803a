/*
 * Builds the settings screen's Preference rows from a fixed tree of integer type ids.
 * buildHierarchy rebuilds that tree on every call, and the content group gets the two preview-GIF
 * entries only when the device supports them. inflate flattens the whole tree depth-first into one
 * list. getSubItems turns one node's direct children into adapter rows, including category header
 * text. containsId searches a subtree. Each row comes from createPreferenceById, which dispatches
 * on the id to a factory that reads the current stored value; attachChildren then records the ids
 * of that node's direct children on the result, and a null from a factory hides the row.
 */
package com.welrabex.videoderbeta.fragments.preferences.preferencefragment.Interactor.factory;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.kabouzeid.appthemehelper.ThemeStore;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.model.Preference;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.presenter.adapter.AdapterItem;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.norderia.ads.other.InternalUtils;
import android_file.io.LocalFile;
import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.yt_api.account.YtAccountInfo;
import minelio.norderia.com.internal.api.yt_api.account.YtAccountStore;
import minelio.norderia.com.internal.libs.language.LanguageSettings;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Keeps no instance state, so each public call reflects the values stored at the moment it runs.
 */
public class PreferenceInflater {

    /**
     * Type ids are both the Preference type and the tree node id. They must stay unique, because
     * the dispatch switch and the tree searches return the first node whose id matches.
     */
    private static final int TYPE_SETTINGS = 1;
    private static final int TYPE_CONTENT = 2;
    private static final int TYPE_THEMES = 3;
    private static final int TYPE_DOWNLOADS = 4;
    private static final int TYPE_DEFAULT_VIDEO_PLAYER_SETTINGS = 5;
    private static final int TYPE_OTHER = 6;
    private static final int TYPE_LANGUAGE = 7;
    private static final int TYPE_REGION = 8;
    private static final int TYPE_RESTRICTED_MODE = 9;
    private static final int TYPE_DOWNLOAD_LOCATION = 10;
    private static final int TYPE_MAX_DOWNLOAD_TASKS = 11;
    private static final int TYPE_THREADS_PER_DOWNLOAD = 12;
    private static final int TYPE_AUTO_APPLY_TAGS = 13;
    private static final int TYPE_AUTO_RESUME_SETTINGS = 14;
    private static final int TYPE_DOWNLOAD_OVER_WIFI = 15;
    private static final int TYPE_DOWNLOAD_SPEED = 16;
    private static final int TYPE_USE_FAST_CONVERSION = 17;
    private static final int TYPE_AUTO_START_VIDEO = 18;
    private static final int TYPE_AUTO_PLAY_NEXT_VIDEO = 19;
    private static final int TYPE_CLIPBOARD = 20;
    private static final int TYPE_BETA_BUILDS = 21;
    private static final int TYPE_NOTIFICATIONS = 22;
    private static final int TYPE_UNINSTALL_PLUGINS = 23;
    private static final int TYPE_RESET_SETTINGS = 24;
    private static final int TYPE_RESET_APP = 25;
    private static final int TYPE_ENABLE_NIGHT_MODE = 26;
    private static final int TYPE_PRESET_COLORS = 27;
    private static final int TYPE_PRIMARY_COLOR = 28;
    private static final int TYPE_ACCENT_COLOR = 29;
    private static final int TYPE_PREVIEW_GIF = 30;
    private static final int TYPE_PREVIEW_GIF_DURATION = 31;
    private static final int TYPE_DEFAULT_RESOLUTION = 32;
    private static final int TYPE_DEBUG = 33;
    private static final int TYPE_FORCE_AD_NW = 34;

    /**
     * Category ids are a separate number space, held in textId of category nodes rather than in
     * id. So CATEGORY_PRESET = 1 never collides with TYPE_SETTINGS = 1 during id searches.
     */
    private static final int CATEGORY_PRESET = 1;
    private static final int CATEGORY_CUSTOM = 2;

    public PreferenceInflater() {
    }

    /**
     * Gives a flat pre-order list of every visible entry, with each group row followed by its own
     * rows. With GIF preview supported the list starts CONTENT, LANGUAGE, REGION, RESTRICTED_MODE,
     * PREVIEW_GIF, PREVIEW_GIF_DURATION, THEMES, ENABLE_NIGHT_MODE, PRESET_COLORS. Category
     * headers never appear, and rows whose factory returns null are left out.
     */
    public List<Preference> inflate(Context context) {
        PreferenceHierarchy hierarchy = buildHierarchy(context);
        List<Preference> preferences = new ArrayList<>();
        addPreferences(context, preferences, hierarchy);
        // The root settings row comes first in pre-order and is dropped, so the list begins with
        // the first group. The size check covers the case where nothing was produced.
        if (preferences.size() > 0) {
            Preference primaryPref = preferences.get(0);
            if (primaryPref.getType() == TYPE_SETTINGS)
                preferences.remove(0);
        }
        return preferences;
    }

    /**
     * Only id nodes yield rows and are descended into, so category nodes add nothing here. A node
     * whose factory returned null still has its children visited.
     */
    private void addPreferences(Context context, List<Preference> prefs, PreferenceHierarchy pHierarchy) {
        if (pHierarchy.kind == PreferenceHierarchy.Type.KIND_ID) {
            Preference pref = createPreference(context, pHierarchy.id);
            if (pref != null)
                prefs.add(pref);
            if (pHierarchy.children != null && pHierarchy.children.length > 0) {
                for (int i = 0; i < pHierarchy.children.length; i++)
                    addPreferences(context, prefs, pHierarchy.children[i]);
            }
        }
    }

    /**
     * The root holds six groups in display order: content, themes, downloads, video player, other
     * and debug. Child order inside each group is the order the rows are shown in. Under themes,
     * the two category nodes sit before the row each one heads.
     */
    private PreferenceHierarchy buildHierarchy(Context context) {

        // The two branches differ only in whether PREVIEW_GIF and PREVIEW_GIF_DURATION are
        // children of CONTENT.
        return new PreferenceHierarchy(TYPE_SETTINGS
                , (VideoderUtils.isPreviewGifSupported(context) ?
                new PreferenceHierarchy(TYPE_CONTENT, new PreferenceHierarchy(TYPE_LANGUAGE)
                        , new PreferenceHierarchy(TYPE_REGION), new PreferenceHierarchy(TYPE_RESTRICTED_MODE)
                        ,new PreferenceHierarchy(TYPE_PREVIEW_GIF),new PreferenceHierarchy(TYPE_PREVIEW_GIF_DURATION))
                : new PreferenceHierarchy(TYPE_CONTENT, new PreferenceHierarchy(TYPE_LANGUAGE), new PreferenceHierarchy(TYPE_REGION)
                , new PreferenceHierarchy(TYPE_RESTRICTED_MODE)))

                , new PreferenceHierarchy(TYPE_THEMES
                , new PreferenceHierarchy(TYPE_ENABLE_NIGHT_MODE)
                , new PreferenceHierarchy(CATEGORY_PRESET, false)
                , new PreferenceHierarchy(TYPE_PRESET_COLORS)
                , new PreferenceHierarchy(CATEGORY_CUSTOM, false)
                , new PreferenceHierarchy(TYPE_PRIMARY_COLOR)
                , new PreferenceHierarchy(TYPE_ACCENT_COLOR))

                , new PreferenceHierarchy(TYPE_DOWNLOADS, new PreferenceHierarchy(TYPE_DOWNLOAD_LOCATION)
                , new PreferenceHierarchy(TYPE_MAX_DOWNLOAD_TASKS)
                , new PreferenceHierarchy(TYPE_THREADS_PER_DOWNLOAD), new PreferenceHierarchy(TYPE_USE_FAST_CONVERSION)
                , new PreferenceHierarchy(TYPE_AUTO_APPLY_TAGS), new PreferenceHierarchy(TYPE_AUTO_RESUME_SETTINGS)
                , new PreferenceHierarchy(TYPE_DOWNLOAD_OVER_WIFI), new PreferenceHierarchy(TYPE_DOWNLOAD_SPEED))

                , new PreferenceHierarchy(TYPE_DEFAULT_VIDEO_PLAYER_SETTINGS, new PreferenceHierarchy(TYPE_AUTO_START_VIDEO)
                , new PreferenceHierarchy(TYPE_AUTO_PLAY_NEXT_VIDEO)
                , new PreferenceHierarchy(TYPE_DEFAULT_RESOLUTION))

                , new PreferenceHierarchy(TYPE_OTHER, new PreferenceHierarchy(TYPE_CLIPBOARD)
                , new PreferenceHierarchy(TYPE_BETA_BUILDS), new PreferenceHierarchy(TYPE_NOTIFICATIONS)
                , new PreferenceHierarchy(TYPE_UNINSTALL_PLUGINS), new PreferenceHierarchy(TYPE_RESET_SETTINGS)
                , new PreferenceHierarchy(TYPE_RESET_APP)
        ), new PreferenceHierarchy(TYPE_DEBUG, new PreferenceHierarchy(TYPE_FORCE_AD_NW)));
    }

    /**
     * Returns only the direct children of the node whose id equals the preference's type. For
     * THEMES the rows are: night mode, "presets" header, preset colors, "custom colors" header,
     * primary color, accent color. It returns null when the type is not in the tree or the node is
     * a leaf. It returns an empty list if every child is hidden.
     */
    public List<AdapterItem> getSubItems(Context context, @NonNull Preference preference) {
        // Account info is loaded once here and handed to every child factory, so the region and
        // restricted-mode rows do not each load it again.
        YtAccountInfo accountInfo = YtAccountStore.getAccountInfo(context);
        PreferenceHierarchy preferenceHierarchy = buildHierarchy(context);
        preferenceHierarchy = findHierarchy(preferenceHierarchy, preference.getType());
        if (preferenceHierarchy == null
                || preferenceHierarchy.children == null || preferenceHierarchy.children.length <= 0) {
            return null;
        }
        List<AdapterItem> subItems = new ArrayList<>();
        for (PreferenceHierarchy pHierarchy : preferenceHierarchy.children) {
            switch (pHierarchy.kind) {
                case PreferenceHierarchy.Type.KIND_ID: {
                    Preference childPref = createPreferenceById(accountInfo, context, pHierarchy.id);
                    if (childPref != null)
                        subItems.add(new AdapterItem(childPref));
                    break;
                }
                // Category nodes become text-only header rows; a null or blank title drops the
                // header.
                case PreferenceHierarchy.Type.KIND_CATEGORY: {
                    String category = getCategoryTitle(context, pHierarchy.textId);
                    if (!AppUtils.StringUtils.isBlankOrInvalid(category))
                        subItems.add(new AdapterItem(category));
                    break;
                }
            }
        }
        return subItems;
    }

    /**
     * Only the two category ids have titles; any other value gives null, which getSubItems filters
     * out.
     */
    private String getCategoryTitle(Context context, int cat) {
        switch (cat) {
            case CATEGORY_PRESET: {
                return context.getString(R.string.presets);
            }
            case CATEGORY_CUSTOM: {
                return context.getString(R.string.custom_colors);
            }
        }
        return null;
    }


    /**
     * Passes no account info, so the region and restricted-mode factories load it themselves when
     * called through here.
     */
    public Preference createPreference(Context context, int type) {
        return createPreferenceById(null, context, type);
    }


    /**
     * Ids with no case reach default and yield null, which every caller treats as a hidden row.
     * Each non-null result then triggers another full buildHierarchy inside attachChildren.
     */
    private Preference createPreferenceById(@Nullable YtAccountInfo info, Context c, int id) {
        Preference preference = null;
        switch (id) {
            case TYPE_SETTINGS: {
                preference = createSettingsPreference(c);
                break;
            }
            case TYPE_CONTENT: {
                preference = createContentPreference(c);
                break;
            }
            case TYPE_THEMES: {
                preference = createThemesPreference(c);
                break;
            }
            case TYPE_DOWNLOADS: {
                preference = createDownloadsPreference(c);
                break;
            }
            case TYPE_DEFAULT_VIDEO_PLAYER_SETTINGS: {
                preference = createVideoPlayerPreference(c);
                break;
            }
            case TYPE_OTHER: {
                preference = createOtherPreference(c);
                break;
            }
            case TYPE_LANGUAGE: {
                preference = createLanguagePreference(c);
                break;
            }
            case TYPE_REGION: {
                preference = createRegionPreference(info, c);
                break;
            }
            case TYPE_RESTRICTED_MODE: {
                preference = createRestrictedModePreference(info, c);
                break;
            }
            case TYPE_DOWNLOAD_LOCATION: {
                preference = createDownloadLocationPreference(c);
                break;
            }
            case TYPE_MAX_DOWNLOAD_TASKS: {
                preference = createMaxTasksPreference(c);
                break;
            }
            case TYPE_THREADS_PER_DOWNLOAD: {
                preference = createThreadsPreference(c);
                break;
            }
            case TYPE_AUTO_APPLY_TAGS: {
                preference = createAutoApplyTagsPreference(c);
                break;
            }
            case TYPE_AUTO_RESUME_SETTINGS: {
                preference = createAutoResumePreference(c);
                break;
            }
            case TYPE_DOWNLOAD_OVER_WIFI: {
                preference = createWifiPreference(c);
                break;
            }
            case TYPE_DOWNLOAD_SPEED: {
                preference = createSpeedPreference(c);
                break;
            }
            case TYPE_USE_FAST_CONVERSION: {
                preference = createFastConversionPreference(c);
                break;
            }
            case TYPE_AUTO_START_VIDEO: {
                preference = createAutoStartPreference(c);
                break;
            }
            case TYPE_AUTO_PLAY_NEXT_VIDEO: {
                preference = createAutoPlayNextPreference(c);
                break;
            }
            case TYPE_CLIPBOARD: {
                preference = createClipboardPreference(c);
                break;
            }
            case TYPE_BETA_BUILDS: {
                preference = createBetaBuildsPreference(c);
                break;
            }
            case TYPE_NOTIFICATIONS: {
                preference = createRecommendedNotificationsPreference(c);
                break;
            }
            case TYPE_UNINSTALL_PLUGINS: {
                preference = createUninstallPluginPreference(c);
                break;
            }
            case TYPE_RESET_SETTINGS: {
                preference = createResetSettingsPreference(c);
                break;
            }
            case TYPE_RESET_APP: {
                preference = createResetAppPreference(c);
                break;
            }
            case TYPE_ENABLE_NIGHT_MODE: {
                preference = createNightModePreference(c);
                break;
            }
            case TYPE_PRESET_COLORS: {
                preference = createPresetColorsPreference(c);
                break;
            }
            case TYPE_PRIMARY_COLOR: {
                preference = createPrimaryColorPreference(c);
                break;
            }
            case TYPE_ACCENT_COLOR: {
                preference = createAccentColorPreference(c);
                break;
            }
            case TYPE_PREVIEW_GIF: {
                preference = createPreviewGifPreference(c);
                break;
            }
            case TYPE_PREVIEW_GIF_DURATION: {
                preference = createPreviewGifDurationPreference(c);
                break;
            }
            case TYPE_DEFAULT_RESOLUTION: {
                preference = createPlaybackResolutionPreference(c);
                break;
            }
            case TYPE_DEBUG: {
                preference = createDebugPreference(c);
                break;
            }
            case TYPE_FORCE_AD_NW: {
                preference = createForceAdNetworksPreference(c);
                break;
            }
            default:
                break;
        }
        if (preference != null)
            attachChildren(preference, c);
        return preference;
    }

    /**
     * The title names the action rather than the state: when the theme is dark it reads "turn
     * night mode off", and the switch is checked.
     */
    private Preference createNightModePreference(Context c) {
        boolean isNightModeOn = ThemeStore.isDark(c);
        int ti = isNightModeOn ? R.string.turn_night_mode_off : R.string.turn_night_mode_on;
        return new Preference.Builder(TYPE_ENABLE_NIGHT_MODE, c.getString(ti))
                .setSwitchable(true).setChecked(isNightModeOn).build();
    }

    private Preference createAutoResumePreference(Context c) {
        // The stored mode is used directly as an index into the three labels, so it must be 0
        // (never), 1 (any network) or 2 (only over Wi-Fi).
        String arSetting = VideoderUtils.getStrings(c, new int[]{R.string.never, R.string.any_network, R.string.only_over_wifi})[AppPreferences.getAutoResumeMode()];
        return new Preference.Builder(TYPE_AUTO_RESUME_SETTINGS, c.getString(R.string.auto_resume_downloads))
                .setShowsValue(true).setSummary(arSetting).build();
    }

    private Preference createMaxTasksPreference(Context c) {
        int tasks = AppPreferences.getMaxDownloadTasks();
        // Any count of 1 or less uses the singular string, so 0 also reads as singular. A value of
        // 3 uses the plural string formatted with 3.
        String tasksName = c.getString((tasks <= 1 ? R.string.task_single : R.string.task_plural)
                , tasks);
        return new Preference.Builder(TYPE_MAX_DOWNLOAD_TASKS, c.getString(R.string.max_download_tasks))
                .setShowsValue(true).setSummary(tasksName).build();
    }

    private Preference createPrimaryColorPreference(Context c) {
        int pc = ThemeStore.primaryColor(c);
        boolean isNightModeOn = ThemeStore.isDark(c);
        return new Preference.Builder(TYPE_PRIMARY_COLOR, c.getString(R.string.primary_color_title))
                .setSummary(c.getString(isNightModeOn ? R.string.primary_color_sub_title_night : R.string.primary_color_sub_title_day))
                .setColor(pc).setShowsColor(true).build();


    }

    private Preference createAccentColorPreference(Context c) {
        int ac = ThemeStore.accentColor(c);
        boolean isNightModeOn = ThemeStore.isDark(c);
        return new Preference.Builder(TYPE_ACCENT_COLOR, c.getString(R.string.accent_color_title))
                .setSummary(c.getString(isNightModeOn ? R.string.accent_color_sub_title_night : R.string.accent_color_sub_title_day))
                .setColor(ac).setShowsColor(true).build();
    }

    private Preference createThreadsPreference(Context c) {
        int threads = AppPreferences.getThreadsPerDownload();
        // Same singular/plural rule as the task count: values of 1 or less pick the singular
        // string.
        String tName = c.getString(threads <= 1 ? R.string.threads_per_download_singular : R.string.threads_per_download_plural, threads);
        return new Preference.Builder(TYPE_THREADS_PER_DOWNLOAD, c.getString(R.string.number_of_threads_for_accelerating_downloads))
                .setShowsValue(true).setSummary(tName).build();
    }

    private Preference createWifiPreference(Context c) {
        boolean overWifi = VideoderUtils.isDownloadOverWifiOnly();
        return new Preference.Builder(TYPE_DOWNLOAD_OVER_WIFI, c.getString(R.string.download_over_wifi))
                .setSwitchable(true).setChecked(overWifi).setSummary(c.getString(R.string.download_over_wifi_subtext)).build();
    }

    private Preference createSpeedPreference(Context c) {
        boolean showDownloadSpeedInBytes = VideoderUtils.isSpeedInBytes();
        return new Preference.Builder(TYPE_DOWNLOAD_SPEED, c.getString(R.string.download_speed_in_bytes))
                .setSwitchable(true).setChecked(showDownloadSpeedInBytes).setSummary(c.getString(R.string.download_speed_in_bytes_subtext)).build();
    }

    private Preference createFastConversionPreference(Context c) {
        // Returning null removes this row from both inflate and getSubItems when fast conversion
        // is not available.
        if (!VideoderUtils.isFastConversionAvailable())
            return null;
        boolean useFastConversion = AppPreferences.isFastConversionEnabled();
        return new Preference.Builder(TYPE_USE_FAST_CONVERSION, c.getString(R.string.use_fast_conversion))
                .setSwitchable(true).setChecked(useFastConversion).setSummary(c.getString(R.string.fast_conversion_des)).build();
    }

    private Preference createAutoStartPreference(Context c) {
        boolean enableAutoPlay = AppPreferences.isAutoStartVideo();
        return new Preference.Builder(TYPE_AUTO_START_VIDEO, c.getString(R.string.auto_start_video))
                .setSwitchable(true).setChecked(enableAutoPlay).setSummary(c.getString(R.string.auto_start_video_des)).build();
    }

    private Preference createAutoPlayNextPreference(Context c) {
        boolean enableAutoPlay = AppPreferences.isAutoPlayNextVideo();
        return new Preference.Builder(TYPE_AUTO_PLAY_NEXT_VIDEO, c.getString(R.string.auto_play_next_video))
                .setSwitchable(true).setChecked(enableAutoPlay).setSummary(c.getString(R.string.auto_play_next_video_des)).build();
    }

    private Preference createPreviewGifPreference(Context c) {
        int previewGifMode = AppPreferences.getPreviewGifMode();
        return new Preference.Builder(TYPE_PREVIEW_GIF,c.getString(R.string.auto_play_video_preview_gif))
               .setSummary(c.getString(previewGifMode==0?R.string.off:previewGifMode==1?R.string.only_over_wifi:R.string.on))
               .setShowsValue(true).build();
    }

    private Preference createPreviewGifDurationPreference(Context c) {
        // The stored flag chooses between two fixed lengths: false gives 3 seconds and true gives
        // 6.
        boolean beforeOnePointEight = !AppPreferences.isLongPreviewGifDuration();
        int durationInSecond = beforeOnePointEight? 3 : 6;
        String duration = c.getString(R.string.n_seconds,durationInSecond);
        return new Preference.Builder(TYPE_PREVIEW_GIF_DURATION,c.getString(R.string.video_preview_gif_duration))
                .setShowsValue(true).setSummary(duration).build();
    }

    private Preference createClipboardPreference(Context c) {
        boolean monitorClipboard = AppPreferences.isSmartCopyEnabled();
        return new Preference.Builder(TYPE_CLIPBOARD, c.getString(R.string.clipboard_link_detection))
                .setSwitchable(true).setChecked(monitorClipboard).setSummary(c.getString(R.string.clipboard_link_detection_description)).build();
    }

    private Preference createBetaBuildsPreference(Context c) {
        boolean getBetaBuilds = AppPreferences.isBetaBuildsEnabled();
        return new Preference.Builder(TYPE_BETA_BUILDS, c.getString(R.string.get_beta_builds))
                .setSwitchable(true).setChecked(getBetaBuilds).setSummary(c.getString(R.string.get_beta_builds_explanation)).build();
    }

    private Preference createRecommendedNotificationsPreference(Context c) {
        boolean getRecommendedNotifications = AppPreferences.isRecommendedNotificationsEnabled();
        return new Preference.Builder(TYPE_NOTIFICATIONS, c.getString(R.string.get_recommended_notifications))
                .setSwitchable(true).setChecked(getRecommendedNotifications).setSummary(c.getString(R.string.enhances_app_experience)).build();
    }

    private Preference createUninstallPluginPreference(Context c) {
        return new Preference.Builder(TYPE_UNINSTALL_PLUGINS, c.getString(R.string.uninstall_audio_plugin))
                .setSummary(c.getString(R.string.uninstall_audio_des)).build();
    }

    private Preference createResetSettingsPreference(Context c) {
        return new Preference.Builder(TYPE_RESET_SETTINGS, c.getString(R.string.reset_settings))
                .setSummary(c.getString(R.string.reset_settings_des)).build();
    }

    private Preference createResetAppPreference(Context c) {
        return new Preference.Builder(TYPE_RESET_APP, c.getString(R.string.reset_app))
                .setSummary(c.getString(R.string.reset_app_des)).build();
    }


    /**
     * Lists the enabled tags in a fixed order: cover, title, artist, album. A key missing from the
     * stored JSON counts as off. With cover and artist on, the summary is "Cover, Artist". With
     * none on, it falls back to the do-not-apply text.
     */
    private Preference createAutoApplyTagsPreference(Context c) {
        String tagsSelectedText = "";
        JSONObject tagPrefs = AppPreferences.getAutoApplyTags();
        boolean cover = tagPrefs.optBoolean("cover", false)
                , title = tagPrefs.optBoolean("title", false)
                , artist = tagPrefs.optBoolean("artist", false)
                , album = tagPrefs.optBoolean("album", false);
        if (cover)
            tagsSelectedText = joinNonEmpty(tagsSelectedText, c.getString(R.string.cover), ", ");
        if (title)
            tagsSelectedText = joinNonEmpty(tagsSelectedText, c.getString(R.string.title), ", ");
        if (artist)
            tagsSelectedText = joinNonEmpty(tagsSelectedText, c.getString(R.string.artist), ", ");
        if (album)
            tagsSelectedText = joinNonEmpty(tagsSelectedText, c.getString(R.string.album), ", ");
        if (AppUtils.StringUtils.isBlankOrInvalid(tagsSelectedText))
            tagsSelectedText = c.getString(R.string.do_not_apply);

        return new Preference.Builder(TYPE_AUTO_APPLY_TAGS, c.getString(R.string.auto_apply_tags))
                .setShowsValue(true).setSummary(tagsSelectedText).build();
    }

    private Preference createForceAdNetworksPreference(Context c) {
        // Network names follow the stored order of ids. A null or empty array, or names that join
        // to a blank string, give the "do not force" summary.
        int[] forced = AppPreferences.getForcedAdNetworks();
        String nwText = "";
        if (forced != null)
            for (int nw_id : forced) {
                nwText = joinNonEmpty(nwText, InternalUtils.AdUtils.getNetworkName(nw_id), ", ");
            }

        if (AppUtils.StringUtils.isBlankOrInvalid(nwText))
            nwText = "do not force";

        return new Preference.Builder(TYPE_FORCE_AD_NW, "Force Ad Networks")
                .setShowsValue(true).setSummary(nwText).build();
    }

    private Preference createDownloadLocationPreference(Context c) {
        // The summary is the stored location path as LocalFile renders it, given the two localized
        // storage labels to use.
        LocalFile file = new LocalFile(AppPreferences.getDownloadLocation());
        String loc = file.getDisplayPath(c.getString(R.string.external_storage),
                c.getString(R.string.internal_storage));

        return new Preference.Builder(TYPE_DOWNLOAD_LOCATION, c.getString(R.string.download_location))
                .setShowsValue(true).setSummary(loc).build();
    }

    /**
     * Drops the separator when the running text is still empty. ("", "Cover") gives "Cover", and
     * ("Cover", "Title") gives "Cover, Title". Only t1 is checked, so an empty t2 still appends a
     * trailing separator.
     */
    private String joinNonEmpty(String t1, String t2, String sep) {
        if (TextUtils.isEmpty(t1))
            return t2;
        return t1 + sep + t2;
    }


    /**
     * Group rows such as this one carry an icon and a fixed summary and show no value; their
     * children are reached through getSubItems.
     */
    private Preference createContentPreference(Context c) {
        return new Preference.Builder(TYPE_CONTENT, c.getString(R.string.pref_title_content))
                .setIcon(R.drawable.ic_pref_content).setSummary(c.getString(R.string.pref_sub_title_content)).build();
    }

    private Preference createDownloadsPreference(Context c) {
        return new Preference.Builder(TYPE_DOWNLOADS, c.getString(R.string.pref_title_downloads))
                .setIcon(R.drawable.ic_pref_download).setSummary(c.getString(R.string.pref_sub_title_downloads)).build();
    }

    private Preference createLanguagePreference(Context c) {
        String language = LanguageSettings.getSelectedLanguageName(c);
        return new Preference.Builder(TYPE_LANGUAGE, c.getString(R.string.pref_title_language))
                .setSummary(language).setShowsValue(true).build();
    }

    /**
     * A stored -1 shows the audio label, positive values take the formatted branch, and 0 or any
     * other negative shows "automatic".
     */
    private Preference createPlaybackResolutionPreference(Context c) {
        String playbackResolutionTitle;
        int playbackResolution = AppPreferences.getDefaultPlaybackResolution();
        Preference.Builder builder = new Preference.Builder(TYPE_DEFAULT_RESOLUTION, c.getString(R.string.pref_title_default_playback_resolution));

        if (playbackResolution==-1)
            playbackResolutionTitle = c.getString(R.string.audio);
        else if (playbackResolution > 0)
            playbackResolutionTitle = String.format("", String.valueOf(playbackResolution));
        else
            playbackResolutionTitle = c.getString(R.string.automatic);
        return builder.setSummary(playbackResolutionTitle).setShowsValue(true).build();
    }

    /**
     * Uses the info passed in when there is one, else loads it. The row is hidden when there is no
     * account info, no region, or no selected region. The summary is the selected region's value.
     */
    private Preference createRegionPreference(@Nullable YtAccountInfo info, Context c) {
        if (info == null)
            info = YtAccountStore.getAccountInfo(c);
        if (info == null || info.getRegion() == null || info.getRegion().getSelected() == null)
            return null;

        String region = info.getRegion().getSelected().getValue();
        return new Preference.Builder(TYPE_REGION, c.getString(R.string.pref_title_region))
                .setSummary(region).setShowsValue(true).build();


    }

    /**
     * Hidden when no account info can be found. Otherwise one flag drives the switch state and the
     * on/off summary together, so the two always agree.
     */
    private Preference createRestrictedModePreference(@Nullable YtAccountInfo info, Context c) {
        if (info == null)
            info = YtAccountStore.getAccountInfo(c);
        if (info == null)
            return null;
        boolean on = info.isRestrictedModeOn();
        return new Preference.Builder(TYPE_RESTRICTED_MODE, c.getString(R.string.pref_title_restricted_mode))
                .setSummary(c.getString(on ? R.string.on : R.string.off)).setSwitchable(true).setShowsValue(true).setChecked(on).build();

    }

    private Preference createOtherPreference(Context c) {
        return new Preference.Builder(TYPE_OTHER, c.getString(R.string.pref_title_other))
                .setIcon(R.drawable.ic_pref_other).setSummary(c.getString(R.string.pref_sub_title_other)).build();
    }

    /**
     * This group is part of the tree unconditionally, so it appears both in inflate's list and as
     * a root-level group.
     */
    private Preference createDebugPreference(Context c) {
        return new Preference.Builder(TYPE_DEBUG, "Debug Settings")
                .setIcon(R.drawable.ic_pref_other).setSummary("force ad networks, other debug preferences").build();
    }

    /**
     * Only a title is set; inflate removes this root row, but attachChildren still gives it the
     * six group ids.
     */
    private Preference createSettingsPreference(Context c) {
        return new Preference.Builder(TYPE_SETTINGS, c.getString(R.string.settings)).build();
    }

    private Preference createThemesPreference(Context c) {
        return new Preference.Builder(TYPE_THEMES, c.getString(R.string.pref_title_themes))
                .setIcon(R.drawable.ic_pref_theme).setSummary(c.getString(R.string.pref_sub_title_theme))
                .build();
    }

    private Preference createVideoPlayerPreference(Context c) {
        return new Preference.Builder(TYPE_DEFAULT_VIDEO_PLAYER_SETTINGS, c.getString(R.string.pref_title_video_player))
                .setIcon(R.drawable.ic_pref_video).setSummary(c.getString(R.string.pref_sub_title_video_player)).build();
    }


    /**
     * Finds this preference's node in a freshly built tree and stores its direct child ids. For
     * THEMES that is [26, 27, 28, 29]; category headers are excluded. A leaf, or a type not in the
     * tree, stores null.
     */
    private void attachChildren(@Nullable Preference preference, Context c) {
        if (preference == null)
            return;
        Pair<Boolean, List<Integer>> childHierarchy = findIdPath(preference.getType(), buildHierarchy(c));
        preference.setSelectedIndices(childHierarchy.second);
    }

    /**
     * Pre-order search that stops at the first matching id node and returns true with its child
     * ids. A category node, or no match anywhere, gives (false, null).
     */
    @NonNull
    private Pair<Boolean, List<Integer>> findIdPath(int id, PreferenceHierarchy pHierarchy) {
        if (pHierarchy.kind != PreferenceHierarchy.Type.KIND_ID)
            return new Pair<>(false, null);
        if (pHierarchy.id == id)
            return new Pair<>(true, collectIds(pHierarchy.children));
        if (pHierarchy.children != null && pHierarchy.children.length > 0) {
            for (PreferenceHierarchy child : pHierarchy.children) {
                Pair<Boolean, List<Integer>> r = findIdPath(id, child);
                if (r.first)
                    return r;
            }
        }
        return new Pair<>(false, null);
    }


    /**
     * Gives null when there are no children. Category children are skipped, so only id children
     * appear, in tree order.
     */
    private List<Integer> collectIds(PreferenceHierarchy[] children) {
        if (children == null || children.length == 0)
            return null;
        List<Integer> ids = new ArrayList<>();
        for (PreferenceHierarchy child : children)
            if (child.kind == PreferenceHierarchy.Type.KIND_ID) {
                ids.add(child.id);
            }
        return ids;
    }

    /**
     * Tests whether id is the preference's own node or anywhere below it. The preference's type is
     * expected to be in the tree, since the node found is passed on directly.
     */
    public boolean containsId(Context context, Preference preference, int id) {
        PreferenceHierarchy pHierarchy = buildHierarchy(context);
        pHierarchy = findHierarchy(pHierarchy, preference.getType());
        return containsIdRecursive(pHierarchy, id);
    }

    /**
     * Category nodes never match and are not descended into.
     */
    private boolean containsIdRecursive(PreferenceHierarchy preferenceHierarchy, int id) {
        if (preferenceHierarchy.kind == PreferenceHierarchy.Type.KIND_ID) {
            if (preferenceHierarchy.id == id)
                return true;
            if (preferenceHierarchy.children != null && preferenceHierarchy.children.length > 0) {
                for (PreferenceHierarchy child : preferenceHierarchy.children) {
                    if (containsIdRecursive(child, id))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Built from a layout resource instead of a title string, with no summary or value.
     */
    private Preference createPresetColorsPreference(Context c) {
        return new Preference.Builder(TYPE_PRESET_COLORS, R.layout.layout_preset_colors).build();
    }

    /**
     * Pre-order search returning the first id node with the given id, or null. Because ids are
     * unique, the first match is the only match.
     */
    private PreferenceHierarchy findHierarchy(PreferenceHierarchy pHierarchy, int id) {
        if (pHierarchy.kind == PreferenceHierarchy.Type.KIND_ID) {
            if (pHierarchy.id == id)
                return pHierarchy;
            if (pHierarchy.children != null && pHierarchy.children.length > 0) {
                for (PreferenceHierarchy child : pHierarchy.children) {
                    PreferenceHierarchy r = findHierarchy(child, id);
                    if (r != null)
                        return r;
                }
            }
        }
        return null;
    }


    /**
     * A tree node of one of two kinds. An id node uses id and may have children. A category node
     * uses textId and never has children. kind tells the traversals which fields apply.
     */
    public static class PreferenceHierarchy {
        int id, textId, kind;

        PreferenceHierarchy[] children;

        /**
         * Null children are dropped, so a subtree chosen by a condition can simply pass null. When
         * no children are given, the empty or null array is stored as-is, and every traversal
         * checks for both.
         */
        public PreferenceHierarchy(int id, PreferenceHierarchy... children) {
            this.id = id;
            if (children != null && children.length > 0) {
                List<PreferenceHierarchy> pHierarchyList = new ArrayList<>();
                for (PreferenceHierarchy pHierarchy : children) {
                    if (pHierarchy != null)
                        pHierarchyList.add(pHierarchy);
                }
                this.children = pHierarchyList.toArray(new PreferenceHierarchy[pHierarchyList.size()]);
            } else
                this.children = children;


            this.kind = Type.KIND_ID;
        }

        /**
         * Builds a header node; children stays null, so no traversal descends into it.
         */
        public PreferenceHierarchy(int textId, boolean categ) {
            this.textId = textId;
            this.kind = Type.KIND_CATEGORY;
        }

        /**
         * Source-only annotation used here as a holder for the two kind constants.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Type {
            int KIND_ID = 1, KIND_CATEGORY = 2;
        }
    }


}
