package com.drabenix.util;

import java.util.Arrays;
import java.util.EmptyStackException;

/**
 * An unsynchronized last-in first-out stack of primitive ints.
 */
public class IntStack
{
   /**
    * The elements, bottom first; only the first m_size are in use.
    */
   private int[] m_elements = new int[16];

   private int m_size;

   /**
    * Create an empty stack.
    */
   public IntStack()
   {
   }

   /**
    * Put a value on top.
    */
   public void push( int value)
   {
      if (m_size == m_elements.length)
      {
         m_elements = Arrays.copyOf( m_elements, m_size << 1);
      }
      m_elements[m_size++] = value;
   }

   /**
    * Remove and return the top value.
    *
    * @throws EmptyStackException when the stack is empty
    */
   public int pop()
   {
      if (m_size == 0)
      {
         throw new EmptyStackException();
      }
      return m_elements[--m_size];
   }

   /**
    * Return the top value without removing it.
    *
    * @throws EmptyStackException when the stack is empty
    */
   public int peek()
   {
      return peek( 0);
   }

   /**
    * Return the value at a distance from the top: 0 is the top, 1 the one
    * below it, and so on.
    *
    * @throws EmptyStackException when there is no such value
    */
   public int peek( int index)
   {
      if (index < 0 || index >= m_size)
      {
         throw new EmptyStackException();
      }
      return m_elements[m_size - 1 - index];
   }

   /**
    * Tell whether the stack holds no value.
    */
   public boolean isEmpty()
   {
      return m_size == 0;
   }

   /**
    * Remove every value.
    */
   public void clear()
   {
      m_size = 0;
   }
}
