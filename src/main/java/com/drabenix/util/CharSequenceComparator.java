package com.drabenix.util;

import java.util.Comparator;

/**
 * Orders character sequences lexicographically by character values.
 */
public final class CharSequenceComparator
    implements Comparator<CharSequence>
{
   private static final CharSequenceComparator INSTANCE = new CharSequenceComparator();

   private CharSequenceComparator()
   {
   }

   /**
    * Get the shared instance.
    */
   public static CharSequenceComparator getInstance()
   {
      return INSTANCE;
   }

   public int compare( CharSequence a, CharSequence b)
   {
      return Strings.compare( a, b);
   }
}
