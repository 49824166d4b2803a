/*
 * Checks that a named group resolves to its own capturing group when optional non-capturing groups
 * and a two-branch alternation come before it. It also checks that a name declared in the branch
 * that did not match gives null, while an undeclared name gives null from namedGroupOrNull and an
 * IndexOutOfBoundsException from namedGroup.
 */
package minelio.norderia.com.internal.libs.regex;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Named groups as the URL parser writes them: in alternations, beside groups that do not count. */
public class NamedPatternTest {

    @Test
    public void namesFindTheirGroupsPastUnnamedOnes() {
        NamedPattern pattern = NamedPattern.compile("(?:https?://)?[\\w.(]+/watch\\?\\(?.*?"
                + "(v=(?<videoid>[\\w-]{11}).*?&list=(?<listid>[^&]+)|list=(?<listid2>[^&]+).*?&v=(?<videoid2>[\\w-]{11}))(?=$)");
        NamedMatcher matcher = pattern.matcher("https://site.example/watch?list=PL42&v=abcdefghijk");
        assertTrue(matcher.find());
        assertEquals("PL42", matcher.namedGroup("listid2"));
        assertEquals("abcdefghijk", matcher.namedGroupOrNull("videoid2"));
        // videoid is declared but sits in the first branch, which this URL does not match, so it
        // holds nothing.
        assertNull(matcher.namedGroupOrNull("videoid"));
        assertNull(matcher.namedGroupOrNull("nosuchname"));
        try {
            matcher.namedGroup("nosuchname");
            throw new AssertionError("an unknown name must throw");
        } catch (IndexOutOfBoundsException expected) {
        }
    }
}
