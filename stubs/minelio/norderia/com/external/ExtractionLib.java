/*
 * Stand-in for the extractor plug-in (minelio.norderia.com.external.ExtractionLib), which the app
 * downloads as lib.apk and calls by reflection. It answers from the media site of the loopback
 * server (standin.server.LoopbackServer): item pages for extraction, the site's catalogue for
 * search, feeds, channels, playlists, related media, comments and history. Every request goes
 * through the app's own HTTP bridge (velrilix.norderia.com.Communicator); results are built with
 * the app's model classes and written with their toJson.
 */
package minelio.norderia.com.external;

import android.content.Context;
import android.webkit.CookieManager;

import velrilix.norderia.com.Communicator;
import velrilix.norderia.com.ExtractorLibInitiator;
import velrilix.norderia.com.net.HttpHeader;
import velrilix.norderia.com.net.HttpRequest;
import velrilix.norderia.com.net.HttpResponse;
import velrilix.norderia.com.net.PostData;

import minelio.norderia.com.internal.api.common.UrlUtils;
import minelio.norderia.com.internal.api.plugin.ApiDispatcher;
import minelio.norderia.com.internal.api.suggest.model.SuggestionList;
import minelio.norderia.com.internal.api.suggest.model.SuggestionResult;
import minelio.norderia.com.internal.api.yt_api.account.YtAccountInfo;
import minelio.norderia.com.internal.api.yt_api.account.YtAccountStore;
import minelio.norderia.com.internal.api.yt_api.account.YtUserInfo;
import minelio.norderia.com.internal.api.yt_api.impl.comment.model.Comment;
import minelio.norderia.com.internal.api.yt_api.impl.feeds.model.result.FeedItem;
import minelio.norderia.com.internal.model.FormatInfo;
import minelio.norderia.com.internal.model.IEExtraction;
import minelio.norderia.com.internal.model.IEResult;
import minelio.norderia.com.internal.model.LoginInfo;
import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.MediaList;
import minelio.norderia.com.internal.model.MediaWithOptionsWrapper;
import minelio.norderia.com.internal.model.PlaybackError;
import minelio.norderia.com.internal.model.SectionItem;
import minelio.norderia.com.internal.model.Subtitle;
import minelio.norderia.com.internal.model.Uploader;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtractionLib {

    private static final Pattern PLAYER_DATA = Pattern.compile(
            "<script type=\"application/json\" id=\"media-data\">(.*?)</script>", Pattern.DOTALL);
    private static final Pattern CHANNEL_URL = Pattern.compile(".*/site/channel/([A-Za-z0-9_-]+).*");
    private static final Pattern PLAYLIST_URL = Pattern.compile(".*/site/playlist\\?list=([A-Za-z0-9_-]+).*");
    /** Run in the sign-in page after each load: puts the cursor in the name field of its form. */
    private static final String SIGN_IN_SCRIPT =
            "(function(){var f=document.getElementById('signin');if(f&&f.user&&!f.user.value)f.user.focus();})();";
    private static final Pattern WATCH_URL = Pattern.compile(".*/site/watch\\?v=([A-Za-z0-9_-]+).*");

    /**
     * Reads the item page the URL names when a supported site accepts the URL; answers
     * {"status", "success": IEResult, "error": PlaybackError}.
     */
    public static JSONObject extract(Context context, JSONObject request) {
        String url = request.optString("url");
        try {
            String cookie = CookieManager.getInstance().getCookie(url);
            if (needsSignIn(url) && signedInUser(cookie) == null) return playbackError(14);
            JSONObject site = matchSite(request.optJSONArray("supportedSites"), url);
            if (site == null) return playbackError(2);
            HttpResponse page = get(url, cookie);
            if (page == null) return playbackError(1);
            if (!page.isSuccessful()) return playbackError(10);
            Matcher m = PLAYER_DATA.matcher(page.getStringContent() == null ? "" : page.getStringContent());
            if (!m.find()) return playbackError(8);
            JSONObject data = new JSONObject(m.group(1).replace("<\\/", "</"));
            Media media = new Media(data.getJSONObject("media"));
            IEResult result = new IEResult();
            result.setMedia(media);
            result.setSiteConfigId(site.optString("id"));
            JSONArray formats = data.optJSONArray("formats");
            for (int i = 0; formats != null && i < formats.length(); i++) {
                result.getExtractions().add(extraction(formats.getJSONObject(i), media.getWebId()));
            }
            List<Subtitle> subtitles = new ArrayList<>();
            JSONArray subs = data.optJSONArray("subtitles");
            for (int i = 0; subs != null && i < subs.length(); i++) {
                JSONObject s = subs.getJSONObject(i);
                subtitles.add(new Subtitle(media.getWebId(), s.optString("ext"), s.optString("url"), s.optString("lang"),
                        "captions", false, s.optString("label"), null, i == 0, false));
            }
            result.setSubtitles(subtitles);
            JSONObject success = new JSONObject();
            result.toJson(success);
            success.put("hlsUrl", data.optString("hlsUrl"));
            return new JSONObject().put("status", true).put("success", success);
        } catch (JSONException e) {
            log(e);
            return playbackError(8);
        }
    }

    /**
     * The site's sign-in page: the media URL's own server for a page of the site, the loopback
     * site's sign-in page (going on to the asked page) for any other. Signed in when the cookie that
     * page set in the WebView names a session the site knows.
     */
    public static JSONObject getLoginInfo(Context context, JSONObject request) {
        try {
            String url = request.optString("mediaUrl");
            String login;
            if (matchSite(request.optJSONArray("supportedSites"), url) != null) {
                login = url.replaceFirst("(https?://[^/]+).*", "$1") + "/site/login";
            } else {
                JSONObject catalogue = catalogue();
                if (catalogue == null || catalogue.optString("signInUrl").isEmpty()) return null;
                login = catalogue.optString("signInUrl") + "?continue=" + URLEncoder.encode(url, "UTF-8");
            }
            String cookie = CookieManager.getInstance().getCookie(login);
            JSONObject user = signedInUser(cookie);
            JSONObject info = new JSONObject().put("loginUrl", login).put("switchUrl", login).put("isLoggedIn", user != null)
                    .put("jsCode", SIGN_IN_SCRIPT).put("cookie", cookie == null ? "" : cookie);
            JSONObject out = new JSONObject();
            new LoginInfo(info).toJson(out);
            return out;
        } catch (Exception e) {
            log(e);
            return null;
        }
    }

    /** The user the site's session cookie signs in (the site's /site/account answer), or null. */
    private static JSONObject signedInUser(String cookie) throws JSONException {
        Communicator communicator = ExtractorLibInitiator.getCommunicator();
        if (communicator == null || cookie == null || cookie.isEmpty()) return null;
        HttpRequest request = new HttpRequest();
        request.setUrl("/site/account");
        List<HttpHeader> headers = new ArrayList<>();
        headers.add(new HttpHeader("Cookie", cookie));
        request.setHeaders(headers);
        HttpResponse response = communicator.makeApiCall(request);
        return response != null && response.isSuccessful() ? new JSONObject(response.getStringContent()) : null;
    }

    public static JSONObject getBlockedBrowserUrls() {
        try {
            JSONObject catalogue = catalogue();
            JSONArray items = catalogue == null ? new JSONArray() : catalogue.optJSONArray("blockedUrls");
            return new JSONObject().put("items", items == null ? new JSONArray() : items);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Subtitle export (0) and the copy check (1) run the app's own tasks; suggestions (2) come from the catalogue. */
    public static JSONObject runVideoderUtilsApi(Context context, int mode, JSONObject params) {
        if (mode != 2) return ApiDispatcher.handleRequest(context, mode, params);
        try {
            JSONObject query = params == null ? null : params.optJSONObject("searchSuggestionArgument");
            String text = query == null ? "" : query.optString("query").toLowerCase(Locale.ROOT);
            List<String> suggestions = new ArrayList<>();
            for (JSONObject item : items(catalogue())) {
                String title = item.optString("title");
                if (!text.isEmpty() && title.toLowerCase(Locale.ROOT).contains(text)) suggestions.add(title);
            }
            JSONObject out = new JSONObject();
            new SuggestionResult(new SuggestionList(suggestions)).toJson(out);
            return out;
        } catch (JSONException e) {
            log(e);
            return null;
        }
    }

    /** Answers each mode in the envelope {"status", "success", "error"} the app's response classes read. */
    public static JSONObject runYTApi(Context context, int mode, JSONObject params) {
        if (params == null) params = new JSONObject();
        try {
            if (mode == 0 || mode == 1 || mode == 3) return account(context, mode, params);
            JSONObject catalogue = catalogue();
            if (catalogue == null) return fail(mode, 1);
            JSONObject success = new JSONObject();
            switch (mode) {
                case 4: {
                    JSONArray uploaders = new JSONArray();
                    for (JSONObject channel : list(catalogue, "channels")) uploaders.put(uploader(channel));
                    success.put("uploaders", uploaders);
                    break;
                }
                case 5: {
                    JSONObject argument = params.optJSONObject("feedItemsFetchArgument");
                    JSONObject channelArgument = argument == null ? null : argument.optJSONObject("channelHomeFeedItemsFetchArgument");
                    String channel = channelArgument == null ? null : group(CHANNEL_URL, channelArgument.optString("url"));
                    JSONArray sectionItems = new JSONArray();
                    for (JSONObject item : items(catalogue)) {
                        if (channel == null || channel.equals(item.optString("uploaderWebId"))) sectionItems.put(sectionItem(catalogue, item));
                    }
                    // "View all" leads to the channel's uploads list, or the site's list of every clip.
                    JSONObject owner = channel == null ? null : find(catalogue, "channels", channel);
                    String all = owner != null ? owner.optString("uploadsWebUrl") : catalogue.optString("latestUploadsUrl");
                    JSONObject section = new JSONObject().put("sectionItems", sectionItems)
                            .put("sectionHeaderItems", new JSONArray().put(new JSONObject().put("title", "Latest uploads").put("endpoint", all)));
                    JSONObject feedItem = new JSONObject();
                    new FeedItem(new JSONObject().put("section", section).put("type", 1)).fillJson(feedItem);
                    JSONArray feedItems = new JSONArray().put(feedItem);
                    // The Subscriptions tab's feed (type 3) opens with the strip of subscribed channels.
                    if (argument != null && argument.optInt("type") == 3) {
                        JSONArray channels = new JSONArray();
                        for (JSONObject c : list(catalogue, "channels")) channels.put(new JSONObject().put("uploader", uploader(c)));
                        feedItems = new JSONArray().put(new JSONObject().put("subscribedChannelsState", new JSONObject().put("subscribedChannels", channels)).put("type", 4)).put(feedItem);
                    }
                    // The subscribed channels' feed (type 4, the strip's "view all") lists the clips as hero rows.
                    if (argument != null && argument.optInt("type") == 4) {
                        feedItems = new JSONArray();
                        for (int i = 0; i < sectionItems.length(); i++) feedItems.put(new JSONObject().put("heroSectionItem", sectionItems.get(i)).put("type", 3));
                    }
                    success.put("feedItems", feedItems).put("previousUrl", "").put("continuationData", "");
                    break;
                }
                case 6: {
                    JSONObject argument = params.optJSONObject("searchArgument");
                    String keyword = argument == null ? "" : argument.optString("keyword");
                    JSONArray results = new JSONArray();
                    for (JSONObject item : items(catalogue)) {
                        if (matches(item, keyword)) results.put(sectionItem(catalogue, item));
                    }
                    success.put("normalResults", results).put("continuationData", "").put("previousUrl", "")
                            .put("mode", argument == null ? 0 : argument.optInt("mode"));
                    break;
                }
                case 7: {
                    JSONObject argument = params.optJSONObject("playlistDetailArgument");
                    JSONObject asked = argument == null ? null : argument.optJSONObject("mediaList");
                    JSONObject playlist = asked == null ? null : find(catalogue, "playlists", asked.optString("webId"));
                    if (playlist == null && asked != null) {
                        playlist = find(catalogue, "playlists", group(PLAYLIST_URL, asked.optString("webPageUrl")));
                    }
                    if (playlist == null) return fail(mode, 2);
                    JSONObject mediaList = new JSONObject();
                    new MediaList(playlist).toJson(mediaList);
                    JSONArray items = new JSONArray();
                    JSONArray ids = playlist.optJSONArray("items");
                    for (int i = 0; ids != null && i < ids.length(); i++) {
                        JSONObject item = find(catalogue, "items", ids.getString(i));
                        if (item != null) items.put(mediaWrapper(catalogue, item));
                    }
                    success.put("mediaList", mediaList).put("items", items).put("continuationData", "").put("previousUrl", "");
                    break;
                }
                case 8: {
                    JSONObject argument = params.optJSONObject("relatedMediasArgument");
                    JSONObject media = argument == null ? null : argument.optJSONObject("media");
                    String webId = media == null ? "" : media.optString("webId");
                    String uploader = media == null ? "" : media.optString("uploaderWebId");
                    JSONArray items = new JSONArray();
                    // Same uploader first, then the rest of the catalogue.
                    for (int pass = 0; pass < 2; pass++) {
                        for (JSONObject item : items(catalogue)) {
                            boolean same = item.optString("uploaderWebId").equals(uploader);
                            if (!item.optString("webId").equals(webId) && same == (pass == 0)) items.put(mediaWrapper(catalogue, item));
                        }
                    }
                    if (media != null) success.put("media", media);
                    success.put("items", items).put("continuationData", "").put("previousUrl", "");
                    break;
                }
                case 9:
                case 10: {
                    JSONObject argument = params.optJSONObject(mode == 9 ? "channelArgument" : "channelTabArgument");
                    String url = argument == null ? "" : argument.optString("url");
                    JSONObject channel = find(catalogue, "channels", group(CHANNEL_URL, url));
                    if (channel == null) return fail(mode, 2);
                    JSONObject tab = channelTab(catalogue, channel);
                    if (mode == 10) return new JSONObject().put("status", true).put("success", tab);
                    success.put("uploader", uploader(channel)).put("bannerImage", channel.optString("thumbnailHighResUrl"))
                            .put("bannerImageHD", channel.optString("thumbnailHighResUrl")).put("tabs", new JSONArray().put(tab));
                    break;
                }
                case 11: {
                    JSONArray items = new JSONArray();
                    JSONArray ids = catalogue.optJSONArray("history");
                    for (int i = 0; ids != null && i < ids.length(); i++) {
                        JSONObject item = find(catalogue, "items", ids.getString(i));
                        if (item != null) items.put(mediaWrapper(catalogue, item));
                    }
                    success.put("items", items).put("continuationData", "").put("previousUrl", "");
                    break;
                }
                case 12: {
                    JSONObject argument = params.optJSONObject("serviceEndpointArgument");
                    JSONObject option = argument == null ? null : argument.optJSONObject("option");
                    String[] action = serviceAction(option);
                    if (action == null) return fail(mode, 2);
                    // The site keeps the lists; it answers the lists as they are after the change.
                    HttpResponse done = service(action[0], action[1]);
                    if (done == null || !done.isSuccessful()) return fail(mode, 1);
                    success.put("rawResponse", done.getStringContent()).put("option", option);
                    break;
                }
                case 13: {
                    // Only the removals ask the user first.
                    JSONObject argument = params.optJSONObject("shouldConfirmArgument");
                    String[] action = serviceAction(argument == null ? null : argument.optJSONObject("option"));
                    return new JSONObject().put("status", action != null).put("success", action != null && action[0].startsWith("remove_"));
                }
                case 14: {
                    JSONObject argument = params.optJSONObject("subscribeArgument");
                    boolean subscribe = argument != null && argument.optBoolean("subscribe");
                    return new JSONObject().put("status", argument != null).put("success", subscribe ? "subscribed" : "unsubscribed");
                }
                case 16: {
                    JSONObject argument = params.optJSONObject("urlToDeepLinkArgument");
                    String url = argument == null ? "" : argument.optString("url");
                    String action = group(WATCH_URL, url) != null ? "media" : group(PLAYLIST_URL, url) != null ? "medialist"
                            : group(CHANNEL_URL, url) != null ? "uploader" : null;
                    if (action == null) return new JSONObject().put("status", false).put("error", 2);
                    success.put("deeplink", "videoder://" + action + "?url=" + URLEncoder.encode(url, "UTF-8"));
                    return new JSONObject().put("status", true).put("success", success).put("error", 0);
                }
                case 17: {
                    JSONObject argument = params.optJSONObject("imageSearchArgument");
                    String query = argument == null ? "" : argument.optString("query");
                    JSONArray images = new JSONArray();
                    for (JSONObject item : items(catalogue)) {
                        if (matches(item, query)) {
                            images.put(new JSONObject().put("thumbUrl", item.optString("thumbnailLowResUrl"))
                                    .put("highResUrl", item.optString("thumbnailHighResUrl")));
                        }
                    }
                    success.put("images", images).put("continuationData", "");
                    break;
                }
                case 18: {
                    JSONObject argument = params.optJSONObject("commentsArgument");
                    JSONObject media = argument == null ? null : argument.optJSONObject("media");
                    JSONObject all = catalogue.optJSONObject("comments");
                    JSONArray found = all == null || media == null ? null : all.optJSONArray(media.optString("webId"));
                    JSONArray comments = new JSONArray();
                    for (int i = 0; found != null && i < found.length(); i++) {
                        JSONObject comment = new JSONObject();
                        new Comment(found.getJSONObject(i)).toJson(comment);
                        comments.put(comment);
                    }
                    success.put("comments", comments).put("continuationData", "").put("noComments", comments.length() == 0)
                            .put("commentCount", comments.length()).put("commentCountString", comments.length() + " comments");
                    break;
                }
                default:
                    return fail(mode, 1);
            }
            return new JSONObject().put("status", true).put("success", success);
        } catch (Exception e) {
            log(e);
            return fail(mode, 1);
        }
    }

    // ---- account (kept in the app's own account store)

    private static JSONObject account(Context context, int mode, JSONObject params) throws JSONException {
        if (mode == 1) {
            JSONObject prefs = params.optJSONObject("ytPrefs");
            if (prefs == null) return new JSONObject().put("status", false).put("error", 2);
            YtAccountStore.saveAccountInfo(new YtAccountInfo(prefs), context);
        } else if (mode == 3) {
            YtAccountStore.clearAccountInfo(context);
            // Signing out ends the site's sign-in session too.
            JSONObject catalogue = catalogue();
            if (catalogue != null && !catalogue.optString("signInUrl").isEmpty()) {
                CookieManager.getInstance().setCookie(catalogue.optString("signInUrl"), "site_session=");
            }
        } else {
            // The status check: the user of the site's sign-in session (its cookie in the WebView) is the account's.
            YtAccountInfo account = YtAccountStore.loadAccountInfo(context, true);
            JSONObject catalogue = catalogue();
            String signIn = catalogue == null ? "" : catalogue.optString("signInUrl");
            JSONObject user = signIn.isEmpty() ? null : signedInUser(CookieManager.getInstance().getCookie(signIn));
            if (user != null) account.setUser(new YtUserInfo(user));
            YtAccountStore.saveAccountInfo(account, context);
        }
        JSONObject info = new JSONObject();
        YtAccountStore.loadAccountInfo(context, true).toJson(info);
        return new JSONObject().put("status", true).put("success", info).put("error", 0);
    }

    // ---- building results with the app's model classes

    private static IEExtraction extraction(JSONObject f, String mediaId) throws JSONException {
        boolean video = f.has("vcodec");
        boolean audio = f.has("acodec");
        boolean hls = "hls".equals(f.optString("protocol"));
        FormatInfo info = new FormatInfo(f.optString("tag"), f.optString("quality"), mediaId,
                video, f.optInt("width"), f.optInt("height"), f.optString("vcodec", null), null, 0, f.optInt("fps"),
                audio, f.optString("acodec", null), null, f.optLong("abr"),
                false, 0, 0, f.optString("ext"), hls ? "hls" : null, 0,
                f.optString("ext"), false, null, f.optString("mime"), null, null);
        info.setProtocol(f.optString("protocol"));
        JSONObject formatInfo = new JSONObject();
        info.toJson(formatInfo);
        return new IEExtraction(new JSONObject().put("formatInfo", formatInfo).put("downloadLink", f.optString("url"))
                .put("size", f.optLong("size")).put("isDownloadLinkExpirable", false).put("onlyForMuxing", f.optBoolean("muxOnly")));
    }

    private static JSONObject sectionItem(JSONObject catalogue, JSONObject item) throws JSONException {
        JSONObject out = new JSONObject();
        new SectionItem(new MediaWithOptionsWrapper(withOptions(catalogue, item))).toJson(out);
        return out;
    }

    private static JSONObject mediaWrapper(JSONObject catalogue, JSONObject item) throws JSONException {
        JSONObject out = new JSONObject();
        new MediaWithOptionsWrapper(withOptions(catalogue, item)).toJson(out);
        return out;
    }

    /**
     * An item with the service options the site offers for it: watch later (add, or remove when it
     * is in the list), like and dislike, and removal from the watch history when it is there. Each
     * option's data is "identifier:webId"; the app labels them from the identifier.
     */
    private static JSONObject withOptions(JSONObject catalogue, JSONObject item) throws JSONException {
        String id = item.optString("webId");
        JSONObject later = find(catalogue, "playlists", "WL");
        boolean saved = later != null && contains(later.optJSONArray("items"), id);
        JSONArray options = new JSONArray()
                .put(buttonOption((saved ? "remove_from_watch_later:" : "add_to_watch_later:") + id))
                .put(buttonOption("like_video:" + id))
                .put(buttonOption("dislike_video:" + id));
        if (contains(catalogue.optJSONArray("history"), id)) options.put(buttonOption("remove_from_watch_history:" + id));
        return new JSONObject().put("media", item).put("options", options);
    }

    private static JSONObject buttonOption(String data) throws JSONException {
        return new JSONObject().put("type", 1).put("buttonServiceOption", new JSONObject().put("data", data));
    }

    private static boolean contains(JSONArray ids, String id) {
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optString(i).equals(id)) return true;
        }
        return false;
    }

    /** The identifier and media id of a button option's data, or null. */
    private static String[] serviceAction(JSONObject option) {
        JSONObject button = option == null ? null : option.optJSONObject("buttonServiceOption");
        String[] action = button == null ? null : button.optString("data").split(":", 2);
        return action != null && action.length == 2 && !action[1].isEmpty() ? action : null;
    }

    private static JSONObject uploader(JSONObject channel) throws JSONException {
        JSONObject out = new JSONObject();
        new Uploader(channel).toJson(out);
        return out;
    }

    private static JSONObject channelTab(JSONObject catalogue, JSONObject channel) throws JSONException {
        JSONArray items = new JSONArray();
        for (JSONObject item : items(catalogue)) {
            if (item.optString("uploaderWebId").equals(channel.optString("webId"))) {
                items.put(new JSONObject().put("sectionItem", sectionItem(catalogue, item)).put("type", 2));
            }
        }
        return new JSONObject().put("title", "Videos").put("uploader", uploader(channel)).put("items", items)
                .put("continuationData", "").put("previousUrl", "").put("tabUrl", channel.optString("webPageUrl"));
    }

    private static JSONObject playbackError(int code) {
        try {
            JSONObject error = new JSONObject();
            new PlaybackError(code).toJson(error);
            return new JSONObject().put("status", false).put("error", error);
        } catch (JSONException e) {
            return null;
        }
    }

    /** StatusResult, DeeplinkResponse and SubscribeResponse read "error" as an int, the others as {"code"}. */
    private static JSONObject fail(int mode, int code) {
        try {
            JSONObject out = new JSONObject().put("status", false);
            return mode == 14 || mode == 16 ? out.put("error", code) : out.put("error", new JSONObject().put("code", code));
        } catch (JSONException e) {
            return null;
        }
    }

    // ---- the site and its catalogue, through the app's HTTP bridge

    private static JSONObject matchSite(JSONArray sites, String url) throws JSONException {
        for (int i = 0; sites != null && i < sites.length(); i++) {
            JSONObject site = sites.getJSONObject(i);
            ArrayList<String> patterns = new ArrayList<>();
            JSONArray array = site.optJSONArray("mediaPatterns");
            for (int j = 0; array != null && j < array.length(); j++) patterns.add(array.getString(j));
            if (UrlUtils.isUrlAllowed(site.optString("hostPattern"), patterns, url)) return site;
        }
        return null;
    }

    /** The page, sent with the WebView's cookie for it (the site's sign-in session) when there is one. */
    private static HttpResponse get(String url, String cookie) {
        Communicator communicator = ExtractorLibInitiator.getCommunicator();
        if (communicator == null) return null;
        HttpRequest request = new HttpRequest();
        request.setUrl(url);
        if (cookie != null && !cookie.isEmpty()) request.addAllHeaders(java.util.Collections.singletonList(new HttpHeader("Cookie", cookie)));
        return communicator.request(request, false);
    }

    /** The site lives on the app's own server, so its catalogue is an API call (a path on the API base URL). */
    private static JSONObject catalogue() {
        Communicator communicator = ExtractorLibInitiator.getCommunicator();
        if (communicator == null) return null;
        HttpRequest request = new HttpRequest();
        request.setUrl("/site/catalogue.json");
        HttpResponse response = communicator.makeApiCall(request);
        try {
            return response != null && response.isSuccessful() ? new JSONObject(response.getStringContent()) : null;
        } catch (Exception e) {
            log(e);
            return null;
        }
    }

    /** The catalogue's blocked URLs and the watch pages it marks sign-in only ("signInOnly" ids) need a sign-in (a live site session). */
    private static boolean needsSignIn(String url) {
        JSONObject catalogue = catalogue();
        String webId = group(WATCH_URL, url);
        JSONArray marked = catalogue == null ? null : catalogue.optJSONArray("signInOnly");
        for (int i = 0; marked != null && webId != null && i < marked.length(); i++) {
            if (webId.equals(marked.optString(i))) return true;
        }
        JSONArray blocked = catalogue == null ? null : catalogue.optJSONArray("blockedUrls");
        for (int i = 0; blocked != null && i < blocked.length(); i++) {
            if (url.equals(blocked.optString(i))) return true;
        }
        return false;
    }

    /** Applies a service option on the site (its watch-later list, history and ratings). */
    private static HttpResponse service(String action, String webId) {
        Communicator communicator = ExtractorLibInitiator.getCommunicator();
        if (communicator == null) return null;
        HttpRequest request = new HttpRequest();
        request.setUrl("/site/service");
        request.setMethod("POST");
        ArrayList<PostData> data = new ArrayList<>();
        data.add(new PostData("action", action));
        data.add(new PostData("id", webId));
        request.setData(data);
        return communicator.makeApiCall(request);
    }

    private static List<JSONObject> items(JSONObject catalogue) {
        return catalogue == null ? new ArrayList<JSONObject>() : list(catalogue, "items");
    }

    private static List<JSONObject> list(JSONObject catalogue, String kind) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = catalogue.optJSONArray(kind);
        for (int i = 0; array != null && i < array.length(); i++) list.add(array.optJSONObject(i));
        return list;
    }

    private static JSONObject find(JSONObject catalogue, String kind, String webId) {
        for (JSONObject entry : list(catalogue, kind)) {
            if (entry.optString("webId").equals(webId)) return entry;
        }
        return null;
    }

    /** Every word of the query must appear in the title, description, uploader or tags. */
    private static boolean matches(JSONObject item, String query) {
        String text = (item.optString("title") + " " + item.optString("description") + " " + item.optString("uploaderName")
                + " " + item.optString("tags")).toLowerCase(Locale.ROOT);
        for (String word : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!text.contains(word)) return false;
        }
        return true;
    }

    private static String group(Pattern pattern, String text) {
        Matcher m = pattern.matcher(text == null ? "" : text);
        return m.matches() ? m.group(1) : null;
    }

    private static void log(Exception e) {
        Communicator communicator = ExtractorLibInitiator.getCommunicator();
        if (communicator != null) communicator.logException(e);
    }
}
