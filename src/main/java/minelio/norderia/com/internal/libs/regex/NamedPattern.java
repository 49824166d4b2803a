package minelio.norderia.com.internal.libs.regex;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A regular expression with named groups written as {@code (?<name>...)}. The names are taken out
 * and the groups become plain capturing groups, so group {@code indexOf(name) + 1} of the
 * {@link NamedMatcher} holds the named match.
 */
public class NamedPattern
   {
   private final Pattern pattern;
   private final String namedPattern;
   private final List<String> groupNames;

   private NamedPattern(String regex, int flags)
      {
      this.namedPattern = regex;
      this.groupNames = new ArrayList<>();
      this.pattern = Pattern.compile(stripNames(regex, groupNames), flags);
      }

   public static NamedPattern compile(String regex)
      {
      return new NamedPattern(regex, 0);
      }

   public static NamedPattern compile(String regex, int flags)
      {
      return new NamedPattern(regex, flags);
      }

   public NamedMatcher matcher(CharSequence input)
      {
      return new NamedMatcher(this, input);
      }

   /**
    * The compiled pattern, without the group names.
    */
   public Pattern pattern()
      {
      return pattern;
      }

   /**
    * The position of the name among the capturing groups (0 for group 1), or -1.
    */
   public int indexOf(String name)
      {
      return groupNames.indexOf(name);
      }

   /**
    * Lists every capturing group in order (null for an unnamed one) and removes the names.
    */
   private static String stripNames(String regex, List<String> names)
      {
      StringBuilder out = new StringBuilder(regex.length());
      boolean inClass = false;
      for (int i = 0; i < regex.length(); i++)
         {
         char c = regex.charAt(i);
         if (c == '\\' && i + 1 < regex.length())
            {
            out.append(c).append(regex.charAt(++i));
            continue;
            }
         if (inClass)
            {
            if (c == ']')
               inClass = false;
            out.append(c);
            continue;
            }
         if (c == '[')
            {
            inClass = true;
            out.append(c);
            continue;
            }
         if (c == '(')
            {
            if (regex.startsWith("?<", i + 1) && i + 3 < regex.length()
                    && regex.charAt(i + 3) != '=' && regex.charAt(i + 3) != '!')
               {
               int close = regex.indexOf('>', i + 3);
               if (close < 0)
                  throw new IllegalArgumentException("Unclosed group name in " + regex);
               names.add(regex.substring(i + 3, close));
               out.append('(');
               i = close;
               continue;
               }
            if (!regex.startsWith("?", i + 1))
               names.add(null);
            }
         out.append(c);
         }
      return out.toString();
      }

   @Override
   public boolean equals(Object other)
      {
      return other instanceof NamedPattern
              && namedPattern.equals(((NamedPattern) other).namedPattern)
              && pattern.flags() == ((NamedPattern) other).pattern.flags();
      }

   @Override
   public int hashCode()
      {
      return namedPattern.hashCode() ^ pattern.flags();
      }

   @Override
   public String toString()
      {
      return namedPattern;
      }
   }
