package minelio.norderia.com.internal.libs.regex;

import java.util.regex.MatchResult;

/**
 * A MatchResult type implemented by {@code NamedMatcher}.
 */
public interface NamedMatchResult extends MatchResult {
}
