package com.drabenix.util;

import java.util.Arrays;

/**
 * Static helpers over arrays.
 */
public final class ArrayUtil
{
   private ArrayUtil()
   {
   }

   /**
    * Tell whether the bytes a[offset] to a[offset + length - 1] are exactly
    * the bytes of b.
    */
   public static boolean equals( byte[] a, int offset, int length, byte[] b)
   {
      return Arrays.equals( a, offset, offset + length, b, 0, b.length);
   }
}
