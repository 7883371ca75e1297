package com.drabenix.spell;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.Strings;

/**
 * A word suggested for a misspelt one, with its distance from it.  Words
 * order by distance, the nearest first, then alphabetically.
 */
public class ComparableWord implements Comparable<ComparableWord>
{
   private final CharArrayReference m_word;

   private final int m_distance;

   ComparableWord( CharArrayReference word, int distance)
   {
      m_word = word;
      m_distance = distance;
   }

   /**
    * Get the suggested word.
    */
   public CharArrayReference getSimilarWord()
   {
      return m_word;
   }

   public int compareTo( ComparableWord other)
   {
      return m_distance != other.m_distance
             ? Integer.compare( m_distance, other.m_distance)
             : Strings.compare( m_word, other.m_word);
   }
}
