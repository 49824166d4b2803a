/*
 * Null-tolerant string helpers: trimming chosen characters or whitespace from either end,
 * title-casing the first character, and joining iterated objects with a separator. Null input
 * comes back as null instead of throwing, and strip is stripStart followed by stripEnd.
 */
package minelio.norderia.com.internal.libs.text;

import java.util.Iterator;

public class StringUtils {
    public static String strip(String str, String stripChars) {
        // Example: strip("xxhixx", "x") gives "hi"; a set of "xy" would strip any mix of x and y.
        if (isEmpty(str)) {
            return str;
        } else {
            str = stripStart(str, stripChars);
            return stripEnd(str, stripChars);
        }
    }

    // A null stripChars strips whitespace; an empty one strips nothing
    public static String stripStart(String str, String stripChars) {
        if (str == null) {
            return str;
        } else {
            int strLen = str.length();
            if (strLen == 0) {
                return str;
            } else {
                int start = 0;
                if (stripChars == null) {
                    // Advances start past leading whitespace; example: "  a " becomes "a ".
                    for (; start != strLen && Character.isWhitespace(str.charAt(start)); ++start) {
                    }
                } else {
                    if (stripChars.isEmpty()) {
                        return str;
                    }
                    // Each leading character found anywhere in stripChars is removed, so the order
                    // of stripChars does not matter.
                    for (; start != strLen && stripChars.indexOf(str.charAt(start)) != -1; ++start) {
                    }
                }
                str = str.substring(start);
            }

            return str;
        }
    }

    // A null stripChars strips whitespace; an empty one strips nothing
    public static String stripEnd(String str, String stripChars) {
        if (str == null) {
            return str;
        } else {
            int end = str.length();
            if (end == 0) {
                return str;
            } else {
                if (stripChars == null) {
                    // Scans back from the end; end is exclusive, so it checks end - 1. Example: "a
                    // " with null gives "a".
                    for (; end != 0 && Character.isWhitespace(str.charAt(end - 1)); --end) {
                    }
                } else {
                    if (stripChars.isEmpty()) {
                        return str;
                    }
                    for (; end != 0 && stripChars.indexOf(str.charAt(end - 1)) != -1; --end) {
                    }
                }

                str = str.substring(0, end);
            }

            return str;
        }
    }

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static String capitalize(String str) {
        if (str == null){
            return str;
        }
        int stringLength = str.length();
        if (stringLength == 0) {
            return str;
        } else {
            // Works by code point so a surrogate pair at the start is title-cased as one
            // character.
            int firstCodepoint = str.codePointAt(0);
            int newCodePoint = Character.toTitleCase(firstCodepoint);
            if (firstCodepoint == newCodePoint) {
                return str;
            } else {
                // Sized by char length, which is at least the code-point count, so it never
                // overflows; outOffset tracks how many code points were filled.
                int[] newCodePointArray = new int[stringLength];
                int outOffset = 0;
                newCodePointArray[outOffset++] = newCodePoint;

                // Each step reads the code point at offset and then advances by its char count;
                // example: "élan" becomes "Élan".
                for (int offset = Character.charCount(firstCodepoint); offset < stringLength; offset += Character.charCount(newCodePoint)) {
                    newCodePoint = str.codePointAt(offset);
                    newCodePointArray[outOffset++] = newCodePoint;
                }

                return new String(newCodePointArray, 0, outOffset);
            }
        }
    }

    public static String join(Iterator<?> iterator, String separator) {
        if (iterator == null) {
            return null;
        } else if (!iterator.hasNext()) {
            return "";
        } else {
            Object first = iterator.next();
            if (!iterator.hasNext()) {
                // A single element comes back without any separator; a null element becomes "".
                return first == null ? "" : first.toString();
            } else {
                StringBuilder buf = new StringBuilder(256);
                if (first != null) {
                    buf.append(first);
                }

                while(iterator.hasNext()) {
                    // A null separator concatenates elements directly; null elements add nothing,
                    // so ["a", null, "c"] with "," gives "a,,c".
                    if (separator != null) {
                        buf.append(separator);
                    }

                    Object obj = iterator.next();
                    if (obj != null) {
                        buf.append(obj);
                    }
                }

                return buf.toString();
            }
        }
    }
}
