// Stand-in for the XQuery engine's buffered white space node: only the members the full-text extension calls.
package com.drabenix.xquery.io.filter;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.types.NodeId;

/**
 * A buffered text node of white space only.
 */
public class WhiteSpace
    extends Node
{
   private final CharArrayReference m_value;

   /**
    * Create a white space node; the value is kept, not copied.
    *
    * @param isComplete whether this is the final piece of the text
    */
   public WhiteSpace( Node root, NodeId nodeId, int identifier, int counter, CharArrayReference value, int depth,
      boolean isComplete)
   {
      super( root, nodeId, identifier, counter, depth, isComplete);
      m_value = value;
   }

   public int getNodeType()
   {
      return 19;
   }

   public void store( CachedStorageState state, OutputSequence output, int depthDelta) throws TLException
   {
      output.storeWhiteSpace( getSimpleNodeId(), m_value, getDepth() + depthDelta, isComplete());
   }
}
