// Stand-in for the XQuery engine's character buffer reference: only the members the full-text extension calls.
package com.drabenix.xquery.common;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharArraySequence;

/**
 * A view, without a copy, on the character buffer behind a text: its
 * indexes are positions in the buffer, from the start of the buffer to the
 * end of the text, so that a position found in the buffer of the text picks
 * the same characters here.
 */
public class ReferenceCharBuffer extends CharArraySequence
{
   /**
    * Create a view on the buffer of a text.
    */
   public ReferenceCharBuffer( CharArrayReference text)
   {
      super( text.getArray(), 0, text.getOffset() + text.getLength());
   }
}
