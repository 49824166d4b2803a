package com.evrolix.hlsdownloader.model.from_exo;

import android.net.Uri;

import java.net.URI;

/**
 * Resolves the relative URIs found in a playlist (segments, keys) against the playlist URI.
 */
public final class SegmentLoader {

    private SegmentLoader() {
    }

    /**
     * An absolute reference is returned as is; "seg1.ts" against "http://h/a/index.m3u8" gives
     * "http://h/a/seg1.ts".
     */
    public static String buildUrl(String baseUrl, String reference) {
        if (baseUrl == null) {
            return reference;
        }
        try {
            return URI.create(baseUrl).resolve(reference.trim().replace(" ", "%20")).toString();
        } catch (IllegalArgumentException e) {
            return reference;
        }
    }

    public static Uri resolve(String baseUri, String reference) {
        return Uri.parse(buildUrl(baseUri, reference));
    }
}
