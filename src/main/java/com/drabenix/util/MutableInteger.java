package com.drabenix.util;

/**
 * An int holder that can be changed in place, for a counter shared by
 * reference.
 */
public class MutableInteger
{
   private int m_value;

   /**
    * Create a holder with an initial value.
    */
   public MutableInteger( int value)
   {
      m_value = value;
   }

   /**
    * Add 1 to the value.
    */
   public void increment()
   {
      m_value++;
   }

   /**
    * Get the value.
    */
   public int getValue()
   {
      return m_value;
   }
}
