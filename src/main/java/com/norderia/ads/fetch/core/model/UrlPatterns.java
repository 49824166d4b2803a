/*
 * Carries four optional compiled java.util.regex Pattern values, each of which may be null, set
 * once in the constructor and only read afterwards; AdResponse holds at most one such object, and
 * that reference can itself be null.
 */
package com.norderia.ads.fetch.core.model;

import android.support.annotation.Nullable;

import java.util.regex.Pattern;

public class UrlPatterns {

    private @Nullable
    Pattern urlPattern;
    private @Nullable
    Pattern clickPattern;
    private @Nullable
    Pattern videoPattern;
    private @Nullable Pattern skipPattern;

    /**
     * The patterns arrive already compiled, so any syntax error surfaces where they are built, not
     * in this class.
     */
    public UrlPatterns(@Nullable Pattern urlPattern, @Nullable Pattern clickPattern,
                       @Nullable Pattern videoPattern, @Nullable Pattern skipPattern) {
        this.urlPattern = urlPattern;
        this.clickPattern = clickPattern;
        this.videoPattern = videoPattern;
        this.skipPattern = skipPattern;
    }

    public @Nullable
    Pattern getUrlPattern() {
        return urlPattern;
    }

    public @Nullable
    Pattern getClickPattern() {
        return clickPattern;
    }

    public @Nullable
    Pattern getVideoPattern() {
        return videoPattern;
    }

    public @Nullable
    Pattern getSkipPattern() {
        return skipPattern;
    }
}
