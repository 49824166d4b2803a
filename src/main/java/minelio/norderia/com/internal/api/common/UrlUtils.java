/*
 * Static helpers for media URLs: pulling a file extension out of a URL, regex matching of hosts
 * and whole URLs, completing scheme-relative links, filling in missing media metadata, and
 * building HTTP headers with sanitised characters. normalizeMediaInfo relies on extractExtension
 * to label formats. The two isUrlAllowed overloads share one implementation through the list form.
 */
package minelio.norderia.com.internal.api.common;

import android.net.Uri;
import android.text.TextUtils;

import velrilix.norderia.com.net.HttpHeader;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.libs.regex.NamedPattern;
import minelio.norderia.com.internal.model.MediaFormat;

import java.util.ArrayList;
import java.util.List;

public class UrlUtils {
    public static String extractExtension(String url){
        if(url == null){
            return "";
        }
        // The query string is dropped first so that dots in parameters are not taken for the
        // extension.
        String urlWithoutQuery = url.split("\\?")[0];

        String ext = urlWithoutQuery.lastIndexOf(".")!= -1? urlWithoutQuery.substring(urlWithoutQuery.lastIndexOf(".") + 1) : "";

        if(NamedPattern.compile("^[A-Za-z0-9]+$").matcher(ext).find()){
            return ext;
        }
        if(ext.lastIndexOf("/") != -1) {
            ext = ext.substring(0, ext.lastIndexOf("/"));
            final String[] extensions = new String[]{
                    "mp4", "m4a", "m4p", "m4b", "m4r", "m4v"
                    , "aac", "flv", "f4v", "f4a", "f4b"
                    , "webm", "ogg", "ogv", "oga", "ogx", "spx", "opus"
                    , "mkv", "mka", "mk3d"
                    , "avi", "divx" // -- video
                    , "mov" // -- video
                    , "asf", "wmv", "wma"
                    , "3gp", "3g2" // -- video
                    , "mp3", "flac" // -- audio
                    , "ape", "wav" // -- audio
                    , "f4f", "f4m" , "m3u8", "smil" // -- others
            };
            for (String atExt : extensions) {
                if (ext.equals(atExt)) {
                    return ext;
                }
            }
        }
        return "";
    }

    public static boolean matchesPattern(String pattern, String input){
        if(pattern != null && input != null) {
            // matches needs the whole input to fit the pattern, not just a substring; a null
            // pattern or input gives false.
            return NamedPattern.compile(pattern).matcher(input).matches();
        }

        return false;
    }

    public static String resolveUrl(String url, String pageUrlScheme){
        if(AppUtils.StringUtils.isBlankOrInvalid(new String[]{url})){
            return url;
        }
        if (url.startsWith("//")) {
            url = pageUrlScheme + ":" + url;
        }
        return url;
    }

    /**
     * True only when the URL's host fully matches inputUrlPart and the whole URL fully matches at
     * least one pattern in the list. A null argument, a missing host or any exception, such as one
     * from an invalid regex, gives false.
     */
    public static boolean isUrlAllowed(String inputUrlPart, ArrayList<String> patternUrlPartList, String checkUrl){
        try {
            Uri uri = Uri.parse(checkUrl);
            if(uri != null) {
                String host = uri.getHost();
                if (inputUrlPart != null && host != null && patternUrlPartList != null) {
                    if(!AppUtils.StringUtils.isBlankOrInvalid(new String[]{host})){
                        if(!AppUtils.StringUtils.isBlankOrInvalid(new String[]{checkUrl})) {
                            if (UrlUtils.matchesPattern(inputUrlPart, host)) {
                                for (int i = 0; i < patternUrlPartList.size(); i++) {
                                    if (NamedPattern.compile(patternUrlPartList.get(i)).matcher(checkUrl).matches()) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex){
            return false;
        }
        return false;
    }

    /**
     * Copies the array into a list and defers to the list overload; any null argument gives false.
     */
    public static boolean isUrlAllowed(String inputUrlPart, String[] patternUrlParts, String checkUrl){
        if(patternUrlParts != null && inputUrlPart != null && checkUrl != null) {
            ArrayList<String> list = new ArrayList<>();
            for(String pattern : patternUrlParts){
                list.add(pattern);
            }

            return isUrlAllowed(inputUrlPart, list, checkUrl);
        }
        return false;
    }

    public static void normalizeMediaInfo(List<MediaFormat> list){
        for(int i=0; i < list.size(); i++) {
            if(list.get(i).getDurationMs() <= 0) {
                if(list.get(i).getContentLength() > 0 && list.get(i).getBitrate() > 0) {
                    long factor = list.get(i).getContentLength() + list.get(i).getBitrate();
                    list.get(i).setDurationMs(factor);
                }
            }
            // An empty label is filled from the URL's extension, which may itself be empty.
            if(TextUtils.isEmpty(list.get(i).getLabel())) {
                if(!TextUtils.isEmpty(list.get(i).getUrl())) {
                    list.get(i).setLabel(extractExtension(list.get(i).getUrl()));
                }
            }
        }
    }

    /**
     * Returns a header whose name holds only ASCII 33 to 126 and whose value holds only ASCII 32
     * to 126 or tab. Every other character is replaced with an underscore. A blank name or value
     * yields a header of none and none instead.
     */
    public static HttpHeader buildHeader(String name, String value) {
        if (AppUtils.StringUtils.isBlankOrInvalid(new String[]{name}) || AppUtils.StringUtils.isBlankOrInvalid(new String[]{value})) {
            return buildHeader("none","none");
        }
        // Each side is scanned first and rebuilt only when a bad character is found, so clean
        // input keeps its original strings. Example: the name my key becomes my_key, and a value
        // with a newline between a and b becomes a_b.
        boolean nIsProblem = false;
        for (int i = 0, l = name.length(); i < l; i++) {
            char c = name.charAt(i);
            // 33 - 126
            if (c <= 32 || c >= 127) {
                nIsProblem = true;
                break;
            }
        }

        boolean vIsProblem = false;
        for (int i = 0, l = value.length(); i < l; i++) {
            char c = value.charAt(i);
            // 32 - 126, 9 = Horizontal tab
            if ((c <= 31 && c != 9) || c >= 127) {
                vIsProblem = true;
                break;
            }
        }

        if (nIsProblem) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0, l = name.length(); i < l; i++) {
                char c = name.charAt(i);
                // 33 - 126
                if (c <= 32 || c >= 127) {
                    sb.append("_");
                } else {
                    sb.append(c);
                }
            }
            name = sb.toString();
        }

        if (vIsProblem) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0, l = value.length(); i < l; i++) {
                char c = value.charAt(i);
                // 32 - 126, 9 = Horizontal tab
                if ((c <= 31 && c != 9) || c >= 127) {
                    sb.append("_");
                } else {
                    sb.append(c);
                }
            }
            value = sb.toString();
        }

        return new HttpHeader(name, value);
    }

    private static final String[] DATE_PATTERNS = new String[]{
            "d M y"
            , "M d y "
            , "M d'st' y h:m"
            , "M d'nd' y h:m"
            , "M d'th' y h:m"
            , "y M d", "y-M-d", "y/M/d", "y/M/d H:m", "y/M/d H:m:s", "y-M-d H:m:s", "y-M-d H:m:s.S", "d.M.y H:m", "d.M.y H.m", "y-M-d'T'H:m:sZ", "y-M-d'T'H:m:s.SZ", "y-M-d'T'H:m:s.S0Z", "y-M-d'T'H:m:s", "y-M-d'T'H:m:s.S", "y-M-d'T'H:m", "d-M-y", "d.M.y", "d/M/y", "d/M/y H:m:s" };
}
