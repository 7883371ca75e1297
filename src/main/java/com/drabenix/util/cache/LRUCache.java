package com.drabenix.util.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map holding at most a fixed number of entries: adding one more drops
 * the entry least recently read or written.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public class LRUCache<K, V>
    extends LinkedHashMap<K, V>
{
   private static final long serialVersionUID = 1L;

   private final int m_maxEntries;

   /**
    * Create an empty cache.
    *
    * @param maxEntries the most entries kept
    */
   public LRUCache( int maxEntries)
   {
      super( 16, 0.75f, true);
      m_maxEntries = maxEntries;
   }

   @Override
   protected boolean removeEldestEntry( Map.Entry<K, V> eldest)
   {
      return size() > m_maxEntries;
   }
}
