package com.drabenix.util;

import java.util.AbstractList;

/**
 * An unmodifiable list of exactly one element.
 *
 * @param <T> the element type
 */
public class SingletonList<T>
    extends AbstractList<T>
{
   private final T m_element;

   /**
    * Create a list holding one element.
    */
   public SingletonList( T element)
   {
      m_element = element;
   }

   @Override
   public T get( int index)
   {
      if (index != 0)
      {
         throw new IndexOutOfBoundsException( index);
      }
      return m_element;
   }

   @Override
   public int size()
   {
      return 1;
   }
}
