package com.drabenix.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The shared iterator over nothing.
 */
public final class NullIterator
    implements Iterator<Object>
{
   private static final NullIterator INSTANCE = new NullIterator();

   private NullIterator()
   {
   }

   /**
    * Get the empty iterator, typed for the caller.
    */
   @SuppressWarnings("unchecked")
   public static <T> Iterator<T> getInstance()
   {
      return (Iterator<T>) (Iterator<?>) INSTANCE;
   }

   @Override
   public boolean hasNext()
   {
      return false;
   }

   @Override
   public Object next()
   {
      throw new NoSuchElementException();
   }
}
