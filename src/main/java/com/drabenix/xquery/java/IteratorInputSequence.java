// Stand-in for the XQuery engine's sequence over a Java iterator: only the members the full-text extension calls.
package com.drabenix.xquery.java;

import java.util.ArrayList;
import java.util.Iterator;

import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.compile.types.BaseAtomicType;
import com.drabenix.xquery.compile.types.ItemType;
import com.drabenix.xquery.dynamic.AbstractValueSequence;

/**
 * A sequence of xs:string values taken from a Java iterator of texts.  The
 * values taken are kept, so that {@link #reset()} can read them again.
 */
public class IteratorInputSequence
    extends AbstractValueSequence
{
   private final Iterator<CharArrayReference> m_iterator;

   private final XSString m_item;

   private final boolean m_isCopied;

   private final ArrayList<CharArrayReference> m_values = new ArrayList<CharArrayReference>();

   /**
    * The index in m_values of the current item: -1 before the first, the
    * size of m_values after the last.
    */
   private int m_position = -1;

   /**
    * Create a sequence over the texts of an iterator.
    *
    * @param runtime the query's runtime
    * @param iterator the texts
    * @param item the value that the current text is attached to
    * @param isCopied whether each text is copied when it is taken, for an
    *        iterator that reuses its texts; when false they must stay valid
    */
   public IteratorInputSequence( QueryRuntime runtime, Iterator<CharArrayReference> iterator, XSString item,
      boolean isCopied)
   {
      m_iterator = iterator;
      m_item = item;
      m_isCopied = isCopied;
   }

   /**
    * The items are strings.
    */
   public ItemType getItemType()
   {
      return BaseAtomicType.XS_STRING;
   }

   public boolean hasNext()
   {
      return m_position + 1 < m_values.size() || m_iterator.hasNext();
   }

   public boolean next()
   {
      if (m_position + 1 >= m_values.size())
      {
         if (!m_iterator.hasNext())
         {
            m_position = m_values.size();
            m_item.makeEmpty();
            return false;
         }
         CharArrayReference value = m_iterator.next();

         m_values.add( m_isCopied ? value.copy( true) : value);
      }
      m_item.attach( m_values.get( ++m_position));
      return true;
   }

   public TypedValue getTypedValue()
   {
      return m_item;
   }

   public boolean isEmpty()
   {
      return m_item.isEmpty();
   }

   /**
    * Let go of the current item.
    */
   public void end()
   {
      m_item.release();
   }

   protected void resetImpl()
   {
      m_position = -1;
      m_item.makeEmpty();
   }
}
