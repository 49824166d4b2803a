/*
 * Stand-in for ExoPlayer 2's text.webvtt.WebvttDecoder (com.google.android.exoplayer2.text.webvtt),
 * which is not served. A WebVTT parser written after the WebVTT format: header, cue blocks with
 * optional identifiers, timings and settings (line, position, size, align); NOTE, STYLE and REGION
 * blocks are skipped, markup tags are removed and character references decoded.
 */
package com.google.android.exoplayer2.text.webvtt;

import android.text.Layout;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.SimpleSubtitleDecoder;
import com.google.android.exoplayer2.text.Subtitle;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses WebVTT files.
 */
public final class WebvttDecoder extends SimpleSubtitleDecoder {

    private static final Pattern TIMING = Pattern.compile(
            "^\\s*(\\S+)\\s+-->\\s+(\\S+)(.*)$");
    private static final Pattern TIMESTAMP = Pattern.compile("^(?:(\\d+):)?(\\d{2}):(\\d{2})\\.(\\d{3})$");

    @Override
    protected Subtitle decode(String text) {
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        String[] lines = text.split("\r\n|\r|\n", -1);
        if (lines.length == 0 || !lines[0].startsWith("WEBVTT")
                || (lines[0].length() > 6 && !Character.isWhitespace(lines[0].charAt(6)))) {
            // A missing header fails with IllegalArgumentException here; ExoPlayer's WebvttDecoder
            // throws SubtitleDecoderException instead.
            throw new IllegalArgumentException("Not a WebVTT file: missing WEBVTT header");
        }
        List<WebvttCue> cues = new ArrayList<>();
        int i = 1;
        // the rest of the header block
        while (i < lines.length && !lines[i].trim().isEmpty()) {
            i++;
        }
        while (i < lines.length) {
            while (i < lines.length && lines[i].trim().isEmpty()) {
                i++;
            }
            int start = i;
            while (i < lines.length && !lines[i].trim().isEmpty()) {
                i++;
            }
            if (start < i) {
                WebvttCue cue = parseBlock(lines, start, i);
                if (cue != null) {
                    cues.add(cue);
                }
            }
        }
        return new WebvttSubtitle(cues);
    }

    /** A cue from the lines [from, to) of a block, or null for other blocks and broken cues. */
    private static WebvttCue parseBlock(String[] lines, int from, int to) {
        String first = lines[from];
        // STYLE blocks are skipped, so CSS cue styling, which ExoPlayer parses and applies, is
        // lost here.
        if (first.startsWith("NOTE") || first.startsWith("STYLE") || first.startsWith("REGION")) {
            return null;
        }
        int timingLine = first.contains("-->") ? from : from + 1;
        if (timingLine >= to) {
            return null;
        }
        Matcher m = TIMING.matcher(lines[timingLine]);
        if (!m.matches()) {
            return null;
        }
        long startUs = parseTimestampUs(m.group(1));
        long endUs = parseTimestampUs(m.group(2));
        if (startUs < 0 || endUs < 0) {
            return null;
        }
        StringBuilder payload = new StringBuilder();
        for (int k = timingLine + 1; k < to; k++) {
            if (payload.length() > 0) {
                payload.append('\n');
            }
            payload.append(lines[k]);
        }
        return buildCue(startUs, endUs, cleanText(payload.toString()), m.group(3).trim());
    }

    /** Microseconds of "hh:mm:ss.ttt" or "mm:ss.ttt", or -1. */
    static long parseTimestampUs(String value) {
        Matcher m = TIMESTAMP.matcher(value);
        if (!m.matches()) {
            return -1;
        }
        long hours = m.group(1) != null ? Long.parseLong(m.group(1)) : 0;
        long ms = ((hours * 60 + Long.parseLong(m.group(2))) * 60 + Long.parseLong(m.group(3))) * 1000
                + Long.parseLong(m.group(4));
        return ms * 1000;
    }

    /** Removes markup tags and decodes the character references WebVTT allows. */
    private static String cleanText(String payload) {
        // Every tag is stripped, leaving plain text; ExoPlayer turns b, i, u, c and similar tags
        // into styled spans instead.
        String text = payload.replaceAll("<[^>]*>", "");
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&nbsp;", "\u00A0")
                .replace("&lrm;", "\u200E").replace("&rlm;", "\u200F").replace("&amp;", "&");
    }

    private static WebvttCue buildCue(long startUs, long endUs, String text, String settings) {
        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        float line = Cue.DIMEN_UNSET;
        int lineType = Cue.TYPE_UNSET;
        int lineAnchor = Cue.TYPE_UNSET;
        float position = Cue.DIMEN_UNSET;
        int positionAnchor = Cue.TYPE_UNSET;
        float size = Cue.DIMEN_UNSET;
        int alignAnchor = Cue.ANCHOR_TYPE_MIDDLE;
        for (String setting : settings.split("\\s+")) {
            int colon = setting.indexOf(':');
            if (colon <= 0) {
                continue;
            }
            String name = setting.substring(0, colon);
            String value = setting.substring(colon + 1);
            String anchor = null;
            int comma = value.indexOf(',');
            if (comma >= 0) {
                anchor = value.substring(comma + 1);
                value = value.substring(0, comma);
            }
            try {
                if ("line".equals(name)) {
                    if (value.endsWith("%")) {
                        line = percent(value);
                        lineType = Cue.LINE_TYPE_FRACTION;
                    } else {
                        line = Integer.parseInt(value);
                        lineType = Cue.LINE_TYPE_NUMBER;
                    }
                    lineAnchor = anchor != null ? anchorType(anchor) : Cue.ANCHOR_TYPE_START;
                } else if ("position".equals(name)) {
                    position = percent(value);
                    if (anchor != null) {
                        positionAnchor = anchorType(anchor);
                    }
                } else if ("size".equals(name)) {
                    size = percent(value);
                } else if ("align".equals(name)) {
                    alignAnchor = anchorType(value);
                    alignment = alignAnchor == Cue.ANCHOR_TYPE_START ? Layout.Alignment.ALIGN_NORMAL
                            : alignAnchor == Cue.ANCHOR_TYPE_END ? Layout.Alignment.ALIGN_OPPOSITE
                            : Layout.Alignment.ALIGN_CENTER;
                }
            } catch (NumberFormatException ignored) {
                // a malformed setting is dropped, as the format asks
            }
        }
        if (position != Cue.DIMEN_UNSET && positionAnchor == Cue.TYPE_UNSET) {
            positionAnchor = alignAnchor;
        }
        return new WebvttCue(startUs, endUs, text, alignment, line, lineType, lineAnchor, position,
                positionAnchor, size);
    }

    private static float percent(String value) {
        if (!value.endsWith("%")) {
            throw new NumberFormatException(value);
        }
        return Float.parseFloat(value.substring(0, value.length() - 1)) / 100f;
    }

    private static int anchorType(String value) {
        switch (value) {
            case "start":
            case "left":
            case "line-left":
                return Cue.ANCHOR_TYPE_START;
            case "end":
            case "right":
            case "line-right":
                return Cue.ANCHOR_TYPE_END;
            default:
                return Cue.ANCHOR_TYPE_MIDDLE;
        }
    }
}
