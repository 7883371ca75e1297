// Stand-in for the XQuery engine's document target: only the members the full-text extension calls.
package com.drabenix.xquery;

import com.drabenix.error.TLException;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.types.XSString;

/**
 * A document that a query writes.
 */
public interface Writeable
{
   /**
    * Open the document for writing: the events stored into the result,
    * from the root element at depth 0, make up its content.
    *
    * @param runtime the runtime of the query
    * @param mode how to write; 2 writes the document anew, replacing what
    *        it held
    * @param name set to the URI of the document written
    */
   public OutputSequence getOutputSequence( QueryRuntime runtime, int mode, XSString name)
      throws TLException;

   /**
    * Finish writing the document and let go of an output sequence that
    * {@link #getOutputSequence} gave.
    */
   public void release( QueryRuntime runtime, OutputSequence output);
}
