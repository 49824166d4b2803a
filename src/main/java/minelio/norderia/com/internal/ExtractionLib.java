/*
 * Static entry point that turns JSON requests into JSON answers for media extraction and login
 * info, and passes two other request types on to separate handlers. Each public method that takes
 * a context first swaps a missing one for the current activity's application context. extract and
 * getLoginInfo parse the supportedSites array into MediaLinks, pick the first entry whose patterns
 * accept the URL, then run the matched request or account source and write its result into a new
 * JSONObject. Successful extraction results then go through a subtitle filter keyed on the app's
 * own version code.
 */
package minelio.norderia.com.internal;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import velrilix.norderia.com.ExtractorLibInitiator;
import velrilix.norderia.com.Tags;

import minelio.norderia.com.internal.api.common.ApiRequest;
import minelio.norderia.com.internal.api.common.SimpleApiRequest;
import minelio.norderia.com.internal.api.common.SuccessApiRequest;
import minelio.norderia.com.internal.api.common.UrlUtils;
import minelio.norderia.com.internal.api.plugin.ApiDispatcher;
import minelio.norderia.com.internal.api.yt_api.YtApi;
import minelio.norderia.com.internal.libs.cacher.CacheDatabaseHelper;
import minelio.norderia.com.internal.model.AccountSource;
import minelio.norderia.com.internal.model.ExtractionResponse;
import minelio.norderia.com.internal.model.MediaLinks;
import minelio.norderia.com.internal.model.Subtitle;
import minelio.norderia.com.internal.storage.DownloadLocationMigrator;
import minelio.norderia.com.internal.storage.ads.RemoveAdsPrompt;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import okhttp3.Interceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"SameReturnValue", "unused"})
public class ExtractionLib {

    // Returns null when supportedSites is absent, when no site matches the URL or when a
    // JSONException is thrown; otherwise it returns the serialized, compatibility-adjusted
    // ExtractionResponse.
    public static JSONObject extract(Context context, JSONObject extractionJSON) {
        try {
            // A null context, or one without an application context, is replaced by the current
            // activity's application context; if there is no activity, context can stay null.
            if (context == null || context.getApplicationContext() == null) {
                Activity currentActivity = AppUtils.getCurrentActivity();
                if (currentActivity != null) {
                    context = currentActivity.getApplicationContext();
                }
            }

            // The cache database is set up only once per process and only when a context is
            // available.
            if (context != null && !CacheDatabaseHelper.isInitialized()) {
                CacheDatabaseHelper.init(context.getApplicationContext());
            }

            String urlString = extractionJSON.optString(Tags.ExtractorData.URL);
            JSONArray supportedSitesArray = extractionJSON.optJSONArray(Tags.ExtractorData.SUPPORTED_SITES);

            if (supportedSitesArray != null) {
                ArrayList<MediaLinks> mediaLinksList = new ArrayList<>();
                for (int i = 0; i < supportedSitesArray.length(); i++) {
                    mediaLinksList.add(parseIESiteConfig(supportedSitesArray.getJSONObject(i)));
                }
                ApiRequest request = getIE(context, urlString, mediaLinksList);
                if (request != null) {
                    // Download migration and the ad prompt run before the request, on every
                    // extraction that finds a matching site.
                    new DownloadLocationMigrator().migrateDownloads(context);
                    RemoveAdsPrompt.getInstance().showIfNeeded(context);
                    // Runs synchronously on the calling thread, and the result must be an
                    // ExtractionResponse or the cast throws.
                    ExtractionResponse extractionResponse = (ExtractionResponse) request.executeSync();
                    extractionResponse = ensureCompatibility(context, extractionResponse);
                    JSONObject jsonObject = new JSONObject();
                    extractionResponse.toJson(jsonObject);
                    return jsonObject;
                }

            }
        } catch (JSONException e) {
            // Only JSONException is caught here; any other runtime exception reaches the caller.
            AppUtils.ExtractorLog.logException(e, "extract failed: " + extractionJSON);
        }
        return null;
    }

    // Returns the serialized login info of the first matching site, or null if nothing matches,
    // the source has no login info or any exception occurs.
    public static JSONObject getLoginInfo(Context context, JSONObject extractionJSON) {
        try {
            if (context == null || context.getApplicationContext() == null) {
                Activity currentActivity = AppUtils.getCurrentActivity();
                if (currentActivity != null) {
                    context = currentActivity.getApplicationContext();
                }
            }

            String urlString = extractionJSON.optString(Tags.LoginInfoExtractorData.MEDIA_URL);
            String mediaId = extractionJSON.optString(Tags.LoginInfoExtractorData.MEDIA_ID);
            JSONArray supportedSitesArray = extractionJSON.optJSONArray(Tags.LoginInfoExtractorData.SUPPORTED_SITES);

            ArrayList<MediaLinks> mediaLinksList = new ArrayList<>();
            // There is no null check on the array here, so a missing supportedSites key throws
            // inside the try and the method returns null.
            for (int i = 0; i < supportedSitesArray.length(); i++) {
                mediaLinksList.add(parseIESiteConfig(supportedSitesArray.getJSONObject(i)));
            }
            AccountSource accountSource = getLoginHandler(context, urlString, mediaId, mediaLinksList);
            if (accountSource != null && accountSource.getLoginInfo() != null) {
                JSONObject jsonObject = new JSONObject();
                accountSource.getLoginInfo().toJson(jsonObject);
                return jsonObject;
            }
        } catch (Exception e) {
            // Logging goes through the communicator set by ExtractorLibInitiator.init; if init has
            // not run, this call throws from inside the catch.
            ExtractorLibInitiator.getCommunicator().logException(e);
        }
        return null;
    }

    // Maps id to primaryUrl, hostPattern to secondaryUrl, mediaPatterns to primaryUrls and
    // orderOfExecution to secondaryUrls. For example,
    // {"id":"x","hostPattern":"h","mediaPatterns":["a"]} gives "x", "h", ["a"] and an empty list;
    // a null object gives an empty MediaLinks.
    private static MediaLinks parseIESiteConfig(JSONObject jsonObject) {
        MediaLinks mediaLinks = new MediaLinks();
        if (jsonObject != null) {
            mediaLinks.setPrimaryUrl(jsonObject.optString(Tags.SiteConfig.ID));
            mediaLinks.setSecondaryUrl(jsonObject.optString(Tags.SiteConfig.HOST_PATTERN));
            mediaLinks.setPrimaryUrls(parseStringArrayList(jsonObject.optJSONArray(Tags.SiteConfig.MEDIA_PATTERNS)));
            mediaLinks.setSecondaryUrls(parseStringArrayList(jsonObject.optJSONArray(Tags.SiteConfig.ORDER_OF_EXECUTION)));
        }
        return mediaLinks;
    }

    // A null array yields an empty list, so callers never get null.
    private static ArrayList<String> parseStringArrayList(JSONArray jsonArray) {
        ArrayList<String> arrayList = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                String string = jsonArray.optString(i);
                if (string != null) {
                    arrayList.add(string);
                }
            }
        }
        return arrayList;
    }

    // Returns null for a null or empty URL or when no site matches; the first matching entry wins,
    // so the order of supportedSites decides ties.
    public static ApiRequest getIE(Context context, String url, ArrayList<MediaLinks> mediaLinks) {
        if (TextUtils.isEmpty(url))
            return null;

        MediaLinks supportedMediaLink = null;
        if (mediaLinks != null) {
            for (MediaLinks mediaLinkObj : mediaLinks) {
                // The host pattern sits in secondaryUrl and the media patterns sit in primaryUrls,
                // as filled in by parseIESiteConfig.
                if (UrlUtils.isUrlAllowed(mediaLinkObj.getSecondaryUrl(), mediaLinkObj.getPrimaryUrls(), url)) {
                    supportedMediaLink = mediaLinkObj;
                    break;
                }
            }
        }

        if (supportedMediaLink != null) {
            // every supported site is served by the same extractor
            supportedMediaLink.getPrimaryUrl();
            // Whichever site matched, the caller gets a new SimpleApiRequest built with the given
            // context.
            return new SimpleApiRequest(context);
        }

        return null;
    }

    // Uses the same first-match rule as getIE but has no empty-URL check; any match yields a new
    // SuccessApiRequest.
    public static AccountSource getLoginHandler(Context context, String url, String mediaId, ArrayList<MediaLinks> mediaLinks) {

        MediaLinks supportedMediaLink = null;
        if (mediaLinks != null) {
            for (MediaLinks mediaLinkObj : mediaLinks) {
                if (UrlUtils.isUrlAllowed(mediaLinkObj.getSecondaryUrl(), mediaLinkObj.getPrimaryUrls(), url)) {
                    supportedMediaLink = mediaLinkObj;
                    break;
                }
            }
        }
        if (supportedMediaLink != null) {
            return new SuccessApiRequest();
        }
        return null;
    }

    public static JSONObject getBlockedBrowserUrls() {
        return null;
    }

    public static JSONObject runYTApi(Context context, int type, JSONObject params) {
        if (context == null || context.getApplicationContext() == null) {
            Activity currentActivity = AppUtils.getCurrentActivity();
            if (currentActivity != null) {
                context = currentActivity.getApplicationContext();
            }
        }
        // context may still be null here if no activity was found.
        return YtApi.prepareCache(context, type, params);
    }

    public static JSONObject runVideoderUtilsApi(Context context, int type, JSONObject params) {
        if (context == null || context.getApplicationContext() == null) {
            Activity currentActivity = AppUtils.getCurrentActivity();
            if (currentActivity != null) {
                context = currentActivity.getApplicationContext();
            }
        }
        return ApiDispatcher.handleRequest(context, type, params);
    }

    private static ExtractionResponse ensureCompatibility(Context context, ExtractionResponse extractionResponse) {
        // Skips the version check when there is no context, since the package manager is read from
        // it.
        return context == null ? extractionResponse : ensureVideoderCompatibility(context, extractionResponse);
    }

    private static ExtractionResponse ensureYMusicCompatibility(Context context, ExtractionResponse extractionResponse) {
        return extractionResponse;
    }

    // Only successful responses are changed. The result is read as an IEResult, so any other result
    // type throws here.
    private static ExtractionResponse ensureVideoderCompatibility(Context context, ExtractionResponse extractionResponse) {
        if (!extractionResponse.isSuccess()) return extractionResponse;

        try {
            // Reads this app's own versionCode, so the filter depends on the installed build and
            // not on the response.
            int lastVideoderVersionCodeBuild = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
            // For example, versionCode 140 drops every auto-translated subtitle, while 141 keeps
            // them all.
            if (lastVideoderVersionCodeBuild <= 140) {
                List<Subtitle> subtitles = extractionResponse.getResult().getSubtitles();
                if (subtitles != null && !subtitles.isEmpty()) {
                    // Entries are removed from a copy, and the copy is then stored back through
                    // setSubtitles.
                    List<Subtitle> subs = new ArrayList<>(subtitles);
                    for (ListIterator<Subtitle> ltr = subs.listIterator(); ltr.hasNext(); ) {
                        if (ltr.next().isAutoTranslated()) {
                            ltr.remove();
                        }
                    }
                    extractionResponse.getResult().setSubtitles(subs);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the response is returned without any filtering.
            AppUtils.ExtractorLog.logException(e, "!");
        }
        return extractionResponse;
    }

    public static Interceptor getInterceptor() {
        return null;
    }

    public static Interceptor getNetworkInterceptor() {
        return null;
    }
}
