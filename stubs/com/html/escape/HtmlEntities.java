/*
 * Stand-in for com.html.escape.HtmlEntities, a library that is not served. Decodes HTML character
 * references: numeric ones (decimal and hex, any code point) and the named ones of HTML 4
 * (markup, Latin-1, common punctuation and symbols).
 */
package com.html.escape;

import java.util.HashMap;
import java.util.Map;

/**
 * Decodes HTML entities.
 */
public final class HtmlEntities {

    /** Names of the Latin-1 characters U+00A0 to U+00FF, in code point order. */
    private static final String LATIN1 = "nbsp iexcl cent pound curren yen brvbar sect uml copy ordf"
            + " laquo not shy reg macr deg plusmn sup2 sup3 acute micro para middot cedil sup1 ordm"
            + " raquo frac14 frac12 frac34 iquest Agrave Aacute Acirc Atilde Auml Aring AElig Ccedil"
            + " Egrave Eacute Ecirc Euml Igrave Iacute Icirc Iuml ETH Ntilde Ograve Oacute Ocirc Otilde"
            + " Ouml times Oslash Ugrave Uacute Ucirc Uuml Yacute THORN szlig agrave aacute acirc"
            + " atilde auml aring aelig ccedil egrave eacute ecirc euml igrave iacute icirc iuml eth"
            + " ntilde ograve oacute ocirc otilde ouml divide oslash ugrave uacute ucirc uuml yacute"
            + " thorn yuml";

    private static final Map<String, Integer> NAMED = new HashMap<>();

    static {
        String[] latin1 = LATIN1.split(" ");
        for (int i = 0; i < latin1.length; i++) {
            NAMED.put(latin1[i], 0xA0 + i);
        }
        Object[] others = {"quot", 34, "amp", 38, "apos", 39, "lt", 60, "gt", 62, "OElig", 338,
                "oelig", 339, "Scaron", 352, "scaron", 353, "Yuml", 376, "fnof", 402, "circ", 710,
                "tilde", 732, "ensp", 8194, "emsp", 8195, "thinsp", 8201, "zwnj", 8204, "zwj", 8205,
                "lrm", 8206, "rlm", 8207, "ndash", 8211, "mdash", 8212, "lsquo", 8216, "rsquo", 8217,
                "sbquo", 8218, "ldquo", 8220, "rdquo", 8221, "bdquo", 8222, "dagger", 8224,
                "Dagger", 8225, "bull", 8226, "hellip", 8230, "permil", 8240, "prime", 8242,
                "Prime", 8243, "lsaquo", 8249, "rsaquo", 8250, "euro", 8364, "trade", 8482,
                "larr", 8592, "uarr", 8593, "rarr", 8594, "darr", 8595, "harr", 8596, "minus", 8722,
                "infin", 8734, "ne", 8800, "le", 8804, "ge", 8805, "hearts", 9829};
        for (int i = 0; i < others.length; i += 2) {
            NAMED.put((String) others[i], (Integer) others[i + 1]);
        }
    }

    private HtmlEntities() {
    }

    /**
     * The text with every known character reference replaced by its character, e.g. "&amp;#xe9;"
     * gives "é" and "&amp;amp;" gives "&amp;". References that are unknown, invalid or lack the
     * closing ';' stay as written.
     */
    public static String decode(String text) {
        if (text == null || text.indexOf('&') < 0) {
            return text;
        }
        StringBuilder out = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int end = c == '&' ? text.indexOf(';', i + 1) : -1;
            int code = end > i + 1 && end - i <= 33 ? codePoint(text.substring(i + 1, end)) : -1;
            if (code >= 0) {
                out.appendCodePoint(code);
                i = end + 1;
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    /** The code point a reference body ("#233", "#xe9", "eacute") stands for, or -1. */
    private static int codePoint(String body) {
        if (body.charAt(0) != '#') {
            Integer named = NAMED.get(body);
            return named != null ? named : -1;
        }
        boolean hex = body.length() > 1 && (body.charAt(1) == 'x' || body.charAt(1) == 'X');
        String digits = body.substring(hex ? 2 : 1);
        if (digits.isEmpty()) {
            return -1;
        }
        try {
            int code = Integer.parseInt(digits, hex ? 16 : 10);
            return Character.isValidCodePoint(code) ? code : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
