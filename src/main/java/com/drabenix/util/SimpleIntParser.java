package com.drabenix.util;

/**
 * Parses unsigned decimal integers without throwing: invalid input gives a
 * negative result, which callers test for.
 */
public final class SimpleIntParser
{
   /**
    * The result for text that is not an unsigned decimal int.
    */
   private static final int INVALID = -1;

   private SimpleIntParser()
   {
   }

   /**
    * Parse a whole sequence of ASCII digits; -1 when it is empty, holds any
    * other character or exceeds {@link Integer#MAX_VALUE}.
    */
   public static int parseInt( CharSequence s)
   {
      return parseInt( s, 0, s.length());
   }

   /**
    * Parse <code>length</code> characters of a sequence from
    * <code>offset</code> as ASCII digits; -1 when there are none, any other
    * character or a value over {@link Integer#MAX_VALUE}.
    */
   public static int parseInt( CharSequence s, int offset, int length)
   {
      if (length <= 0)
      {
         return INVALID;
      }

      int value = 0;

      for (int i = offset, end = offset + length; i < end; i++)
      {
         char c = s.charAt( i);

         if (!CharacterClasses.isDecimalDigit( c) || value > (Integer.MAX_VALUE - (c - '0')) / 10)
         {
            return INVALID;
         }
         value = value * 10 + (c - '0');
      }
      return value;
   }
}
