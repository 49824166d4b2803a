/*
 * Small url helpers: an empty-collection test, a history-url test, and a channel url parser that
 * makes relative forms absolute before extracting the id.
 */
package minelio.norderia.com.internal.api.yt_api.url;

import android.util.Pair;

import minelio.norderia.com.internal.libs.regex.NamedMatcher;
import minelio.norderia.com.internal.libs.regex.NamedPattern;

import java.util.Collection;

public class UrlUtils {
    public static boolean isEmpty(Collection list) {
        return list == null || list.size() == 0;
    }

    // Returns the channel id and the normalized url, or null when the url has no channel path.
    public static Pair<String, String> parseChannelUrl(String url) {
        try {
            // Protocol-relative "//" urls go to the common resolver with "https". Paths starting
            // with "/channel", "/user" or "/show" get the site origin prepended. Any other
            // relative form is matched unchanged.
            if (!url.startsWith("http")) {
                if (url.startsWith("//")) {
                    url = minelio.norderia.com.internal.api.common.UrlUtils.resolveUrl(url, "https");
                } else if (url.startsWith("/channel") || url.startsWith("/user") || url.startsWith("/show")) {
                    url = "https://www.youtube.com" + url;
                }
            }
            NamedPattern pattern = NamedPattern.compile("/(?<type>(?:channel)|(?:user)|(?:show))/(?<id>[^/?]+)");
            NamedMatcher matcher = pattern.matcher(url);
            while (matcher.find()) {
                return new Pair<>(matcher.namedGroup("id"), url);
            }
        } catch(Exception e) {
            // A null url throws at startsWith and ends here, so the method returns null just as it
            // does for a url that does not match.
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isHistoryUrl(String url) {
        return url != null && url.contains("youtube.com/feed/history");
    }
}
