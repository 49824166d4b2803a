/*
 * Stand-in for ExoPlayer 2's text.SubtitleDecoderFactory (com.google.android.exoplayer2.text),
 * which is not served.
 */
package com.google.android.exoplayer2.text;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.text.ttml.TtmlDecoder;
import com.google.android.exoplayer2.text.webvtt.WebvttDecoder;

/**
 * Makes a decoder for a subtitle format.
 */
public interface SubtitleDecoderFactory {

    /**
     * WebVTT ("text/vtt") and TTML ("application/ttml+xml"); other types are refused.
     */
    SubtitleDecoderFactory DEFAULT = new SubtitleDecoderFactory() {
        @Override
        public SubtitleDecoder createDecoder(Format format) {
            String mime = format.sampleMimeType;
            if ("text/vtt".equals(mime)) {
                return new WebvttDecoder();
            } else if ("application/ttml+xml".equals(mime)) {
                return new TtmlDecoder();
            }
            throw new IllegalArgumentException("Attempted to create decoder for unsupported format: " + mime);
        }
    };

    SubtitleDecoder createDecoder(Format format);
}
