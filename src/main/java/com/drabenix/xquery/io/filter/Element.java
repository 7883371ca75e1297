// Stand-in for the XQuery engine's buffered element node: only the members the full-text extension calls.
package com.drabenix.xquery.io.filter;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.types.NodeId;

/**
 * A buffered element; its namespaces, attributes and content are the nodes
 * that follow it deeper.
 */
public class Element
    extends Node
{
   private final CharArrayReference m_prefix;

   private final QName m_name;

   private final ElementAnnotation m_annotation;

   /**
    * Create an element; the prefix is kept, not copied.
    *
    * @param prefix the prefix of the name, or null
    * @param annotation the annotation of the element, or null
    * @param isLeaf whether the element has no content
    */
   public Element( Node root, NodeId nodeId, int identifier, int counter, CharArrayReference prefix, QName name,
      int depth, ElementAnnotation annotation, boolean isLeaf)
   {
      super( root, nodeId, identifier, counter, depth, isLeaf);
      m_prefix = prefix;
      m_name = name;
      m_annotation = annotation;
   }

   /**
    * Get the name of the element.
    */
   public QName getQName()
   {
      return m_name;
   }

   public int getNodeType()
   {
      return 1;
   }

   public void store( CachedStorageState state, OutputSequence output, int depthDelta) throws TLException
   {
      output.storeElement( getSimpleNodeId(), m_prefix, m_name, getDepth() + depthDelta, m_annotation, isComplete());
   }
}
