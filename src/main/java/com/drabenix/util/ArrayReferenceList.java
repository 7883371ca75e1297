package com.drabenix.util;

import java.util.AbstractList;
import java.util.Objects;

/**
 * An unmodifiable list that views a range of an array without copying it.
 *
 * @param <T> the element type
 */
public class ArrayReferenceList<T>
    extends AbstractList<T>
{
   private final T[] m_array;

   private final int m_offset;

   private final int m_count;

   /**
    * View the elements array[offset] to array[offset + count - 1].
    */
   public ArrayReferenceList( T[] array, int offset, int count)
   {
      Objects.checkFromIndexSize( offset, count, array.length);
      m_array = array;
      m_offset = offset;
      m_count = count;
   }

   @Override
   public T get( int index)
   {
      Objects.checkIndex( index, m_count);
      return m_array[m_offset + index];
   }

   @Override
   public int size()
   {
      return m_count;
   }
}
