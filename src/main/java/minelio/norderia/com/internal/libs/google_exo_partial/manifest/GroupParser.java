/*
 * Reads a whole HLS playlist into trimmed, non-blank lines, checks the #EXTM3U header and then
 * picks its kind. If any #EXT-X-STREAM-INF line appears anywhere, the lines go to parseMaster;
 * otherwise every #EXTINF duration is summed into a SizedGroup. parseMaster pairs each variant tag
 * with the URI on the following line to make a video track, and sorts #EXT-X-MEDIA tags into audio
 * or subtitle tracks; attribute pulls tag values for both. Numbers that fail to parse throw
 * NumberFormatException out of parse.
 */
package minelio.norderia.com.internal.libs.google_exo_partial.manifest;

import android.net.Uri;

import minelio.norderia.com.internal.libs.google_exo_partial.Format;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses an HLS playlist. A master playlist (with #EXT-X-STREAM-INF) gives a {@link StreamGroup},
 * a media playlist a {@link SizedGroup} whose duration is the sum of its #EXTINF durations.
 */
public final class GroupParser {
    /**
     * A key is uppercase letters, digits and hyphens; a quoted value may hold commas, e.g.
     * CODECS="avc1.4d401f,mp4a.40.2" is one value, while an unquoted value ends at the next comma.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    public GroupBase parse(Uri uri, InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        List<String> lines = new ArrayList<>();
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            // Dropping blank lines makes lines.get(0) the first non-blank line and makes i + 1 in
            // parseMaster the next non-blank line.
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        if (lines.isEmpty() || !lines.get(0).startsWith("#EXTM3U")) {
            throw new IOException("Not an HLS playlist: " + uri);
        }
        String name = uri == null ? null : uri.toString();
        // The whole list is scanned before any durations are summed, so a master playlist is never
        // read as a media one.
        for (String l : lines) {
            if (l.startsWith("#EXT-X-STREAM-INF")) {
                return parseMaster(name, lines);
            }
        }
        long durationUs = 0;
        int segments = 0;
        for (String l : lines) {
            if (l.startsWith("#EXTINF:")) {
                String value = l.substring(8);
                int comma = value.indexOf(',');
                // "#EXTINF:9.009,title" gives 9.009 seconds, i.e. 9009000 µs; each segment is
                // truncated to whole microseconds before it is added.
                durationUs += (long) (Double.parseDouble(comma >= 0 ? value.substring(0, comma) : value) * 1000000);
                segments++;
            }
        }
        return new SizedGroup(name, durationUs, segments);
    }

    private static StreamGroup parseMaster(String name, List<String> lines) {
        List<StreamGroup.TrackInfo> video = new ArrayList<>();
        List<StreamGroup.TrackInfo> audio = new ArrayList<>();
        List<StreamGroup.TrackInfo> text = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            String l = lines.get(i);
            // A variant tag on the last line has no URI after it and is skipped.
            if (l.startsWith("#EXT-X-STREAM-INF:") && i + 1 < lines.size()) {
                String resolution = attribute(l, "RESOLUTION");
                int width = -1;
                int height = -1;
                // "1280x720" gives width 1280 and height 720; without RESOLUTION both stay -1.
                if (resolution != null && resolution.contains("x")) {
                    width = Integer.parseInt(resolution.substring(0, resolution.indexOf('x')));
                    height = Integer.parseInt(resolution.substring(resolution.indexOf('x') + 1));
                }
                String bandwidth = attribute(l, "BANDWIDTH");
                Format format = new Format(lines.get(i + 1), attribute(l, "CODECS"),
                        bandwidth == null ? -1 : Integer.parseInt(bandwidth), width, height, null);
                // The label is "720p" only when the height is positive, otherwise null; the URI
                // line serves as both the format id and the track's second value.
                video.add(new StreamGroup.TrackInfo(height > 0 ? height + "p" : null, lines.get(i + 1), format, null, null, new Format[0]));
            } else if (l.startsWith("#EXT-X-MEDIA:")) {
                // Missing URI or LANGUAGE attributes give null.
                Format format = new Format(attribute(l, "URI"), null, -1, -1, -1, attribute(l, "LANGUAGE"));
                StreamGroup.TrackInfo track = new StreamGroup.TrackInfo(attribute(l, "NAME"), attribute(l, "GROUP-ID"), format, null, null, new Format[0]);
                String type = attribute(l, "TYPE");
                // Media of any other TYPE, such as VIDEO or CLOSED-CAPTIONS, is dropped.
                if ("AUDIO".equals(type)) {
                    audio.add(track);
                } else if ("SUBTITLES".equals(type)) {
                    text.add(track);
                }
            }
        }
        return new StreamGroup(name, video, audio, text, null, null);
    }

    private static String attribute(String line, String key) {
        // Matching starts after the first colon, so the tag name is not taken as a key. Keys are
        // compared whole, so AVERAGE-BANDWIDTH never answers for BANDWIDTH, and the first match
        // wins.
        Matcher matcher = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (matcher.find()) {
            if (matcher.group(1).equals(key)) {
                String value = matcher.group(2);
                // Surrounding quotes are stripped: "en" becomes en.
                return value.startsWith("\"") ? value.substring(1, value.length() - 1) : value;
            }
        }
        return null;
    }
}
