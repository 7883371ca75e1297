// Stand-in for the XQuery engine's buffered comment node: only the members the full-text extension calls.
package com.drabenix.xquery.io.filter;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.types.NodeId;

/**
 * A buffered comment.
 */
public class Comment
    extends Node
{
   private final CharArrayReference m_value;

   /**
    * Create a comment; the value is kept, not copied.
    *
    * @param isFinal whether this is the final piece of the comment
    */
   public Comment( Node root, NodeId nodeId, int identifier, int counter, CharArrayReference value, int depth,
      boolean isFinal)
   {
      super( root, nodeId, identifier, counter, depth, isFinal);
      m_value = value;
   }

   public int getNodeType()
   {
      return 8;
   }

   public void store( CachedStorageState state, OutputSequence output, int depthDelta) throws TLException
   {
      output.storeComment( getSimpleNodeId(), m_value, getDepth() + depthDelta, isComplete());
   }
}
