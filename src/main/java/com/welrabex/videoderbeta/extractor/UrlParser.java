/*
 * Turns a user query into candidate URLs and typed search results, with all the work done in the
 * constructor. It unwraps share links and picks out URLs. Then it tries a fixed single-media
 * pattern, a youtube watch-plus-playlist pattern, and each saved site's media, list and uploader
 * patterns, appending each hit to results in that order. The getters only read what the
 * constructor left, so getFirstResult favours the earliest kind of match.
 */
package com.welrabex.videoderbeta.extractor;

import android.util.Patterns;

import com.welrabex.videoderbeta.appinit.config.SiteConfig;
import com.welrabex.videoderbeta.fragments.browser.sites.store.SavedSites;
import com.welrabex.videoderbeta.fragments.media_detail.model.MediaDetailResult;
import com.welrabex.videoderbeta.script.UrlPatternEntry;
import com.welrabex.videoderbeta.script.UrlPatternRule;
import com.welrabex.videoderbeta.searchnew.model.SearchResultItem;
import com.welrabex.videoderbeta.utils.VideoderUtils;

import minelio.norderia.com.internal.api.common.UrlUtils;
import minelio.norderia.com.internal.api.yt_api.impl.playlist.model.PlaylistDetailResult;
import minelio.norderia.com.internal.libs.regex.NamedMatcher;
import minelio.norderia.com.internal.libs.regex.NamedPattern;
import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.MediaList;
import minelio.norderia.com.internal.model.Uploader;
import minelio.norderia.com.internal.AppUtils.StringUtils;
import minelio.norderia.com.internal.AppUtils.YoutubeUrls;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import okhttp3.HttpUrl;

public class UrlParser {

    private List<String> urls;
    private String query;
    /**
     * Stays empty when the query is blank or no sites are saved, and the getters then return null.
     */
    private List<SearchResultItem> results = new ArrayList<>();

    /**
     * Taken when the object is built. If it is null the constructor returns before urls is set, so
     * getFirstUrl gives "INVALID" and getQuery gives null.
     */
    private ArrayList<SiteConfig> sites = SavedSites.getInstance().getAllSitesCopy();
    /**
     * Holds the last site whose host matched, because each later match overwrites it.
     */
    private SiteConfig site;

    public UrlParser(String query) {
        String original = query;

        if (StringUtils.isBlankOrInvalid(query))
            return;

        if (sites == null)
            return;

        // For a share link on the hard-coded hosts, the value of its "url" parameter is parsed in
        // place of the link itself.
        String check = unwrapRedirect(original);
        if(!StringUtils.isBlankOrInvalid(check)){
            original = check;
        }

        urls = new ArrayList<>();

        boolean startsWithHttp = original.startsWith("http") || original.startsWith("www");
        if (startsWithHttp) {
            try {
                String URL_split[] = original.split("\\s");
                String URL = URL_split[0];

                if (!StringUtils.isBlankOrInvalid(URL)) {
                    urls.add(URL);
                }

            } catch (Exception ignored) {
                urls.add(original);
            }
        } else {
            Matcher matcher = Patterns.WEB_URL.matcher(original);
            while (matcher.find()) {
                String url = matcher.group();
                urls.add(url);
            }
        }

        // The first URL found becomes the text matched below. With no URL, the whole query,
        // unwrapped if possible, is used.
        if (urls.size() > 0)
            original = urls.get(0);

        query = original;


        this.query = query;

        // Finds an 11-character id after the fixed host forms and adds a single Media; find() is
        // called once, so only the first occurrence counts.
        NamedPattern PLAIN_WATCH_PATTERN = NamedPattern.compile("(?:https?:\\/\\/)?(?:www)?(?:[0-9A-Z-]+\\.)?(?:mh\\.example\\/|mediahub(?:-nocookie)?(?:-net)?\\.example\\S*?[^\\w\\s-])(?<id>[\\w-]{11})(?=[^\\w-]|$)(?![?=&+%\\w.-]*(?:['\"][^<>]*>|<\\/a>))[?=&+%\\w.-]*");
        NamedMatcher plainWatchMatcher = PLAIN_WATCH_PATTERN.matcher(query);

        if (plainWatchMatcher.find()) {
            String id = plainWatchMatcher.namedGroup("id");
            if (id != null) {
                String mediaUrl = YoutubeUrls.getVideoUrl(id);
                Media media = new Media(id, mediaUrl);
                results.add(new SearchResultItem(media));
            }
        }

        // Accepts either parameter order, so a match fills either videoid/listid or
        // videoid2/listid2. For example "youtube.com/watch?list=PL1&v=abcdefghijk" fills listid2
        // with "PL1" and videoid2 with "abcdefghijk".
        String YOUTUBE_WATCH_REGEX = "(?:https?)?(?:www\\.|m\\.)?youtube.com/watch\\?.*?(v=(?<videoid>[\\w-]{11}).*?&list=(?<listid>[^&]+)|list=(?<listid2>[^&]+).*?&v=(?<videoid2>[\\w-]{11}))";
        NamedPattern YT_WATCH_PATTERN = NamedPattern.compile(YOUTUBE_WATCH_REGEX);
        NamedMatcher ytWatchMatcher = YT_WATCH_PATTERN.matcher(query);

        if (ytWatchMatcher.find()) {
            String listId = ytWatchMatcher.namedGroupOrNull("listid");
            if (StringUtils.isBlankOrInvalid(listId))
                listId = ytWatchMatcher.namedGroupOrNull("listid2");

            String videoId = ytWatchMatcher.namedGroupOrNull("videoid");
            if (StringUtils.isBlankOrInvalid(videoId))
                videoId = ytWatchMatcher.namedGroupOrNull("videoid2");

            // Both ids are needed; a watch URL with only a video id adds nothing here.
            if (!StringUtils.isBlankOrInvalid(videoId) && !StringUtils.isBlankOrInvalid(listId)) {
                String listUrl = String.format("https://www.youtube.com/watch?v=%s&list=%s", videoId, listId);
                MediaList mediaList = new MediaList(listId, listUrl);

                String mediaUrl = String.format("https://www.youtube.com/watch?v=%s", videoId);

                Media media = new Media(videoId, mediaUrl);
                MediaDetailResult mediaDetailResult = new MediaDetailResult(media, "intent");
                mediaDetailResult.setPlaylist(new PlaylistDetailResult(mediaList));

                results.add(new SearchResultItem(mediaDetailResult));
            }
        }
        // end yt matching

        for (SiteConfig site : sites) {
            for (String url : urls) {
                HttpUrl httpUrl = HttpUrl.parse(url);

                // Text that okhttp cannot parse as an http or https URL, for example one found
                // without a scheme, is skipped.
                if (httpUrl == null)
                    continue;

                if (UrlUtils.matchesPattern(site.getHostPattern(), httpUrl.host())) {
                    // Hosts starting with accounts.youtube.com are excluded even when the site's
                    // host pattern matches them.
                    if (!httpUrl.host().startsWith("accounts.youtube.com")) {
                        this.site = site;
                        matchMediaPattern(site, url);
                        matchMediaListPattern(site, url);
                        matchUploaderPattern(site, url);
                    }
                }
            }
        }

        // Makes getFirstUrl return the query when nothing in it looked like a URL.
        if(urls.size() == 0) urls.add(query);
    }

    // Returns the "url" query parameter of a share link, otherwise the query unchanged
    private String unwrapRedirect(String query) {
        try {
            Matcher matcher = Patterns.WEB_URL.matcher(query);
            if(matcher.find()) {
                HttpUrl url = HttpUrl.parse(matcher.group());
                // If parsing gives null, the exception lands in the catch block and the query is
                // returned unchanged.
                if(url.host().contains("mediahub.example") || url.host().contains("mediahub-net.example")) {
                    String params = url.queryParameter("url");
                    if(!StringUtils.isBlankOrInvalid(params)) {
                        return params;
                    }
                }
            }
        } catch (Exception ignore) {}

        return query;
    }

    /**
     * Tries the site's uploader patterns in order and adds an Uploader for the first one whose
     * "id" group holds no account-page word. It returns whether one was added.
     */
    private boolean matchUploaderPattern(SiteConfig site, String url) {
        ArrayList<UrlPatternEntry> patterns = site.getValidUploaders();
        if (patterns == null)
            return false;

        for (UrlPatternEntry pattern : patterns) {
            if (pattern == null)
                continue;

            NamedPattern namedPattern = NamedPattern.compile(pattern.getPattern());
            NamedMatcher namedMatcher = namedPattern.matcher(url);

            if (namedMatcher.find()) {
                String uploaderId = null;

                try {
                    // If no id group can be read, uploaderId stays null and the next pattern is
                    // tried.
                    uploaderId = namedMatcher.namedGroup("id");
                } catch (Exception ignored) {

                }

                if (uploaderId == null || uploaderId.contains("logout") || uploaderId.contains("oops")
                        || uploaderId.contains("accounts") || uploaderId.contains("signin")
                        || uploaderId.contains("verify") || uploaderId.contains("channel_switcher") || uploaderId.contains("verify_age"))
                    continue;

                // The template gets the id as its only format argument.
                String formattedUploaderUrl = String.format(pattern.getTemplateUrl(), uploaderId);
                Uploader uploader = new Uploader(uploaderId, formattedUploaderUrl);
                results.add(new SearchResultItem(uploader));
                return true;
            }
        }

        return false;
    }

    /**
     * A match with an "id" group gives a list built from the template. Otherwise a "videoidsquery"
     * group gives a list built from the raw URL with the extra true flag. An id containing
     * "verify" falls through to the second branch.
     */
    private boolean matchMediaListPattern(SiteConfig site, String url) {
        ArrayList<UrlPatternRule> medialiDS = site.getValidMediaLists();
        if (medialiDS == null)
            return false;

        for (UrlPatternRule pattern : medialiDS) {
            if (pattern == null)
                continue;

            NamedPattern namedPattern = NamedPattern.compile(pattern.getPattern());
            NamedMatcher namedMatcher = namedPattern.matcher(url);

            if (namedMatcher.find()) {
                String listId = null, listVideoIds = null;

                try {
                    listId = namedMatcher.namedGroup("id");
                } catch (Exception ignored) {}

                try {
                    listVideoIds = namedMatcher.namedGroup("videoidsquery");
                } catch (Exception ignored) {}

                if (listId != null && !listId.contains("verify")) {
                    String formattedListUrl = String.format(pattern.getTemplateUrl(), listId);
                    MediaList mediaList = new MediaList(listId, formattedListUrl);

                    results.add(new SearchResultItem(mediaList));
                    return true;
                } else if (!StringUtils.isBlankOrInvalid(listVideoIds)) {
                    MediaList mediaList = new MediaList(listVideoIds, url, true);
                    results.add(new SearchResultItem(mediaList));
                    return true;
                }
            }
        }

        return false;
    }

    private boolean matchMediaPattern(SiteConfig site, String url) {
        String[] mediaPatterns = site.getMediaPatterns();
        if (mediaPatterns == null)
            return false;

        // Only the first pattern whose match is accepted adds a Media.
        for (String mediaPattern : mediaPatterns) {
            NamedPattern namedPattern = NamedPattern.compile(mediaPattern);
            NamedMatcher namedMatcher = namedPattern.matcher(url);

            if (namedMatcher.find()) {
                String mediaId = null;

                try {
                    mediaId = namedMatcher.namedGroup("id");
                } catch (Exception ignored) {

                }

                // A match without an id group is still added, under the id "INVALID"; only ids
                // containing "verify" are rejected, and the next pattern is then tried.
                if (mediaId == null) {
                    mediaId = "INVALID";
                }

                if (!mediaId.contains("verify")) {
                    Media media = new Media(mediaId, url);
                    results.add(new SearchResultItem(media));
                    return true;
                }

            }
        }

        return false;
    }

    public SearchResultItem getFirstResult() {
        // Results are in insertion order, so this is the earliest match described in the
        // constructor.
        return VideoderUtils.isNullOrEmpty(results) ? null : results.get(0);
    }

    /**
     * Returns the first item whose type equals the given one, or null.
     */
    public SearchResultItem getResultByType(int type) {
        if (VideoderUtils.isNullOrEmpty(results))
            return null;

        for (SearchResultItem item : results) {
            if (item.getResultType() == type)
                return item;
        }

        return null;
    }

    public List<SearchResultItem> getResults() {
        return results;
    }

    public SiteConfig getSite() {
        return site;
    }

    public String getFirstUrl() {
        // "INVALID" means the constructor returned early and urls was never set.
        return VideoderUtils.isNullOrEmpty(urls) ? "INVALID" : urls.get(0);
    }

    public String getQuery() {
        return query;
    }

}
