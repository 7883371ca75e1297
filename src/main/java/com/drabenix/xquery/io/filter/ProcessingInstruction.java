// Stand-in for the XQuery engine's buffered processing instruction: only the members the full-text extension calls.
package com.drabenix.xquery.io.filter;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.types.NodeId;

/**
 * A buffered processing instruction.
 */
public class ProcessingInstruction
    extends Node
{
   private final CharArrayReference m_target;

   private final CharArrayReference m_data;

   /**
    * Create a processing instruction; the target and data are kept, not
    * copied.
    *
    * @param isFinal whether this is the final piece of the instruction
    */
   public ProcessingInstruction( Node root, NodeId nodeId, int identifier, int counter, CharArrayReference target,
      CharArrayReference data, int depth, boolean isFinal)
   {
      super( root, nodeId, identifier, counter, depth, isFinal);
      m_target = target;
      m_data = data;
   }

   public int getNodeType()
   {
      return 7;
   }

   public void store( CachedStorageState state, OutputSequence output, int depthDelta) throws TLException
   {
      output.storePI( getSimpleNodeId(), m_target, m_data, getDepth() + depthDelta, null, isComplete());
   }
}
