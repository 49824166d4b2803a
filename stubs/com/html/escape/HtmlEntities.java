/*
 * Stand-in for com.html.escape.HtmlEntities, a library that is not served. Hands the decoding of
 * HTML character references on to unbescape (org.unbescape:unbescape), which the registry serves.
 */
package com.html.escape;

import org.unbescape.html.HtmlEscape;

/**
 * Decodes HTML entities.
 */
public final class HtmlEntities {

    private HtmlEntities() {
    }

    /**
     * The text with every character reference replaced by its character, e.g. "&amp;#xe9;" gives
     * "é" and "&amp;amp;" gives "&amp;".
     */
    public static String decode(String text) {
        return HtmlEscape.unescapeHtml(text);
    }
}
