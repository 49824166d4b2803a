/*
 * Turns an HLS playlist stream into segment records in a single pass. The media sequence number,
 * the last EXTINF duration and the current key and IV are carried forward, and the next URI line
 * consumes them. find pulls one attribute value out of a tag line. A STREAM-INF tag ends the parse
 * early as a master playlist.
 */
package com.evrolix.hlsdownloader.model.from_exo;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an HLS playlist. A media playlist gives an HlsMediaPlaylist; a master playlist (one with
 * EXT-X-STREAM-INF) gives a plain ParsedPlaylist.
 */
public class PlaylistParser {

    private static final Pattern METHOD = Pattern.compile("METHOD=([^,\\s]+)");
    private static final Pattern URI_ATTR = Pattern.compile("URI=\"([^\"]*)\"");
    private static final Pattern IV = Pattern.compile("IV=([^,\\s]+)");

    public ParsedPlaylist parse(Uri uri, InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        List<HlsMediaPlaylist.EncryptionKeyInfo> segments = new ArrayList<>();
        // Starts at 0 unless EXT-X-MEDIA-SEQUENCE sets it, then rises by one for each segment.
        long mediaSequence = 0;
        long segmentDurationUs = 0;
        String keyUri = null;
        String keyIv = null;
        boolean header = false;
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (!header) {
                // The first line must be the EXTM3U tag (a UTF-8 BOM is tolerated).
                if (!line.replace("\uFEFF", "").startsWith("#EXTM3U")) {
                    throw new IOException("Input does not start with the #EXTM3U header");
                }
                header = true;
            } else if (line.startsWith("#EXT-X-STREAM-INF")) {
                return new ParsedPlaylist(uri.toString());
            } else if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) {
                // "#EXT-X-MEDIA-SEQUENCE: 7" gives 7; a non-numeric value throws
                // NumberFormatException.
                mediaSequence = Long.parseLong(line.substring(line.indexOf(':') + 1).trim());
            } else if (line.startsWith("#EXTINF:")) {
                String value = line.substring(8);
                int comma = value.indexOf(',');
                // Converts seconds to microseconds, so "#EXTINF:9.976,Title" gives 9976000; the
                // title after the comma is ignored.
                segmentDurationUs = (long) (Double.parseDouble(comma >= 0 ? value.substring(0, comma) : value) * 1000000);
            } else if (line.startsWith("#EXT-X-KEY:")) {
                String method = find(METHOD, line);
                // NONE clears the key for the segments that follow; a missing METHOD yields null
                // and falls into the unsupported branch.
                if ("NONE".equals(method)) {
                    keyUri = null;
                    keyIv = null;
                } else if ("AES-128".equals(method)) {
                    keyUri = find(URI_ATTR, line);
                    keyIv = find(IV, line);
                } else {
                    throw new IOException("Unsupported encryption method " + method);
                }
            } else if (!line.startsWith("#")) {
                // Without an IV attribute the segment's media sequence number is the IV.
                String iv = keyUri == null ? null : keyIv != null ? keyIv : "0x" + Long.toHexString(mediaSequence);
                // With a key but no IV attribute, media sequence 26 gives the IV "0x1a".
                segments.add(new HlsMediaPlaylist.EncryptionKeyInfo(line, segmentDurationUs, keyUri, iv));
                mediaSequence++;
                // The reset means a URI line with no EXTINF before it records a duration of 0.
                segmentDurationUs = 0;
            }
        }
        // Only input made entirely of blank lines reaches this point without a header.
        if (!header) {
            throw new IOException("Empty playlist");
        }
        return new HlsMediaPlaylist(uri.toString(), segments);
    }

    private static String find(Pattern pattern, String line) {
        Matcher matcher = pattern.matcher(line);
        return matcher.find() ? matcher.group(1) : null;
    }
}
