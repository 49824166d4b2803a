package com.evrolix.hlsdownloader.model.from_exo;

import java.util.Collections;
import java.util.List;

/**
 * A media playlist: its segments in play order and their total duration.
 */
public class HlsMediaPlaylist extends ParsedPlaylist {

    /**
     * Segment URIs resolve against this URL.
     */
    public final String baseUrl;
    public final List<EncryptionKeyInfo> segments;
    public final long durationUs;

    public HlsMediaPlaylist(String baseUri, List<EncryptionKeyInfo> segments) {
        super(baseUri);
        this.baseUrl = baseUri;
        this.segments = Collections.unmodifiableList(segments);
        long total = 0;
        for (EncryptionKeyInfo segment : segments) {
            total += segment.durationUs;
        }
        this.durationUs = total;
    }

    /**
     * One segment: its URI, duration and the AES-128 key that applies to it, if any.
     */
    public static class EncryptionKeyInfo {

        public final String url;
        public final long durationUs;
        public final boolean isEncrypted;
        /**
         * Key URI as written in the playlist (may be relative), null when not encrypted.
         */
        public final String encryptionKeyUri;
        /**
         * Hex IV ("0x..."); when the playlist gives none it is the media sequence number.
         */
        public final String encryptionIv;

        public EncryptionKeyInfo(String url, long durationUs, String encryptionKeyUri, String encryptionIv) {
            this.url = url;
            this.durationUs = durationUs;
            this.isEncrypted = encryptionKeyUri != null;
            this.encryptionKeyUri = encryptionKeyUri;
            this.encryptionIv = encryptionIv;
        }
    }
}
