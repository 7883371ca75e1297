package com.drabenix.util;

import java.util.BitSet;

/**
 * A growable set of bits indexed by non-negative ints; every bit starts
 * clear.
 */
public class BitVector
{
   private final BitSet m_bits = new BitSet();

   /**
    * Create a vector with every bit clear.
    */
   public BitVector()
   {
   }

   /**
    * Set a bit.
    */
   public void set( int index)
   {
      m_bits.set( index);
   }

   /**
    * Tell whether a bit is set.
    */
   public boolean test( int index)
   {
      return m_bits.get( index);
   }
}
