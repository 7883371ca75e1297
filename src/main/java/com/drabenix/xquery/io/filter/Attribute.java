// Stand-in for the XQuery engine's buffered attribute node: only the members the full-text extension calls.
package com.drabenix.xquery.io.filter;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.types.NodeId;

/**
 * A buffered attribute, at the depth below its element.
 */
public class Attribute
    extends Node
{
   private final CharArrayReference m_prefix;

   private final QName m_name;

   private final CharArrayReference m_value;

   private final TypeAnnotation m_type;

   /**
    * Create an attribute; the prefix and value are kept, not copied.
    *
    * @param type the type of the value, or null
    * @param isFinal whether the value is whole, not a first piece
    */
   public Attribute( Node root, NodeId nodeId, int identifier, int counter, CharArrayReference prefix, QName name,
      CharArrayReference value, int depth, TypeAnnotation type, boolean isFinal)
   {
      super( root, nodeId, identifier, counter, depth, isFinal);
      m_prefix = prefix;
      m_name = name;
      m_value = value;
      m_type = type;
   }

   /**
    * Create an attribute whose value has a schema type; the prefix and value
    * are kept, not copied.
    *
    * @param type the schema type of the value, or null
    * @param isFinal whether the value is whole, not a first piece
    */
   public Attribute( Node root, NodeId nodeId, int identifier, int counter, CharArrayReference prefix, QName name,
      CharArrayReference value, int depth, SchemaComponent type, boolean isFinal)
   {
      this( root, nodeId, identifier, counter, prefix, name, value, depth,
         type != null ? new TypeAnnotation( type) : null, isFinal);
   }

   public int getNodeType()
   {
      return 2;
   }

   public void store( CachedStorageState state, OutputSequence output, int depthDelta) throws TLException
   {
      output.storeAttribute( getSimpleNodeId(), m_prefix, m_name, m_value, getDepth() + depthDelta, m_type, null,
         isComplete());
   }
}
