/*
 * Turns app actions into named analytics events: preference toggles, dialogs, browsing, media
 * views, downloads, extractions, plugin and ffmpeg tasks, and the ad request lifecycle. Most
 * public track methods build a Bundle, hand it or their raw arguments to FirebaseTracker, then
 * pass the same Bundle to the private logEvent. logEvent drops null and blank values and forwards
 * the rest to Crashlytics Answers and, when allowed, to Flurry. Media events get an item id and
 * category from findMediaIdentity, which tries fixed URL patterns before the saved sites' media
 * patterns. RemoteConfig decides which sinks and which ad providers and placements are reported;
 * when no config is loaded, everything is reported.
 */
package com.welrabex.videoderbeta.analytics;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.util.Patterns;

import com.welrabex.videoderbeta.appinit.config.SiteConfig;
import com.welrabex.videoderbeta.appinit.config.remote.AnalyticsConfig;
import com.welrabex.videoderbeta.appinit.config.remote.RemoteConfig;
import com.welrabex.videoderbeta.fragments.browser.sites.store.SavedSites;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailMedia;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailResult;
import com.welrabex.videoderbeta.main.AppPreferences;
import com.welrabex.videoderbeta.plugindownloader.plugin_downloader.PluginError;
import com.welrabex.videoderbeta.taskmanager.download.DownloadTaskRunner;
import com.welrabex.videoderbeta.taskmanager.ffmpeg.CpuArchDetector;
import com.welrabex.videoderbeta.taskmanager.ffmpeg.FfmpegHelper;
import com.welrabex.videoderbeta.taskmanager.model.DownloadTaskUtils;
import com.welrabex.videoderbeta.taskmanager.model.VideoderTask;
import com.welrabex.videoderbeta.taskmanager.model.download.HackedDownload;
import com.welrabex.videoderbeta.taskmanager.model.download.PreferredDownload;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.synovel.task.FfmpegTask;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.norderia.ads.fetch.core.FetchError;
import com.norderia.ads.fetch.core.model.AdInfo;
import com.norderia.ads.fetch.core.model.AdResponse;
import com.norderia.ads.fetch.core.model.ad.BaseAd;
import com.norderia.ads.fetch.core.model.ad.visibility.VisibilityTracker;
import com.norderia.ads.other.InternalUtils;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.common.UrlUtils;
import minelio.norderia.com.internal.libs.regex.NamedMatcher;
import minelio.norderia.com.internal.libs.regex.NamedPattern;
import minelio.norderia.com.internal.model.ExtractionResponse;
import minelio.norderia.com.internal.model.FormatInfo;
import minelio.norderia.com.internal.model.IEResult;
import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.PlaybackError;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import okhttp3.HttpUrl;

/**
 * Holds only static members and is never instantiated; every call builds its own Bundle, so the
 * only state shared between calls is the flurryEnabled flag and whatever RemoteConfig holds.
 */
public class EventTracker {
    /**
     * Flurry receives an event only when this flag is true and isFlurryAllowed also returns true;
     * it starts false, so nothing reaches Flurry until a caller sets it.
     */
    public static boolean flurryEnabled = false;

    /**
     * Pattern shared by the toggle methods below: FirebaseTracker gets the raw boolean through its
     * own dedicated method, while Answers and Flurry get the same choice as an "on"/"off" label
     * through logEvent.
     */
    public static void trackBrowserAdBlock(boolean adBlock) {
        Bundle bundle = new Bundle();

        bundle.putString("label", adBlock ? "on" : "off");
        FirebaseTracker.logBrowserAdBlockToggle(adBlock);

        logEvent("pref_browser_ad_block", bundle);
    }

    public static void trackRestrictedMode(boolean restrictedMode) {
        Bundle bundle = new Bundle();

        bundle.putString("label", restrictedMode ? "on" : "off");
        FirebaseTracker.logRestrictedModeToggle(restrictedMode);

        logEvent("pref_restricted_mode", bundle);
    }

    public static void trackAutoStartPreview(boolean autoStartPreview) {
        Bundle bundle = new Bundle();

        bundle.putString("label", autoStartPreview ? "on" : "off");
        FirebaseTracker.logAutoStartPreviewToggle(autoStartPreview);

        logEvent("pref_auto_start_preview", bundle);
    }

    public static void trackCopyLinkDetection(boolean enabled) {
        Bundle bundle = new Bundle();

        bundle.putString("label", enabled ? "on" : "off");
        FirebaseTracker.logCopyLinkDetectionToggle(enabled);
        logEvent("pref_copy_link_detection", bundle);
    }

    public static void trackReceiveBetaUpdate(boolean receiveBetaUpdate) {
        Bundle bundle = new Bundle();

        bundle.putString("label", receiveBetaUpdate ? "on" : "off");
        FirebaseTracker.logBetaUpdateToggle(receiveBetaUpdate);

        logEvent("pref_receive_beta_update", bundle);
    }

    public static void trackDownloadOverWifi(boolean downloadOverWifi) {
        Bundle bundle = new Bundle();

        bundle.putString("label", downloadOverWifi ? "on" : "off");
        FirebaseTracker.logWifiOnlyDownloadToggle(downloadOverWifi);

        logEvent("pref_download_only_over_wifi", bundle);
    }

    public static void trackFastConversion(boolean fastConversion) {
        Bundle bundle = new Bundle();

        bundle.putString("label", fastConversion ? "on" : "off");
        FirebaseTracker.logFastConversionToggle(fastConversion);

        logEvent("pref_fast_conversion", bundle);
    }

    /**
     * Unlike the other toggles, true is reported as "bytes_per_sec" and false as "bits_per_sec"
     * rather than on/off.
     */
    public static void trackDownloadSpeedFormat(boolean downloadSpeedFormatByte) {
        Bundle bundle = new Bundle();

        bundle.putString("label", downloadSpeedFormatByte ? "bytes_per_sec" : "bits_per_sec");
        FirebaseTracker.logSpeedFormatToggle(downloadSpeedFormatByte);

        logEvent("pref_download_speed_format", bundle);
    }

    public static void trackReceivePushNotification(boolean enabled) {
        Bundle bundle = new Bundle();

        bundle.putString("label", enabled ? "on" : "off");
        FirebaseTracker.logPushNotificationToggle(enabled);

        logEvent("pref_receive_push_notification", bundle);
    }

    /**
     * The event is skipped only when both values are blank or invalid; with just one present, the
     * event is still sent carrying only that key.
     */
    public static void trackDeepLinkOpen(String appPackage, String url) {
        if (AppUtils.StringUtils.isBlankOrInvalid(appPackage) && AppUtils.StringUtils.isBlankOrInvalid(url))
            return;

        Bundle bundle = new Bundle();

        if (!AppUtils.StringUtils.isBlankOrInvalid(appPackage))
            bundle.putString("package_id", appPackage);

        if (!AppUtils.StringUtils.isBlankOrInvalid(url))
            bundle.putString("deep_link", url);

        // Both sinks get the identical Bundle, so any key left out above is missing from both.
        FirebaseTracker.sendEvent("deep_link_open_third_party_app", bundle);
        logEvent("deep_link_open_third_party_app", bundle);
    }

    public static void trackGifDuration(boolean longDuration) {
        Bundle bundle = new Bundle();

        bundle.putString("label", longDuration ? "long" : "short");
        FirebaseTracker.logGifDurationToggle(longDuration);

        logEvent("pref_gif_duration", bundle);
    }

    public static void trackNightMode(boolean nightMode) {
        Bundle bundle = new Bundle();

        bundle.putString("label", nightMode ? "on" : "off");
        FirebaseTracker.logNightModeToggle(nightMode);

        logEvent("pref_night_mode", bundle);
    }

    /**
     * The string is passed through unchanged as the label; a null or blank value still reaches
     * FirebaseTracker but is dropped from the Answers and Flurry attributes by logEvent.
     */
    public static void trackAutoResumeDownloads(String downloadOverNetwork) {
        Bundle bundle = new Bundle();

        bundle.putString("label", downloadOverNetwork);
        FirebaseTracker.logAutoResumeDownloads(downloadOverNetwork);

        logEvent("pref_auto_resume_downloads", bundle);
    }

    public static void trackAutoPlayPreviewGif(String autoPlayPreviewGif) {
        Bundle bundle = new Bundle();

        bundle.putString("label", autoPlayPreviewGif);
        FirebaseTracker.logAutoPlayPreviewGif(autoPlayPreviewGif);

        logEvent("pref_auto_play_preview_gif", bundle);
    }

    public static void trackClipboardDetectorPopup(String clipboardDetectorPopup) {
        Bundle bundle = new Bundle();

        bundle.putString("label", clipboardDetectorPopup);
        FirebaseTracker.logClipboardDetectorPopup(clipboardDetectorPopup);

        logEvent("clipboard_detector_popup", bundle);
    }

    /**
     * result is compared with equals, so it must be non-null; for "negative" only the label is
     * sent, otherwise the content type (apk or download link) and the destination are added as
     * well.
     */
    public static void trackShareDialog(@ShareDialogAction String result, boolean apk, String source) {
        Bundle bundle = new Bundle();

        if (!result.equals("negative")) {
            bundle.putString("content_type", apk ? "apk" : "download_link");
            bundle.putString("destination", source);
        }

        bundle.putString("label", result);
        FirebaseTracker.logShareDialog(result, apk, source);

        logEvent("share_dialog", bundle);
    }

    public static void trackFbLikeDialog(@FBDialogAction String action) {
        Bundle bundle = new Bundle();

        bundle.putString("label", action);
        FirebaseTracker.logFbLikeDialog(action);

        logEvent("fb_like_dialog", bundle);
    }

    public static void trackFbPostDialog(@FBDialogAction String action) {
        Bundle bundle = new Bundle();

        bundle.putString("label", action);
        FirebaseTracker.logFbPostDialog(action);

        logEvent("fb_post_dialog", bundle);
    }

    /**
     * Unlike the toggles, FirebaseTracker receives the finished Bundle itself rather than the raw
     * id.
     */
    public static void trackSiteClicked(String id) {
        Bundle bundle = new Bundle();

        bundle.putString("label", id);
        FirebaseTracker.logSiteClicked(bundle);

        logEvent("site_clicked", bundle);
    }

    /**
     * A null result sends nothing; otherwise title, id and category stay null whenever the media
     * chain or the URL match is missing, and those nulls are later dropped by logEvent.
     */
    public static void trackMediaDetailView(MediaDetailResult result) {
        if (result == null) return;

        Bundle bundle = new Bundle();

        // mode 2 is the mini detail view
        String medium =
                result.getMode() == 2 ? "mini" : "expanded";

        // Filled only when both the detail media and its inner Media exist; otherwise item_name,
        // item_id and item_category remain null.
        String title = null;
        Pair<String, String> mediaIdentity = null;

        MediaDetailMedia mediaDetailMedia = result.getMedia();
        if (mediaDetailMedia != null) {
            Media media = mediaDetailMedia.getMedia();
            if (media != null) {
                title = media.getTitle();
                mediaIdentity = findMediaIdentity(media);
            }
        }

        String id = null;
        String category = null;
        if (mediaIdentity != null) {
            id = mediaIdentity.first;
            category = mediaIdentity.second;
        }

        // The source id is reported as "origin" without any check, so it may be null.
        String origin = result.getSourceId();

        bundle.putString("item_name", title);
        bundle.putString("item_id", id);
        bundle.putString("item_category", category);
        bundle.putString("origin", origin);
        bundle.putString("medium", medium);

        FirebaseTracker.sendEvent("view_media_detail", bundle);
        logEvent("view_media_detail", bundle);
    }

    /**
     * Returns the media id and the id of the site it belongs to, or null when the
     * web page url matches no known media pattern.
     */
    private static Pair<String, String> findMediaIdentity(Media media) {
        // Null media or a blank page URL yields null at once, before any pattern is compiled.
        if (media == null)
            return null;

        String webpageLink = media.getWebPageUrl();
        if (AppUtils.StringUtils.isBlankOrInvalid(webpageLink))
            return null;

        if (!webpageLink.startsWith("http") && !webpageLink.startsWith("www")) {
            Matcher httpurl = Patterns.WEB_URL.matcher(webpageLink);
            if (httpurl.find())
                webpageLink = httpurl.group();
        }

        String mId = null;

        // Matches an optional scheme, "www" and subdomain, then one of two host forms, then an
        // 11-character id of word characters and dashes that no further id character follows. The
        // negative lookahead rejects a match that sits inside an HTML anchor. The id is read from
        // the named group "id".
        NamedMatcher videdermatcher = NamedPattern.compile("(?:https?:\\/\\/)?(?:www)?(?:[0-9A-Z-]+\\.)?(?:media\\.example\\/|mediahost(?:-nocookie)?\\.example\\S*?[^\\w\\s-])(?<id>[\\w-]{11})(?=[^\\w-]|$)(?![?=&+%\\w.-]*(?:['\"][^<>]*>|<\\/a>))[?=&+%\\w.-]*").matcher(webpageLink);
        if (videdermatcher.find())
            mId = videdermatcher.namedGroup("id");

        // A hit here returns at once with the fixed category string, so the saved-site patterns
        // are never consulted for such links.
        if (mId != null)
            return new Pair<>(mId, "Youtube");

        // Covers watch URLs that carry both a video and a list parameter in either order:
        // "videoid" is filled when v= comes first and "videoid2" when list= comes first, which is
        // why the second group is tried below.
        NamedMatcher mMatcher = NamedPattern.compile("(?:https?)?(?:www\\.|m\\.)?youtube.com/watch\\?.*?(v=(?<videoid>[\\w-]{11}).*?&list=(?<listid>[^&]+)|list=(?<listid2>[^&]+).*?&v=(?<videoid2>[\\w-]{11}))").matcher(webpageLink);
        if (mMatcher.find()) {
            mId = mMatcher.namedGroup( "videoid");

            // namedGroup yields nothing useful for the branch that did not match, so a blank first
            // result falls through to the list-first group.
            if (AppUtils.StringUtils.isBlankOrInvalid(mId))
                mId = mMatcher.namedGroup( "videoid2");

            if (!AppUtils.StringUtils.isBlankOrInvalid(mId))
                return new Pair<>(mId, "Youtube");
        }

        // fall back to the media patterns of the saved sites
        for (SiteConfig site: SavedSites.getInstance().getAllSitesCopy()) {
            // The URL is parsed again for every site; HttpUrl.parse returns null for strings
            // without an http or https scheme, so such links, for example ones starting with
            // "www", skip every site and end in null.
            HttpUrl url = HttpUrl.parse(webpageLink);
            if (url != null && UrlUtils.matchesPattern(site.getHostPattern(), url.host())) {

                // Links on this accounts host are excluded even when a site's host pattern would
                // accept them.
                if (url.host().startsWith("accounts.youtube.com")) continue;

                String[] individual_patterns = site.getMediaPatterns();
                if (individual_patterns != null)
                    for (int j = 0; j < individual_patterns.length; j++) {
                        // Media patterns are tried in array order; the first pattern that finds a
                        // match ends the search, unless its id is rejected below.
                        mMatcher = NamedPattern.compile(individual_patterns[j]).matcher(webpageLink);
                        if (mMatcher.find()) {
                            mId = null;
                            // A site pattern may lack an "id" group, in which case namedGroup can
                            // throw; the exception is swallowed and the id becomes "INVALID", so
                            // the site id is still reported as the category.
                            try {
                                mId = mMatcher.namedGroup("id");
                            } catch (Exception ignore) {
                            }
                            if (mId == null)
                                mId = "INVALID";

                            // An id containing "verify" is rejected and the next pattern of the
                            // same site is tried instead of returning.
                            if (mId.contains("verify")) continue;

                            return new Pair<>(mId, site.getId());
                        }
                    }
            }
        }

        // Reached when no fixed pattern and no saved-site pattern produced an accepted id.
        return null;
    }

    public static void trackBrowserOpened(@BrowserOpenedFrom String browserOpenedFrom) {
        Bundle bundle = new Bundle();

        bundle.putString("origin", browserOpenedFrom);

        FirebaseTracker.sendEvent("browser_opened", bundle);
        logEvent("browser_opened", bundle);
    }

    public static void trackLanguageChanged(String language_label) {
        Bundle bundle = new Bundle();

        bundle.putString("label", language_label);

        FirebaseTracker.sendEvent("pref_language_changed", bundle);
        logEvent("pref_language_changed", bundle);
    }

    /**
     * The int is sent as a decimal string label, for example 720 becomes "720", rather than as an
     * integer attribute.
     */
    public static void trackDefaultPlaybackRes(int defaultPlaybackResValue) {
        Bundle bundle = new Bundle();

        bundle.putString("label", String.valueOf(defaultPlaybackResValue));

        FirebaseTracker.sendEvent("pref_default_playback_res", bundle);
        logEvent("pref_default_playback_res", bundle);
    }

    /**
     * Any exception from ThemeStore or formatting is printed and logged to Crashlytics, so the
     * caller never sees it and no event is sent.
     */
    public static void trackThemeChanged(@NonNull Context context) {
        try {
            Bundle bundle = new Bundle();

            int primaryColor = ThemeStore.primaryColor(context);
            int accentColor = ThemeStore.accentColor(context);

            // Masking with 0xFFFFFF drops the alpha byte before formatting six upper-case hex
            // digits; for example primary 0xFF3F51B5 and accent 0xFFFF4081 give "#3F51B5 -
            // #FF4081".
            String label =
                    String.format("#%06X", (0xFFFFFF & primaryColor)) +
                            " - " +
                            String.format("#%06X", (0xFFFFFF & accentColor));

            bundle.putString("label", label);

            FirebaseTracker.sendEvent("theme_changed", bundle);
            logEvent("theme_changed", bundle);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * The label is lower-cased before sending, so region_label must be non-null.
     */
    public static void trackRegionChanged(String region_label) {
        Bundle bundle = new Bundle();

        bundle.putString("label", region_label.toLowerCase());

        FirebaseTracker.sendEvent("pref_region_changed", bundle);
        logEvent("pref_region_changed", bundle);
    }

    public static void trackDrawerAction(@DrawerAction String action) {
        Bundle bundle = new Bundle();
        bundle.putString("label", action);

        FirebaseTracker.logDrawerEvent(action);
        logEvent("drawer_action", bundle);
    }

    public static void trackAboutScreenAction(@AboutPageAction String action) {
        Bundle bundle = new Bundle();
        bundle.putString("label", action);

        FirebaseTracker.logAboutScreenEvent(action);
        logEvent("about_screen_action", bundle);
    }

    /**
     * FirebaseTracker gets the three raw arguments, while logEvent gets them as item_id, item_name
     * and label; null ids or names are dropped only on the logEvent side.
     */
    public static void trackPushNotification(@PushNotificationAction String action, String itemId, String itemName) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", itemId);
        bundle.putString("item_name", itemName);
        bundle.putString("label", action);

        FirebaseTracker.logPushNotificationEvent(action, itemId, itemName);
        logEvent("push_notification", bundle);
    }

    /**
     * The term and content type become the search_term and content_type parameters shared by both
     * sinks.
     */
    public static void trackSearch(@NonNull String term, @NonNull @SearchContentType String contentType) {
        Bundle bundle = new Bundle();
        bundle.putString("search_term", term);
        bundle.putString("content_type", contentType);

        FirebaseTracker.sendEvent("search", bundle);
        logEvent("search", bundle);
    }

    /**
     * A null or empty task array sends nothing; otherwise one download_start event is sent per
     * task, each tagged with the same source.
     */
    public static void trackDownloadStart(@DownloadSource String downloadSource, VideoderTask... task) {
        if (task == null || task.length <= 0)
            return;

        for (VideoderTask videoderTask: task) {
            Bundle bundle = buildDownloadBundle(videoderTask, downloadSource);

            FirebaseTracker.sendEvent("download_start", bundle);
            logEvent("download_start", bundle);
        }
    }

    /**
     * Combines type, format and media identity into one Bundle shared by the start, complete and
     * error events. Without media, general downloads still get the file name as title and
     * "general" as category. A matched media identity replaces the category, for example "general"
     * would be overwritten.
     */
    @NonNull
    private static Bundle buildDownloadBundle(VideoderTask task, @Nullable @DownloadSource String downloadSource) {
        String downloadType = getDownloadType(task);
        String downloadFormat = getDownloadFormat(task);

        Media media = DownloadTaskUtils.getMedia(task);

        String title = null;
        String id = null;
        String category = null;
        Pair<String, String> mediaIdentity = null;

        if (media != null) {
            title = media.getTitle();
            mediaIdentity = findMediaIdentity(media);
        } else if (task.getType() == VideoderTask.TaskType.GENERAL_DOWNLOAD) {
            title = task.getGeneralDownload().getFileName();
            category = "general";
        }

        if (mediaIdentity != null) {
            id = mediaIdentity.first;
            category = mediaIdentity.second;
        }

        Bundle bundle = new Bundle();
        // origin is added only for a non-blank source; the complete and error trackers pass null,
        // so their bundles never carry it.
        if (!AppUtils.StringUtils.isBlankOrInvalid(downloadSource))
            bundle.putString("origin", downloadSource);

        bundle.putString("item_name", title);
        bundle.putString("item_id", id);
        bundle.putString("item_category", category);
        bundle.putString("download_format", downloadFormat);
        bundle.putString("download_type", downloadType);
        return bundle;
    }

    /**
     * Unlisted task types fall out of the switch and return null, which logEvent then drops from
     * the attributes.
     */
    private static String getDownloadType(@NonNull VideoderTask task) {
        switch (task.getType()) {
            case GENERAL_DOWNLOAD:
                return "general";
            case HLS_TASK:
                return "hls";
            case HACKED_DOWNLOAD_MUX:
                return "mux";
            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                return "convert_to_audio";
            case SIMPLE_HACKED_DOWNLOAD:
                return "simple_hacked";
            case PREFERRED_HACKED_DOWNLOAD:
                return "preferred";
        }

        return null;
    }

    /**
     * Each download type is resolved to the HackedDownload that carries its format, except general
     * downloads, which use the file extension, and preferred downloads, which use the
     * preferred-type table. Types not listed give "unknown".
     */
    private static String getDownloadFormat(@NonNull VideoderTask task) {
        switch (task.getType()) {
            case GENERAL_DOWNLOAD:
                return VideoderUtils.getFileExtension(
                        task.getGeneralDownload().getFileName());
            case HLS_TASK:
                return getHackedFormatLabel(task.getHlsTask().getDownload());
            case HACKED_DOWNLOAD_MUX:
                return getHackedFormatLabel(task.getMuxingTask().getVideoToMux());
            case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                return getHackedFormatLabel(task.getConversionTask().getDownloadToConvert());
            case SIMPLE_HACKED_DOWNLOAD:
                return getHackedFormatLabel(task.getSimpleHackedDownload());
            case PREFERRED_HACKED_DOWNLOAD:
                return getPreferredFormatLabel(task.getPreferredDownload());
        }

        return "unknown";
    }

    /**
     * The resolution is the video height for video; for non-video it is the quality parsed as an
     * integer only when it is all digits, else 0. Traces: a video with height 720 gives "720p";
     * audio with quality "128" gives "128p"; audio with quality "HQ" falls to its lower-cased
     * audio quality label; otherwise the lower-cased format label; otherwise "unknown".
     * hackedDownload itself must be non-null.
     */
    private static String getHackedFormatLabel(HackedDownload hackedDownload) {
        FormatInfo formatInfo = hackedDownload.getFormatInfo();
        if (formatInfo != null) {
            int res = formatInfo.isVideo() ? formatInfo.getHeight()
                    : formatInfo.hasQuality() && formatInfo.getQuality().matches("\\d+") ? Integer.parseInt(formatInfo.getQuality()) : 0;

            // Zero or negative values, such as a missing height or a non-numeric quality, skip the
            // "p" label and try the text labels below.
            if (res > 0)
                return String.format("%sp", String.valueOf(res));

            if (!formatInfo.isVideo() && formatInfo.hasAudioQuality())
                return formatInfo.getAudioQualityLabel().toLowerCase();

            if (!AppUtils.StringUtils.isBlankOrInvalid(formatInfo.getFormatLabel()))
                return formatInfo.getFormatLabel().toLowerCase();
        }

        return "unknown";
    }

    /**
     * Collapses every container variant of one resolution or audio type to a single label, for
     * example _720p_WEBM and _720p_3GP both give "720p" and m4a_HQ gives "m4a"; preferred types
     * not listed return "unknown".
     */
    private static String getPreferredFormatLabel(PreferredDownload preferredDownload) {
        switch (preferredDownload.getPreferredType()) {
            case _8K:
            case _8K_flv:
            case _8K_WEBM:
            case _8K_MP4:
            case _8K_3GP:
                return "8k";
            case _4K:
            case _4K_flv:
            case _4K_MP4:
            case _4K_WEBM:
            case _4K_3GP:
                return "4k";
            case _2K:
            case _2K_flv:
            case _2K_MP4:
            case _2K_WEBM:
            case _2K_3GP:
                return "2k";
            case _1080p:
            case _1080p_flv:
            case _1080p_MP4:
            case _1080p_WEBM:
            case _1080p_3GP:
                return "1080p";
            case _720p:
            case _720p_flv:
            case _720p_MP4:
            case _720p_WEBM:
            case _720p_3GP:
                return "720p";
            case _480p:
            case _480p_flv:
            case _480p_MP4:
            case _480p_WEBM:
            case _480p_3GP:
                return "480p";
            case _360p:
            case _360p_flv:
            case _360p_MP4:
            case _360p_WEBM:
            case _360p_3GP:
                return "360p";
            case _240p:
            case _240p_flv:
            case _240p_MP4:
            case _240p_WEBM:
            case _240p_3GP:
                return "240p";
            case _144p:
            case _144p_flv:
            case _144p_MP4:
            case _144p_WEBM:
            case _144p_3GP:
                return "144p";
            case m4a:
            case m4a_HQ:
            case m4a_LQ:
                return "m4a";
            case mp3:
            case mp3_HQ:
            case mp3_LQ:
                return "mp3";
        }

        return "unknown";
    }

    /**
     * Nothing is sent when the runner holds no task; the Bundle is built with a null source, so it
     * has no origin.
     */
    public static void trackDownloadComplete(DownloadTaskRunner taskRunner) {
        VideoderTask task = taskRunner.getTask();
        if (task != null) {
            Bundle bundle = buildDownloadBundle(task, null);

            FirebaseTracker.sendEvent("download_complete", bundle);
            logEvent("download_complete", bundle);
        }
    }

    /**
     * Builds the same download Bundle as the other download events and adds the name of the last
     * error recorded for the task's type. Types not in the switch leave the error null, and
     * logEvent then drops it.
     */
    public static void trackDownloadError(DownloadTaskRunner taskRunner) {
        VideoderTask task = taskRunner.getTask();
        if (task != null) {
            String error_label = null;
            Bundle bundle = buildDownloadBundle(task, null);

            switch (task.getType()) {
                case GENERAL_DOWNLOAD:
                    error_label = task.getGeneralDownload().getLastGeneralDownloadError().name();
                    break;
                case HLS_TASK:
                    error_label = task.getHlsTask().getLastError().name();
                    break;
                case HACKED_DOWNLOAD_MUX:
                    error_label = task.getMuxingTask().getLastMuxingError().name();
                    break;
                case HACKED_DOWNLOAD_CONVERT_TO_AUDIO:
                    error_label = task.getConversionTask().getLastConversionError().name();
                    break;
                case SIMPLE_HACKED_DOWNLOAD:
                    error_label = task.getSimpleHackedDownload().getLastSimpleHackedError().name();
                    break;
                case PREFERRED_HACKED_DOWNLOAD:
                    error_label = task.getPreferredDownload().getLastPreferredError().name();
                    break;
            }

            bundle.putString("error", error_label);

            FirebaseTracker.sendEvent("download_error", bundle);
            logEvent("download_error", bundle);
        }
    }

    /**
     * The plugin events share buildPluginBundle, and FirebaseTracker.logUpdateEvent also receives
     * the plugin type next to the event name and Bundle.
     */
    public static void trackPluginDownloadStart(String type, String item_name, String origin) {
        Bundle bundle = buildPluginBundle(type, item_name, origin);

        String event_name = "plugin_download_start";
        FirebaseTracker.logUpdateEvent(event_name, bundle, type);
        logEvent(event_name, bundle);
    }

    public static void trackPluginDownloadComplete(String type, String item_name, String origin) {
        Bundle bundle = buildPluginBundle(type, item_name, origin);

        String event_name = "plugin_download_complete";
        FirebaseTracker.logUpdateEvent(event_name, bundle, type);
        logEvent(event_name, bundle);
    }

    /**
     * The error's enum name is lower-cased before sending, so error must be non-null.
     */
    public static void trackPluginDownloadError(String type, String item_name, String origin, PluginError error) {
        Bundle bundle = buildPluginBundle(type, item_name, origin);
        bundle.putString("error", error.name().toLowerCase());

        String event_name = "plugin_download_error";
        FirebaseTracker.logUpdateEvent(event_name, bundle, type);
        logEvent(event_name, bundle);
    }

    /**
     * A null response sends nothing. Success reads the media from the response's own result, so
     * media and origin are used only on the failure path.
     */
    public static void trackExtraction(@Nullable Media media, String origin, ExtractionResponse response) {
        if (response != null) {
            if (response.isSuccess())
                trackExtractionComplete(response);
            else
                trackExtractionFailed(media, origin, response.getError());
        }
    }

    /**
     * Nothing is sent when there is no result or its format list is null or empty, so a successful
     * response without formats is never counted.
     */
    private static void trackExtractionComplete(ExtractionResponse response) {
        IEResult result = response == null ? null : response.getResult();

        if (result == null || VideoderUtils.isNullOrEmpty(result.getFormats()))
            return;

        // Counts are sent as strings; for example 12 formats and no subtitles give
        // extraction_count "12" and subtitle_count "0", since "0" stays the default whenever the
        // subtitle list is null or empty.
        String extraction_count = String.valueOf(result.getFormats().size());
        String subtitle_count = "0";

        if (!VideoderUtils.isNullOrEmpty(result.getSubtitles())) {
            subtitle_count = String.valueOf(result.getSubtitles().size());
        }

        String title = null;
        String id = null;
        String category = null;
        String webpage_url = null;
        // Title, page URL and identity all come from the result's media; with no media, only the
        // two counts are sent.
        Media media = result.getMedia();
        if (media != null) {
            title = media.getTitle();
            webpage_url = media.getWebPageUrl();

            Pair<String, String> mediaIdentity = findMediaIdentity(media);
            if (mediaIdentity != null) {
                id = mediaIdentity.first;
                category = mediaIdentity.second;
            }
        }

        // Each attribute is added only when non-blank, so a missing title, id, category or URL
        // leaves its key out for both sinks.
        Bundle bundle = new Bundle();
        if (!AppUtils.StringUtils.isBlankOrInvalid(title))
            bundle.putString("item_name", title);

        if (!AppUtils.StringUtils.isBlankOrInvalid(id))
            bundle.putString("item_id", id);

        if (!AppUtils.StringUtils.isBlankOrInvalid(category))
            bundle.putString("item_category", category);

        if (!AppUtils.StringUtils.isBlankOrInvalid(id))
            bundle.putString("item_id", id);

        if (!AppUtils.StringUtils.isBlankOrInvalid(webpage_url))
            bundle.putString("item_url", webpage_url);

        if (!AppUtils.StringUtils.isBlankOrInvalid(extraction_count))
            bundle.putString("extraction_count", extraction_count);

        if (!AppUtils.StringUtils.isBlankOrInvalid(subtitle_count))
            bundle.putString("subtitle_count", subtitle_count);

        FirebaseTracker.sendEvent("extraction_complete", bundle);
        logEvent("extraction_complete", bundle);
    }

    private static void trackExtractionFailed(@Nullable Media media ,String origin, PlaybackError error) {
        // A null error sends nothing.
        if (error == null) return;

        switch (error.getCode()) {
            // alternative provider results are not reported as failures
            case 11:
                return;
        }

        // Label and custom message come from the code table in getExtractionError.
        Pair<String, String> errors = getExtractionError(error);
        String error_label = errors.first;
        String error_message = errors.second;

        String title = null;
        String id = null;
        String category = null;
        // The caller's origin is only a fallback URL: once media is present, its page URL replaces
        // origin even when that URL is blank, and then item_url is left out entirely.
        String webpage_url = origin;
        if (media != null) {
            title = media.getTitle();
            webpage_url = media.getWebPageUrl();

            Pair<String, String> mediaIdentity = findMediaIdentity(media);
            if (mediaIdentity != null) {
                id = mediaIdentity.first;
                category = mediaIdentity.second;
            }
        }

        Bundle bundle = new Bundle();
        if (!AppUtils.StringUtils.isBlankOrInvalid(title))
            bundle.putString("item_name", title);

        if (!AppUtils.StringUtils.isBlankOrInvalid(id))
            bundle.putString("item_id", id);

        if (!AppUtils.StringUtils.isBlankOrInvalid(category))
            bundle.putString("item_category", category);

        if (!AppUtils.StringUtils.isBlankOrInvalid(id))
            bundle.putString("item_id", id);

        if (!AppUtils.StringUtils.isBlankOrInvalid(webpage_url))
            bundle.putString("item_url", webpage_url);

        // The label is never blank, because getExtractionError falls back to "unknown", whereas
        // the custom message is often null and is then omitted.
        if (!AppUtils.StringUtils.isBlankOrInvalid(error_label))
            bundle.putString("error", error_label);

        if (!AppUtils.StringUtils.isBlankOrInvalid(error_message))
            bundle.putString("custom_error_message", error_message);

        FirebaseTracker.sendEvent("extraction_failed", bundle);
        logEvent("extraction_failed", bundle);
    }

    /**
     * Maps each known error code to a fixed label, with "unknown" for any code outside 1 to 15;
     * the second value is the error's custom message as-is, which may be null.
     */
    private static Pair<String, String> getExtractionError(PlaybackError playbackError) {
        String error_label = "unknown";
        String error_message = null;

        if (playbackError != null) {
            error_message = playbackError.getCustomMessage();

            switch (playbackError.getCode()) {
                case 1:
                    error_label = "no_internet";
                    break;
                case 2:
                    error_label = "unsupported_url";
                    break;
                case 3:
                    error_label = "sign_in_age_restricted_video";
                    break;
                case 4:
                    error_label = "age_restricted_video";
                    break;
                case 5:
                    error_label = "paid_content";
                    break;
                case 6:
                    error_label = "country_ban";
                    break;
                case 7:
                    error_label = "unsupported_stream_protocol";
                    break;
                case 8:
                    error_label = "extraction_failed";
                    break;
                case 9:
                    error_label = "unknown_error";
                    break;
                case 10:
                    error_label = "media_unavailable";
                    break;
                case 11:
                    error_label = "alt_provider";
                    break;
                case 12:
                    error_label = "custom_page_error";
                    break;
                case 13:
                    error_label = "suspicious_ip";
                    break;
                case 14:
                    error_label = "login_required";
                    break;
                case 15:
                    error_label = "unavailable_or_removed_content";
                    break;
            }
        }

        return new Pair<>(error_label, error_message);
    }

    /**
     * The type is switched on as a String, so it must be non-null; "ffmpeg" gives category
     * "audio_plugin", "update" gives "app_update", and any other type leaves the category null.
     */
    private static Bundle buildPluginBundle(String pluginType, String item_name, String origin) {
        String category = null;

        switch (pluginType) {
            case "ffmpeg":
                category = "audio_plugin";
                break;
            case "update":
                category = "app_update";
                break;
        }

        Bundle bundle = new Bundle();
        bundle.putString("item_name", item_name);
        bundle.putString("item_category", category);
        bundle.putString("origin", origin);

        // A failure to detect the CPU architecture is logged to Crashlytics and the Bundle is
        // returned without cpu_arch, so the caller still sends the event.
        try {
            bundle.putString("cpu_arch", CpuArchDetector.detectArch().name().toLowerCase());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return bundle;
    }

    /**
     * The task name is reported as the category, and the ffmpeg path as the item name; the path is
     * added only when AppPreferences has a context, otherwise item_name is absent.
     */
    private static Bundle buildFfmpegBundle(FfmpegTask ffmpegTask) {
        String label = ffmpegTask.getTaskName();

        Bundle bundle = new Bundle();
        bundle.putString("item_category", label);

        if (AppPreferences.getContext() != null)
            bundle.putString("item_name", FfmpegHelper.getFfmpegPath(AppPreferences.getContext()));

        return bundle;
    }

    /**
     * The three ffmpeg trackers ignore a null task and differ only in event name and, for errors,
     * the extra error message.
     */
    public static void trackFfmpegStart(FfmpegTask ffmpegTask) {
        if (ffmpegTask != null) {
            Bundle bundle = buildFfmpegBundle(ffmpegTask);

            FirebaseTracker.sendEvent("ffmpeg_task_start", bundle);
            logEvent("ffmpeg_task_start", bundle);
        }
    }

    public static void trackFfmpegComplete(FfmpegTask ffmpegTask) {
        if (ffmpegTask != null) {
            Bundle bundle = buildFfmpegBundle(ffmpegTask);

            FirebaseTracker.sendEvent("ffmpeg_task_complete", bundle);
            logEvent("ffmpeg_task_complete", bundle);
        }
    }

    public static void trackFfmpegError(FfmpegTask ffmpegTask, String errorMessage) {
        if (ffmpegTask != null) {
            Bundle bundle = buildFfmpegBundle(ffmpegTask);
            bundle.putString("error", errorMessage);

            FirebaseTracker.sendEvent("ffmpeg_task_error", bundle);
            logEvent("ffmpeg_task_error", bundle);
        }
    }

    /**
     * Returns the remote Flurry switch when a config with analytics settings is loaded; with no
     * config or no analytics section, it defaults to allowing Flurry.
     */
    private static boolean isFlurryAllowed() {
        RemoteConfig remoteConfig = RemoteConfig.getInstance();

        if (remoteConfig != null) {
            AnalyticsConfig analyticsConfig = remoteConfig.getAnalyticsConfig();
            if (analyticsConfig != null)
                return analyticsConfig.isFlurryEnabled();
        }

        return true;
    }

    /**
     * Same defaulting as isFlurryAllowed: Answers is allowed unless a loaded analytics config
     * turns it off.
     */
    private static boolean isAnswersAllowed() {
        RemoteConfig remoteConfig = RemoteConfig.getInstance();

        if (remoteConfig != null) {
            AnalyticsConfig analyticsConfig = remoteConfig.getAnalyticsConfig();
            if (analyticsConfig != null)
                return analyticsConfig.isAnswersEnabled();
        }

        return true;
    }

    /**
     * One normalised Bundle entry holding either a string or an int; isString tells which field is
     * filled. getIntValue unboxes intValue, so it may only be called when hasStringValue is false.
     */
    private static class EventParam {
        boolean isString;
        String key;
        String stringValue;
        Integer intValue;

        public EventParam(String key, String value) {
            this.key = key;
            this.stringValue = value;
            this.isString = true;
        }

        public EventParam(String key, int value) {
            this.key = key;
            this.intValue = value;
            this.isString = false;
        }

        public String getStringValue() {
            return stringValue;
        }

        public int getIntValue() {
            return intValue;
        }

        public boolean hasStringValue() {
            return isString;
        }
    }

    /**
     * Sends one event to every enabled sink. It first copies the Bundle into EventParams, keeping
     * only non-blank String values and Integer values under non-blank keys; booleans, longs and
     * other types are silently dropped. Any exception is logged to Crashlytics instead of reaching
     * the caller.
     */
    private static void logEvent(String eventName, Bundle params) {

        try {
            // A blank or invalid event name sends nothing to either sink.
            if (AppUtils.StringUtils.isBlankOrInvalid(eventName))
                return;

            List<EventParam> eventParams = new ArrayList<>();

            if (params != null) {
                Set<String> keys = params.keySet();

                if (!VideoderUtils.isNullOrEmpty(keys))
                    for(String key : keys)
                    {
                        Object value = params.get(key);

                        // Null values and blank keys are skipped, which is how the many
                        // possibly-null putString calls in this class end up absent rather than
                        // sent as null.
                        if (value != null && !AppUtils.StringUtils.isBlankOrInvalid(key)) {

                            if (value instanceof String) {

                                String stringValue = (String) value;

                                if (!AppUtils.StringUtils.isBlankOrInvalid(stringValue))
                                    eventParams.add(new EventParam(key, stringValue));

                            }else if (value instanceof Integer) {

                                int intValue = (int) value;

                                eventParams.add(new EventParam(key, intValue));

                            }

                        }
                    }
            }

            // Answers receives a CustomEvent even when no parameters survived, so the event name
            // alone is still counted.
            if (isAnswersAllowed()) {
                CustomEvent customEvent = new CustomEvent(eventName);

                if (!VideoderUtils.isNullOrEmpty(eventParams))
                    for (EventParam eventParam : eventParams) {
                        if (eventParam.hasStringValue()) {
                            String value = eventParam.getStringValue();

                            if (!AppUtils.StringUtils.isBlankOrInvalid(value)) {
                                // String attributes are cut to their first 100 characters; for
                                // example a 150-character title keeps characters 0 to 99, while
                                // ints are passed unchanged.
                                value = value.length() > 100 ? value.substring(0, 100) : value;
                                customEvent.putCustomAttribute(eventParam.key, value);
                            }
                        } else {
                            int value = eventParam.getIntValue();
                            customEvent.putCustomAttribute(eventParam.key, value);
                        }
                    }

                Answers.getInstance().logCustom(customEvent);
            }

            // Requires both the remote permission and the static flurryEnabled flag; the same
            // 100-character cut applies, but ints are converted to decimal strings because the
            // Flurry map holds only strings.
            if (isFlurryAllowed() && flurryEnabled) {
                Map<String, String> flurry_attributes = new HashMap<>();

                if (!VideoderUtils.isNullOrEmpty(eventParams))
                    for (EventParam eventParam : eventParams) {
                        if (eventParam.hasStringValue()) {
                            String value = eventParam.getStringValue();

                            if (!AppUtils.StringUtils.isBlankOrInvalid(value)) {
                                value = value.length() > 100 ? value.substring(0, 100) : value;
                                flurry_attributes.put(eventParam.key, value);
                            }
                        } else {
                            int value = eventParam.getIntValue();
                            flurry_attributes.put(eventParam.key, String.valueOf(value));
                        }
                    }

                // With no surviving attributes, the plain-name overload is used instead of passing
                // an empty map.
                if (flurry_attributes.size() > 0) {
                    com.flurry.android.FlurryAgent.logEvent(eventName, flurry_attributes);
                } else {
                    com.flurry.android.FlurryAgent.logEvent(eventName);
                }
            }
        } catch (Exception ignore) {
            Crashlytics.logException(ignore);
        }
    }

    // region Ads

    public static void trackProviderAdRequestStarted(AdInfo adInfo) {
        // The provider id is taken from AdInfo's priority; a provider listed as disabled in the
        // remote config suppresses the event before any Bundle is built.
        if (!isProviderEnabled(adInfo.getPriority()))
            return;

        Bundle bundle = new Bundle();
        bundle.putString("provider", getProviderName(adInfo.getPriority()));
        bundle.putString("placement", adInfo.getSourceName());

        FirebaseTracker.sendEvent("provider_ad_request_started", bundle);
        logEvent("provider_ad_request_started", bundle);
    }

    public static void trackProviderAdRequestFailed(AdInfo adInfo, FetchError error) {
        if (!isProviderEnabled(adInfo.getPriority()))
            return;

        Bundle bundle = new Bundle();
        bundle.putString("provider", getProviderName(adInfo.getPriority()));
        bundle.putString("placement", adInfo.getSourceName());
        // The fetch error's message is sent as-is; a null message is dropped by logEvent but still
        // reaches FirebaseTracker.
        bundle.putString("error", error.getMessage());

        FirebaseTracker.sendEvent("provider_ad_request_failed", bundle);
        logEvent("provider_ad_request_failed", bundle);
    }

    /**
     * Same provider check as the other provider events, but the AdInfo is read from the finished
     * ad.
     */
    public static void trackProviderAdRequestCompleted(BaseAd baseAd) {
        AdInfo info = baseAd.getInfo();
        int providerId = info.getPriority();

        if (!isProviderEnabled(providerId))
            return;

        Bundle bundle = new Bundle();
        bundle.putString("provider", getProviderName(providerId));
        bundle.putString("placement", info.getSourceName());

        FirebaseTracker.sendEvent("provider_ad_request_completed", bundle);
        logEvent("provider_ad_request_completed", bundle);
    }

    /**
     * The placement comes from the response's request id, and a placement disabled remotely
     * suppresses the event; the event is also written to InternalUtils.Events with the placement
     * name.
     */
    public static void trackAdRequestStarted(AdResponse response) {
        int placementId = response.getRequestId();
        if (!isPlacementEnabled(placementId))
            return;

        String placement = getPlacementName(placementId);

        Bundle bundle = new Bundle();
        bundle.putString("placement", placement);

        FirebaseTracker.sendEvent("ad_request_started", bundle);
        logEvent("ad_request_started", bundle);

        InternalUtils.Events.log("Request Started",
                new android.support.v4.util.Pair<String, String>("Placement ", placement));
    }

    public static void trackAdRequestFailed(AdResponse response) {
        int placementId = response.getRequestId();
        if (!isPlacementEnabled(placementId))
            return;

        String placement = getPlacementName(placementId);

        Bundle bundle = new Bundle();
        bundle.putString("placement", placement);

        FirebaseTracker.sendEvent("ad_request_failed", bundle);
        logEvent("ad_request_failed", bundle);

        InternalUtils.Events.log("Request Failed",
                new android.support.v4.util.Pair<String, String>("Placement ", placement));
    }

    /**
     * Needs both the provider, from the ad's AdInfo priority, and the placement, from the
     * response's request id, to be enabled. The ad's placement id string is attached as item_name
     * only when non-blank.
     */
    public static void trackAdRequestCompleted(BaseAd baseAd) {
        int providerId = baseAd.getInfo().getPriority();
        int placementId = baseAd.getResponse().getRequestId();

        if (!isProviderEnabled(providerId) || !isPlacementEnabled(placementId))
            return;

        String provider = getProviderName(providerId);
        String placement = getPlacementName(placementId);

        Bundle bundle = new Bundle();
        bundle.putString("provider", provider);
        bundle.putString("placement", placement);

        String title = baseAd.getPlacementId();
        if (!AppUtils.StringUtils.isBlankOrInvalid(title))
            bundle.putString("item_name", title);

        FirebaseTracker.sendEvent("ad_request_completed", bundle);
        logEvent("ad_request_completed", bundle);

        InternalUtils.Events.log("Request Completed",
                new android.support.v4.util.Pair<String, String>("Placement ", placement),
                new android.support.v4.util.Pair<String, String>("Provider ", provider),
                new android.support.v4.util.Pair<String, String>("Placement ", placement),
                new android.support.v4.util.Pair<String, String>("Title ", title));
    }

    /**
     * Unlike the request events, the placement here is the visibility holder's slot id; an ad
     * without a holder sends nothing.
     */
    public static void trackAdImpressionMade(BaseAd baseAd) {
        VisibilityTracker visibilityTracker = baseAd.getHolder();
        if (visibilityTracker == null) return;

        int providerId = baseAd.getInfo().getPriority();
        int placementId = visibilityTracker.getSlotId();

        if (!isProviderEnabled(providerId) || !isPlacementEnabled(placementId))
            return;

        String provider = getProviderName(providerId);
        String placement = getPlacementName(placementId);

        Bundle bundle = new Bundle();
        bundle.putString("provider", provider);
        bundle.putString("placement", placement);

        String title = baseAd.getPlacementId();
        if (!AppUtils.StringUtils.isBlankOrInvalid(title))
            bundle.putString("item_name", title);

        FirebaseTracker.sendEvent("ad_impression_made", bundle);
        logEvent("ad_impression_made", bundle);

        InternalUtils.Events.log("Ad Impression Made",
                new android.support.v4.util.Pair<String, String>("ID ", baseAd.getPlacementId()),
                new android.support.v4.util.Pair<String, String>("Placement ", placement),
                new android.support.v4.util.Pair<String, String>("Provider ", provider),
                new android.support.v4.util.Pair<String, String>("Title ", title));
    }

    /**
     * Mirrors the impression checks and parameters, holder slot id included, but writes nothing to
     * InternalUtils.Events.
     */
    public static void trackAdClickMade(BaseAd baseAd) {
        VisibilityTracker visibilityTracker = baseAd.getHolder();
        if (visibilityTracker == null) return;

        int placementId = visibilityTracker.getSlotId();
        int providerId = baseAd.getInfo().getPriority();

        if (!isProviderEnabled(providerId) || !isPlacementEnabled(placementId))
            return;

        String provider = getProviderName(providerId);
        String placement = getPlacementName(placementId);

        Bundle bundle = new Bundle();
        bundle.putString("provider", provider);
        bundle.putString("placement", placement);

        String title = baseAd.getPlacementId();
        if (!AppUtils.StringUtils.isBlankOrInvalid(title))
            bundle.putString("item_name", title);

        FirebaseTracker.sendEvent("ad_click_made", bundle);
        logEvent("ad_click_made", bundle);
    }

    /**
     * Linear scan of the remotely disabled placement ids; for example with [4, 14] disabled,
     * placement 14 returns false and placement 1 returns true. No config, no analytics section or
     * an empty list means enabled.
     */
    private static boolean isPlacementEnabled(int placementId) {
        RemoteConfig config = RemoteConfig.getInstance();
        if (config != null) {
            AnalyticsConfig analyticsConfig = config.getAnalyticsConfig();
            if (analyticsConfig != null) {
                int[] disabledPlacementIds = analyticsConfig.getDisabledAdPlacements();
                if (disabledPlacementIds != null && disabledPlacementIds.length > 0)
                    for (int disabledId : disabledPlacementIds)
                        if (disabledId == placementId)
                            return false;
            }
        }

        return true;
    }

    /**
     * Same scan and defaults as isPlacementEnabled, applied to the disabled provider ids.
     */
    private static boolean isProviderEnabled(int providerId) {
        RemoteConfig config = RemoteConfig.getInstance();
        if (config != null) {
            AnalyticsConfig analyticsConfig = config.getAnalyticsConfig();
            if (analyticsConfig != null) {
                int[] disabledProviderIds = analyticsConfig.getDisabledAdProviders();
                if (disabledProviderIds != null && disabledProviderIds.length > 0)
                    for (int disabledId : disabledProviderIds)
                        if (disabledId == providerId)
                            return false;
            }
        }

        return true;
    }

    /**
     * Maps provider ids to the fixed names below; ids not listed, for example 4, 8 or 13, fall to
     * "unknown".
     */
    private static String getProviderName(int provider) {
        switch (provider) {
            case 1:
                return "appnext";
            case 2:
                return "mobvista";
            case 3:
                return "startapp";
            case 5:
                return "cloudmobi";
            case 6:
                return "duads";
            case 7:
                return "mobpowertech";
            case 9:
                return "btm";
            case 10:
                return "mopub";
            case 11:
                return "inmobi";
            case 12:
                return "mobfox";
            case 14:
                return "applovin";
            case 15:
                return "avazu";
            case 16:
                return "mobvista_video";
            case 17:
                return "inmobi_video";
            case 18:
                return "appnext_video";
            case 19:
                return "altamob";
            case 20:
                return "mopub_video";
            case 21:
                return "inmobi_banner";
            case 22:
                return "inmobi_banner_leader";
            case 23:
                return "inmobi_banner_mrec";
            case 24:
                return "appnext_banner";
            case 25:
                return "appnext_banner_leader";
            case 26:
                return "appnext_banner_mrec";
            case 27:
                return "mobfox_banner";
            case 28:
                return "mobfox_banner_leader";
            case 29:
                return "mobfox_banner_mrec";
            case 30:
                return "applovin_banner";
            case 31:
                return "applovin_banner_leader";
            case 32:
                return "applovin_banner_mrec";
            case 36:
                return "mopub_banner";
            case 37:
                return "mopub_banner_leader";
            case 38:
                return "mopub_banner_mrec";
            case 39:
                return "startapp_banner";
            case 40:
                return "startapp_banner_leader";
            case 41:
                return "startapp_banner_mrec";
            case 42:
                return "smaato_banner";
            case 43:
                return "smaato_banner_leader";
            case 44:
                return "smaato_banner_mrec";
            case 45:
                return "admob_banner";
            case 46:
                return "admob_banner_leader";
            case 47:
                return "admob_banner_mrec";
            case 48:
                return "admob";
            case 49:
                return "du_banner_regular";
            case 50:
                return "du_banner_large";
            default:
                return "unknown";
        }
    }

    /**
     * Maps placement ids 1 to 15 and 17 to names; any other id, including 16, gives "unknown".
     */
    private static String getPlacementName(int placement) {
        switch (placement) {
            case 1:
                return "home_feed";
            case 2:
                return "subscriptions_feed";
            case 3:
                return "home_other_feed";
            case 4:
                return "browser_home_top";
            case 5:
                return "search_feed";
            case 6:
                return "subscriptions_manger_feed";
            case 7:
                return "channel_home_feed";
            case 8:
                return "channel_other_sectioned";
            case 9:
                return "channel_other_feed_non_sectioned_grid";
            case 10:
                return "channel_other_feed_non_sectioned_full_width";
            case 11:
                return "playlist_feed";
            case 12:
                return "media_large_feed";
            case 13:
                return "media_large_playlist_feed";
            case 14:
                return "media_mini";
            case 15:
                return "download_feed";
            case 17:
                return "watch_history_feed";
            default:
                return "unknown";
        }
    }

    // endregion

    @Retention(RetentionPolicy.SOURCE)
    public @interface FBDialogAction {};

    /**
     * These marker annotations and the one above them have source retention and no members; they
     * are discarded after compilation and only label which kind of string a parameter carries,
     * without limiting its values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShareDialogAction {};

    @Retention(RetentionPolicy.SOURCE)
    public @interface BrowserOpenedFrom {};

    @Retention(RetentionPolicy.SOURCE)
    public @interface DrawerAction {};

    @Retention(RetentionPolicy.SOURCE)
    public @interface AboutPageAction {};

    @Retention(RetentionPolicy.SOURCE)
    public @interface PushNotificationAction {};

    @Retention(RetentionPolicy.SOURCE)
    public @interface SearchContentType {};

    @Retention(RetentionPolicy.SOURCE)
    public @interface DownloadSource {};
}
