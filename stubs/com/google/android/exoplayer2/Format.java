/*
 * Stand-in for ExoPlayer 2's Format (com.google.android.exoplayer2), which is not served. Only the
 * text sample format the app builds.
 */
package com.google.android.exoplayer2;

/**
 * Describes a media format; here a text track: its MIME type and language.
 */
public final class Format {

    public final String id;
    public final String sampleMimeType;
    public final int selectionFlags;
    public final String language;

    private Format(String id, String sampleMimeType, int selectionFlags, String language) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.selectionFlags = selectionFlags;
        this.language = language;
    }

    /**
     * A text format, e.g. sampleMimeType "text/vtt" or "application/ttml+xml".
     */
    public static Format createTextSampleFormat(String id, String sampleMimeType, int selectionFlags,
                                                String language) {
        return new Format(id, sampleMimeType, selectionFlags, language);
    }
}
