package com.drabenix.util;

/**
 * Static helpers over character sequences.  The content-based
 * {@link #hashCode(CharSequence)}, {@link #equals(CharSequence, CharSequence)}
 * and {@link #compare(CharSequence, CharSequence)} are what every
 * {@link CharArrayReference} implementation uses, so that equal text built by
 * different implementations hashes, compares and orders alike.
 */
public final class Strings
{
   private Strings()
   {
   }

   /**
    * Hash the characters with the formula of {@link String#hashCode()}.
    */
   public static int hashCode( CharSequence s)
   {
      int hash = 0;
      int length = s.length();

      for (int i = 0; i < length; i++)
      {
         hash = 31 * hash + s.charAt( i);
      }
      return hash;
   }

   /**
    * Tell whether two sequences hold the same characters.
    */
   public static boolean equals( CharSequence a, CharSequence b)
   {
      if (a == b)
      {
         return true;
      }
      if (a == null || b == null || a.length() != b.length())
      {
         return false;
      }
      return regionMatches( a, 0, b, false);
   }

   /**
    * Compare two sequences lexicographically by character values, as
    * {@link String#compareTo(String)} does.
    */
   public static int compare( CharSequence a, CharSequence b)
   {
      int aLength = a.length();
      int bLength = b.length();
      int count = Math.min( aLength, bLength);

      for (int i = 0; i < count; i++)
      {
         char ca = a.charAt( i);
         char cb = b.charAt( i);

         if (ca != cb)
         {
            return ca - cb;
         }
      }
      return aLength - bLength;
   }

   /**
    * Tell whether the range [beginIndex, endIndex) of a sequence holds
    * exactly the given string; false when the range is not inside it.
    */
   public static boolean equalsSubsequence( CharSequence s, int beginIndex, int endIndex, String x)
   {
      return beginIndex >= 0
             && endIndex <= s.length()
             && endIndex - beginIndex == x.length()
             && regionMatches( s, beginIndex, x, false);
   }

   /**
    * Tell whether a sequence holds the given string at an index.
    */
   public static boolean equalsSubsequence( CharSequence s, int beginIndex, String x)
   {
      return equalsSubsequence( s, beginIndex, beginIndex + x.length(), x);
   }

   /**
    * Tell whether two sequences hold the same characters, ignoring case.
    */
   public static boolean equalsIgnoreCase( CharSequence a, CharSequence b)
   {
      return a.length() == b.length() && regionMatches( a, 0, b, true);
   }

   /**
    * Tell whether <code>length</code> characters of a sequence from
    * <code>offset</code> equal the given string, ignoring case.
    */
   public static boolean equalsIgnoreCase( CharSequence s, int offset, int length, String x)
   {
      return offset >= 0
             && offset + length <= s.length()
             && length == x.length()
             && regionMatches( s, offset, x, true);
   }

   /**
    * Tell whether a sequence begins with the given string.
    */
   public static boolean startsWith( CharSequence s, String prefix)
   {
      return equalsSubsequence( s, 0, prefix);
   }

   /**
    * Tell whether a sequence ends with the given string.
    */
   public static boolean endsWith( CharSequence s, String suffix)
   {
      int length = s.length();

      return equalsSubsequence( s, length - suffix.length(), length, suffix);
   }

   /**
    * Get the index of the first occurrence of a word in a text at or after
    * an index, or -1 when absent.
    */
   public static int indexOf( CharSequence text, int beginIndex, CharSequence word)
   {
      int last = text.length() - word.length();

      for (int i = Math.max( beginIndex, 0); i <= last; i++)
      {
         if (regionMatches( text, i, word, false))
         {
            return i;
         }
      }
      return -1;
   }

   /**
    * Get the index of a character in a sequence at or after an index, or -1
    * when absent.
    */
   public static int indexOf( CharSequence s, char c, int beginIndex)
   {
      int length = s.length();

      for (int i = Math.max( beginIndex, 0); i < length; i++)
      {
         if (s.charAt( i) == c)
         {
            return i;
         }
      }
      return -1;
   }

   /**
    * Get the length of a sequence, 0 for <code>null</code>.
    */
   public static int lengthOf( CharSequence s)
   {
      return s == null ? 0 : s.length();
   }

   /**
    * Get a lower-cased copy of a sequence, whose array holds exactly its
    * characters from index 0.
    */
   public static CharArrayReference toLowerCase( CharSequence s)
   {
      int length = s.length();
      char[] lower = new char[length];

      for (int i = 0; i < length; i++)
      {
         lower[i] = CharacterClasses.toLowerCase( s.charAt( i));
      }
      return new CharString( lower, 0, length);
   }

   /**
    * Normalize the white space of a sequence: leading and trailing white space
    * is dropped, and every inner run of it becomes one space.
    */
   public static CharArrayReference normalize( CharSequence s)
   {
      UnsyncStringBuffer buffer = new UnsyncStringBuffer( s.length());
      boolean pendingSpace = false;

      for (int i = 0, length = s.length(); i < length; i++)
      {
         char c = s.charAt( i);

         if (CharacterClasses.isWhitespace( c))
         {
            pendingSpace = buffer.length() > 0;
         }
         else
         {
            if (pendingSpace)
            {
               buffer.append( ' ');
               pendingSpace = false;
            }
            buffer.append( c);
         }
      }
      return buffer.copy( true);
   }

   /**
    * Tell whether the characters of <code>x</code> appear in <code>s</code>
    * from <code>offset</code>; the caller makes sure they fit.
    */
   private static boolean regionMatches( CharSequence s, int offset, CharSequence x, boolean ignoreCase)
   {
      for (int i = 0, length = x.length(); i < length; i++)
      {
         char a = s.charAt( offset + i);
         char b = x.charAt( i);

         if (a != b
             && (!ignoreCase || CharacterClasses.toLowerCase( a) != CharacterClasses.toLowerCase( b)))
         {
            return false;
         }
      }
      return true;
   }
}
