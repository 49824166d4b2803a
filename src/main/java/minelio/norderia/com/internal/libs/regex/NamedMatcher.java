package minelio.norderia.com.internal.libs.regex;

import java.util.regex.Matcher;

/**
 * A wrapper object that allows the usual Matcher methods to be applied to a
 * {@link NamedPattern} object. Most operations are simple pass-through calls to
 * the Matcher on which it's based.
 */
public class NamedMatcher implements NamedMatchResult
   {
   private Matcher matcher;
   private NamedPattern pattern;

   /**
    * Builds a fresh Matcher over the sequence from the wrapped pattern. The pattern is kept for
    * name lookups.
    */
   NamedMatcher(NamedPattern namedPattern, CharSequence sequence)
      {
      this.pattern = namedPattern;
      this.matcher = namedPattern.pattern().matcher(sequence);
      }

   /**
    * @return get the mapped group or <code>null</code> if it cannot be matched.
    */
   public String namedGroupOrNull(String name)
      {
      // Null covers an unknown name, a call before a successful match, and a group that took no
      // part in the match.
      try
         {
         return namedGroup(name);
         }
      catch (Exception e)
         {
         return null;
         }
      }

   /**
    * See {@link Matcher#matches()}
    */
   public boolean matches()
      {
      return matcher.matches();
      }

   /**
    * See {@link Matcher#find()}
    */
   public boolean find()
      {
      return matcher.find();
      }

   /**
    * See {@link Matcher#group()}
    */
   @Override
   public String group()
      {
      return matcher.group();
      }

   /**
    * See {@link Matcher#group(int)}
    */
   @Override
   public String group(int group)
      {
      return matcher.group(group);
      }

   /**
    * See {@link Matcher#groupCount()}
    */
   @Override
   public int groupCount()
      {
      return matcher.groupCount();
      }

   /**
    * Return the string that was matched by a named-capturing group.
    *
    * @param name the mapped name of the group of interest. This must be one of
    *             the names used in the pattern.
    * @return the String that was matched by the group with the specified name.
    * @throws IndexOutOfBoundsException if the named group does not exist
    */
   public String namedGroup(String name)
      {
      // Lookup needs a prior successful match, otherwise group() throws IllegalStateException.
      int index = groupIndex(name);
      if (index < 0)
         throw new IndexOutOfBoundsException("No group \"" + name + "\"");
      return group(index);
      }

   /**
    * Pass through to {@link NamedPattern#indexOf(String)}.
    *
    * @return the group index in the matcher that saved the data
    */
   private int groupIndex(String name)
      {
      // +1 to map the group index
      int idx = pattern.indexOf(name);
      // Shifted by one because Matcher group 0 is the whole match, so name index 0 maps to group
      // 1. -1 stays -1 so namedGroup can reject it.
      return (idx > -1) ? idx + 1 : -1;
      }

   /**
    * See {@link Matcher#start()}
    */
   @Override
   public int start()
      {
      return matcher.start();
      }

   /**
    * See {@link Matcher#start(int)}
    */
   @Override
   public int start(int group)
      {
      return matcher.start(group);
      }

   /**
    * See {@link Matcher#end()}
    */
   @Override
   public int end()
      {
      return matcher.end();
      }

   /**
    * See {@link Matcher#end(int)}
    */
   @Override
   public int end(int group)
      {
      return matcher.end(group);
      }

   @Override
   public boolean equals(Object other)
      {
      if (other == this)
         return true;

      if (other == null)
         return false;

      if (!(other instanceof NamedMatcher))
         return false;

      // Matcher keeps Object identity equality, so this holds only when both share the same
      // Matcher instance.
      NamedMatcher otherMatcher = (NamedMatcher)other;
      return pattern.equals(otherMatcher.pattern) &&
              matcher.equals(otherMatcher.matcher);
      }

   @Override
   public int hashCode()
      {
      return pattern.hashCode() ^ matcher.hashCode();
      }

   @Override
   public String toString()
      {
      return matcher.toString();
      }
   }
