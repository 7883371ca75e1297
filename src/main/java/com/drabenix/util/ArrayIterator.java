package com.drabenix.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over the elements of an array, first to last.
 *
 * @param <T> the element type
 */
public class ArrayIterator<T>
    implements Iterator<T>
{
   private final T[] m_array;

   private int m_index;

   /**
    * Iterate over every element of an array.
    */
   public ArrayIterator( T[] array)
   {
      m_array = array;
   }

   @Override
   public boolean hasNext()
   {
      return m_index < m_array.length;
   }

   @Override
   public T next()
   {
      if (m_index >= m_array.length)
      {
         throw new NoSuchElementException();
      }
      return m_array[m_index++];
   }
}
