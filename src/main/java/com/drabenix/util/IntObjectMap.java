package com.drabenix.util;

import java.util.HashMap;
import java.util.Iterator;

/**
 * A map from int keys to objects.
 *
 * @param <V> the value type
 */
public class IntObjectMap<V>
{
   private final HashMap<Integer, V> m_map = new HashMap<Integer, V>();

   /**
    * Create an empty map.
    */
   public IntObjectMap()
   {
   }

   /**
    * Map a key to a value, replacing any value it had.
    */
   public void put( int key, V value)
   {
      m_map.put( key, value);
   }

   /**
    * Get the value of a key, or null when the key is absent.
    */
   public V get( int key)
   {
      return m_map.get( key);
   }

   /**
    * Remove every mapping.
    */
   public void clear()
   {
      m_map.clear();
   }

   /**
    * Iterate over the keys, in no particular order.
    */
   public Iterator<Integer> getKeyIterator()
   {
      return m_map.keySet().iterator();
   }
}
