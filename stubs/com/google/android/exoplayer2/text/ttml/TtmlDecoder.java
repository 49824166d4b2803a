/*
 * Stand-in for ExoPlayer 2's text.ttml.TtmlDecoder (com.google.android.exoplayer2.text.ttml), which
 * is not served. A TTML parser written after the TTML format: each p element becomes a cue, its
 * text taken from the element and its spans, br as a line break; begin, end and dur are read as
 * clock times (hh:mm:ss.fraction, hh:mm:ss:frames) or offsets (h, m, s, ms, f, t), relative to
 * the begin of the enclosing body and div.
 */
package com.google.android.exoplayer2.text.ttml;

import android.util.Xml;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.SimpleSubtitleDecoder;
import com.google.android.exoplayer2.text.Subtitle;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses TTML documents.
 */
public final class TtmlDecoder extends SimpleSubtitleDecoder {

    private static final Pattern CLOCK = Pattern.compile(
            "^(\\d+):(\\d{2}):(\\d{2})(?:(\\.\\d+)|:(\\d+(?:\\.\\d+)?))?$");
    private static final Pattern OFFSET = Pattern.compile("^(\\d+(?:\\.\\d+)?)(h|m|s|ms|f|t)$");

    private double frameRate = 30;
    private double tickRate = 1;

    @Override
    protected Subtitle decode(String text) {
        List<Long> starts = new ArrayList<>();
        List<Long> ends = new ArrayList<>();
        List<Cue> cues = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(text));
            Deque<Long> parentBegins = new ArrayDeque<>();
            parentBegins.push(0L);
            StringBuilder paragraph = null;
            long pStart = 0;
            long pEnd = 0;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String name = localName(parser.getName());
                    long base = parentBegins.peek();
                    if ("tt".equals(name)) {
                        readRates(parser);
                    } else if ("br".equals(name) && paragraph != null) {
                        paragraph.append('\n');
                    } else if ("p".equals(name)) {
                        pStart = base + Math.max(0, time(attribute(parser, "begin")));
                        long end = time(attribute(parser, "end"));
                        long dur = time(attribute(parser, "dur"));
                        // A p with neither end nor dur stays open until Long.MAX_VALUE here;
                        // ExoPlayer instead ends it at its enclosing element's end.
                        pEnd = end >= 0 ? base + end : dur >= 0 ? pStart + dur : Long.MAX_VALUE;
                        paragraph = new StringBuilder();
                    } else if ("body".equals(name) || "div".equals(name)) {
                        parentBegins.push(base + Math.max(0, time(attribute(parser, "begin"))));
                    }
                } else if (event == XmlPullParser.TEXT && paragraph != null) {
                    paragraph.append(parser.getText().replaceAll("\\s+", " "));
                } else if (event == XmlPullParser.END_TAG) {
                    String name = localName(parser.getName());
                    if ("p".equals(name) && paragraph != null) {
                        String cueText = paragraph.toString().replaceAll(" *\n *", "\n").trim();
                        if (!cueText.isEmpty() && pEnd > pStart) {
                            starts.add(pStart);
                            ends.add(pEnd);
                            cues.add(new Cue(cueText));
                        }
                        paragraph = null;
                    } else if ("body".equals(name) || "div".equals(name)) {
                        parentBegins.pop();
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            // Any parse failure surfaces as IllegalArgumentException here, whereas ExoPlayer's
            // TtmlDecoder throws SubtitleDecoderException.
            throw new IllegalArgumentException("Unable to decode TTML: " + e.getMessage(), e);
        }
        return new TtmlSubtitle(starts, ends, cues);
    }

    /**
     * Only frameRate and tickRate are read; frameRateMultiplier and subFrameRate are ignored here,
     * whereas ExoPlayer scales the frame rate by the multiplier.
     */
    private void readRates(XmlPullParser parser) {
        String fps = attribute(parser, "frameRate");
        String ticks = attribute(parser, "tickRate");
        if (fps != null) {
            frameRate = Double.parseDouble(fps);
        }
        if (ticks != null) {
            tickRate = Double.parseDouble(ticks);
        }
    }

    /** Microseconds of a TTML time expression, or -1 when absent or unreadable. */
    private long time(String value) {
        if (value == null) {
            return -1;
        }
        value = value.trim();
        Matcher m = CLOCK.matcher(value);
        if (m.matches()) {
            double seconds = Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60
                    + Long.parseLong(m.group(3));
            if (m.group(4) != null) {
                seconds += Double.parseDouble(m.group(4));
            } else if (m.group(5) != null) {
                seconds += Double.parseDouble(m.group(5)) / frameRate;
            }
            return (long) (seconds * 1000000);
        }
        m = OFFSET.matcher(value);
        if (m.matches()) {
            double amount = Double.parseDouble(m.group(1));
            String unit = m.group(2);
            double seconds = "h".equals(unit) ? amount * 3600 : "m".equals(unit) ? amount * 60
                    : "s".equals(unit) ? amount : "ms".equals(unit) ? amount / 1000
                    : "f".equals(unit) ? amount / frameRate : amount / tickRate;
            return (long) (seconds * 1000000);
        }
        return -1;
    }

    /** An attribute's value by local name, whatever its namespace prefix. */
    private static String attribute(XmlPullParser parser, String name) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (name.equals(localName(parser.getAttributeName(i)))) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }

    private static String localName(String name) {
        int colon = name.indexOf(':');
        return colon >= 0 ? name.substring(colon + 1) : name;
    }
}
