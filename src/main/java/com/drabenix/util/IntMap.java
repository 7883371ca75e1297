package com.drabenix.util;

import java.util.HashMap;

/**
 * A map from int keys to int counts; an absent key counts 0.
 */
public class IntMap
{
   private final HashMap<Integer, Integer> m_counts = new HashMap<Integer, Integer>();

   /**
    * Create an empty map.
    */
   public IntMap()
   {
   }

   /**
    * Add 1 to the count of a key.
    *
    * @return the new count, 1 for a key seen the first time
    */
   public int increment( int key)
   {
      return m_counts.merge( key, 1, Integer::sum);
   }

   /**
    * Reset every count to 0.
    */
   public void clear()
   {
      m_counts.clear();
   }
}
