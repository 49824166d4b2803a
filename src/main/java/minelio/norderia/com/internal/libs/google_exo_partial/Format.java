package minelio.norderia.com.internal.libs.google_exo_partial;

/**
 * The format of one stream of a manifest. Unknown values are null, or -1 for numbers.
 */
public final class Format {
    public final String id;
    public final String codecs;
    public final int bitrate;
    public final int width;
    public final int height;
    public final String language;

    public Format(String id, String codecs, int bitrate, int width, int height, String language) {
        this.id = id;
        this.codecs = codecs;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.language = language;
    }
}
