// Stand-in for the XQuery engine's Java iterator over a sequence: only the members the full-text extension calls.
package com.drabenix.xquery.java;

import java.util.ArrayList;
import java.util.Iterator;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.io.InputSequence;

/**
 * Reads the items of a sequence as Java values.
 */
public class InputSequenceIterator
{
   private final InputSequence m_sequence;

   private final int m_expectedSize;

   /**
    * Create a reader of a sequence that is before its first item.
    *
    * @param runtime the query's runtime
    * @param sequence the sequence
    * @param expectedSize the number of items expected, to size the block
    *        they are read into
    */
   public InputSequenceIterator( QueryRuntime runtime, InputSequence sequence, int expectedSize)
   {
      m_sequence = sequence;
      m_expectedSize = expectedSize;
   }

   /**
    * Read the rest of the sequence in one block, converting each item to a
    * copy of its string value, and get an iterator over the copies.
    */
   public Iterator<CharArrayReference> blockConversion() throws TLException
   {
      ArrayList<CharArrayReference> block = new ArrayList<CharArrayReference>( m_expectedSize);

      while (m_sequence.next())
      {
         block.add( m_sequence.getTypedValue().copy( true));
      }
      return block.iterator();
   }
}
