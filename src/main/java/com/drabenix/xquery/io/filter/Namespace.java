// Stand-in for the XQuery engine's buffered namespace node: only the members the full-text extension calls.
package com.drabenix.xquery.io.filter;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.types.NodeId;

/**
 * A buffered namespace declaration, at the depth below its element.
 */
public class Namespace
    extends Node
{
   private final CharArrayReference m_prefix;

   private final CharArrayReference m_uri;

   /**
    * Create a namespace; the prefix and URI are kept, not copied.
    *
    * @param prefix the declared prefix, or null for the default namespace
    */
   public Namespace( Node root, NodeId nodeId, int identifier, int counter, CharArrayReference prefix,
      CharArrayReference uri, int depth, boolean isFinal)
   {
      super( root, nodeId, identifier, counter, depth, isFinal);
      m_prefix = prefix;
      m_uri = uri;
   }

   public int getNodeType()
   {
      return 13;
   }

   public void store( CachedStorageState state, OutputSequence output, int depthDelta) throws TLException
   {
      output.storeNamespace( getSimpleNodeId(), m_prefix, m_uri, getDepth() + depthDelta, null, isComplete());
   }
}
