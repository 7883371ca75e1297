// Stand-in for the XQuery engine's node iterator: only the members the full-text extension calls.
package com.drabenix.xquery.io;

import com.drabenix.error.TLException;
import com.drabenix.xml.io.OutputSequence;

/**
 * Reads the nodes of the current item of a sequence one at a time, as
 * events stored into an output.
 */
public interface NodeIterator
{
   /**
    * Store the next node of the current item into an output.
    *
    * @return false, storing nothing, when the item has no more nodes
    */
   public boolean nextNode( OutputSequence sink) throws TLException;

   /**
    * Go back to the first node of the current item.
    */
   public void resetSequence() throws TLException;
}
