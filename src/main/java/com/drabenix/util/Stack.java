package com.drabenix.util;

import java.util.ArrayList;
import java.util.EmptyStackException;

/**
 * An unsynchronized last-in first-out stack.  Besides the top it gives
 * access to any element by its distance from the top.
 *
 * @param <T> the element type
 */
public class Stack<T>
{
   /**
    * The elements, bottom first.
    */
   private final ArrayList<T> m_elements = new ArrayList<T>();

   /**
    * Create an empty stack.
    */
   public Stack()
   {
   }

   /**
    * Put an element on top.
    */
   public void push( T element)
   {
      m_elements.add( element);
   }

   /**
    * Remove and return the top element.
    *
    * @throws EmptyStackException when the stack is empty
    */
   public T pop()
   {
      checkNotEmpty();
      return m_elements.remove( m_elements.size() - 1);
   }

   /**
    * Return the top element without removing it, or null when the stack is
    * empty.
    */
   public T peek()
   {
      return peek( 0);
   }

   /**
    * Return the element at a distance from the top: 0 is the top, 1 the
    * one below it, and so on; null when there is no element there (the
    * enclosing element of the bottom one, for example).
    */
   public T peek( int index)
   {
      int position = m_elements.size() - 1 - index;

      return position >= 0 && position < m_elements.size() ? m_elements.get( position) : null;
   }

   /**
    * Overwrite the element at a distance from the top, counted as in
    * {@link #peek(int)}.
    */
   public void replace( int index, T element)
   {
      m_elements.set( m_elements.size() - 1 - index, element);
   }

   /**
    * Tell whether the stack holds no element.
    */
   public boolean isEmpty()
   {
      return m_elements.isEmpty();
   }

   /**
    * Remove every element.
    */
   public void clear()
   {
      m_elements.clear();
   }

   /**
    * Get the number of elements.
    */
   public int size()
   {
      return m_elements.size();
   }

   /**
    * Get the number of elements, the same as {@link #size()}.
    */
   public int getSize()
   {
      return m_elements.size();
   }

   private void checkNotEmpty()
   {
      if (m_elements.isEmpty())
      {
         throw new EmptyStackException();
      }
   }
}
