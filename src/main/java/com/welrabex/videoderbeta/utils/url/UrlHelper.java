package com.welrabex.videoderbeta.utils.url;

import android.support.annotation.Nullable;

import java.net.URI;
import java.net.URISyntaxException;

public class UrlHelper {

    /**
     * Null or empty input returns "" rather than null.
     */
    @Nullable
    public static String extractHost(@Nullable String url) {
        if (url == null || url.isEmpty()) {
            return "";
        }
        String host;
        boolean shouldPrependSSL = url.startsWith("https://");
        int endOfHostIndex = url.indexOf('/', 8);
        if (endOfHostIndex != -1) {
            url = url.substring(0, endOfHostIndex);
        }
        try {
            URI uri = new URI(url);
            host = uri.getHost();
        } catch (URISyntaxException e) {
            host = null;
            e.printStackTrace();
        }

        // If no host can be parsed, the truncated URL is returned as is.
        if (host == null || host.isEmpty()) {
            return url;
        }
        if (shouldPrependSSL) {
            host = "https://" + host;
        } else {
            host = host.startsWith("www.") ? host.substring(4) : host;
        }

        return host;

    }
}
