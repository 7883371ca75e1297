// Stand-in for the XQuery engine's buffered text node: only the members the full-text extension calls.
package com.drabenix.xquery.io.filter;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.types.NodeId;

/**
 * A buffered text node, or one piece of it when its text came in several
 * events (the pieces share the node's number; only the last is complete).
 */
public class Text
    extends Node
{
   private final CharArrayReference m_value;

   private final SchemaComponent m_type;

   /**
    * Create a text node; the value is kept, not copied.
    *
    * @param type the schema type of the text, or null
    * @param isComplete whether this is the final piece of the text
    */
   public Text( Node root, NodeId nodeId, int identifier, int counter, CharArrayReference value, int depth,
      SchemaComponent type, boolean isComplete)
   {
      super( root, nodeId, identifier, counter, depth, isComplete);
      m_value = value;
      m_type = type;
   }

   /**
    * Create a copy of a text node, not linked to any other.
    */
   public Text( Text text)
   {
      super( text);
      m_value = text.m_value;
      m_type = text.m_type;
   }

   /**
    * Get the text.
    */
   public final CharArrayReference getValue()
   {
      return m_value;
   }

   /**
    * Get the length of the text.
    */
   public final int length()
   {
      return m_value.length();
   }

   /**
    * Tell whether parts of the text are highlighted; a plain text node has
    * none.
    */
   public boolean isHighlighted()
   {
      return false;
   }

   public int getNodeType()
   {
      return 3;
   }

   public void store( CachedStorageState state, OutputSequence output, int depthDelta) throws TLException
   {
      output.storeText( getSimpleNodeId(), m_value, getDepth() + depthDelta, isComplete());
   }
}
