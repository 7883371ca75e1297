// Stand-in for the XQuery engine's node iterator over one value: only the members the full-text extension calls.
package com.drabenix.xquery.io;

import com.drabenix.error.TLException;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.types.TypedValue;

/**
 * A node iterator over a single typed value, which it stores as one typed
 * value event.
 */
public class TypedValueNodeIterator
    implements NodeIterator
{
   private TypedValue m_value;

   private boolean m_isStored;

   /**
    * Create an iterator with no value yet: it has no node.
    */
   public TypedValueNodeIterator()
   {
   }

   /**
    * Iterate over a value from the start; an empty value has no node.
    */
   public void bind( TypedValue value)
   {
      m_value = value;
      m_isStored = false;
   }

   public boolean nextNode( OutputSequence sink) throws TLException
   {
      if (m_isStored || m_value == null || m_value.isEmpty())
      {
         return false;
      }
      m_isStored = true;
      sink.storeTypedValue( m_value);
      return true;
   }

   public void resetSequence()
   {
      m_isStored = false;
   }
}
