// Stand-in for the XQuery engine's buffered node factory: only the members the full-text extension calls.
package com.drabenix.xquery.io.filter;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.BasicTypes;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.types.NodeId;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xquery.io.filter.template.TextTemplate;

/**
 * Saves the last event of an output and makes its {@link Node} when asked:
 * a save method per kind of event, then {@link #generate()}.  Values, which
 * may be transient, are copied into the nodes.  Text events go through a
 * {@link TextTemplate}, which a subclass may provide.
 */
public class NodeFactory
{
   private final boolean m_isSequenced;

   private TextTemplate m_textTemplate;

   /** The node of the last event, or null when it was a text event. */
   private Node m_node;

   /** The identity given for the next event, or null. */
   private NodeId m_pendingNodeId;

   /** The identity taken by the node numbered m_nodeIdOwner, or null. */
   private NodeId m_nodeId;

   private int m_nodeIdOwner;

   /**
    * Create a factory.
    *
    * @param presuppressEventSequencing whether the nodes keep the numbers
    *        that their events are saved with; otherwise they are not counted
    *        (-1)
    */
   public NodeFactory( boolean presuppressEventSequencing)
   {
      m_isSequenced = presuppressEventSequencing;
   }

   /**
    * Create the template of the text events, on the first of them.
    *
    * @param supportEventSequencing whether the text nodes keep the numbers
    *        of their events
    */
   protected TextTemplate newTextTemplate( boolean supportEventSequencing)
   {
      return new TextTemplate( supportEventSequencing);
   }

   /**
    * Save the identity of the node whose event is saved next.
    */
   public void save( NodeId nodeId)
   {
      m_pendingNodeId = nodeId;
   }

   /**
    * Save the beginning of a document, node number <code>identifier</code>.
    */
   public void saveDocument( int identifier, int counter, CharArrayReference uri)
   {
      m_nodeId = null;
      m_node = new Document( identity( identifier), identifier, count( counter), Node.copy( uri));
   }

   /**
    * Save an element of a document.
    */
   public void saveElement( Document document, int identifier, int counter, CharArrayReference prefix, QName name,
      int depth, ElementAnnotation annotation, boolean isLeaf)
   {
      m_node = new Element( document, identity( identifier), identifier, count( counter), Node.copy( prefix), name,
         depth, annotation, isLeaf);
   }

   /**
    * Save an attribute of a document.
    */
   public void saveAttribute( Document document, int identifier, int counter, CharArrayReference prefix, QName name,
      CharArrayReference value, int depth, TypeAnnotation type, boolean isFinal)
   {
      m_node = new Attribute( document, identity( identifier), identifier, count( counter), Node.copy( prefix), name,
         Node.copy( value), depth, type, isFinal);
   }

   /**
    * Save a namespace declaration of a document.
    */
   public void saveNamespace( Document document, int identifier, int counter, CharArrayReference prefix,
      CharArrayReference uri, int depth, boolean isFinal)
   {
      m_node = new Namespace( document, identity( identifier), identifier, count( counter), Node.copy( prefix),
         Node.copy( uri), depth, isFinal);
   }

   /**
    * Save text of a document, or a piece of it.  A typed value gives the
    * text its schema type.
    *
    * @param annotation the annotation of the element that holds the text;
    *        a text node does not keep it
    */
   public void saveText( Document document, int identifier, int counter, CharArrayReference value,
      ElementAnnotation annotation, int depth, boolean isFinal)
   {
      if (m_textTemplate == null)
      {
         m_textTemplate = newTextTemplate( m_isSequenced);
      }
      m_textTemplate.save( document, identity( identifier), identifier, counter, value,
         value instanceof TypedValue
            ? new TypeAnnotation( BasicTypes.getInstance().get( ((TypedValue)value).getTypeId()))
            : null,
         depth, isFinal);
      m_node = null;
   }

   /**
    * Save a comment of a document.
    */
   public void saveComment( Document document, int identifier, int counter, CharArrayReference value, int depth,
      boolean isFinal)
   {
      m_node = new Comment( document, identity( identifier), identifier, count( counter), Node.copy( value), depth,
         isFinal);
   }

   /**
    * Save white space of a document.
    */
   public void saveWhiteSpace( Document document, int identifier, int counter, CharArrayReference value, int depth,
      boolean isFinal)
   {
      m_node = new WhiteSpace( document, identity( identifier), identifier, count( counter), Node.copy( value),
         depth, isFinal);
   }

   /**
    * Save a processing instruction of a document.
    */
   public void saveProcessingInstruction( Document document, int identifier, int counter, CharArrayReference target,
      CharArrayReference data, int depth, boolean isFinal)
   {
      m_node = new ProcessingInstruction( document, identity( identifier), identifier, count( counter),
         Node.copy( target), Node.copy( data), depth, isFinal);
   }

   /**
    * Get the node of the last saved event; asked again, the same node.
    */
   public Node generate()
   {
      return m_node != null ? m_node : m_textTemplate.generate();
   }

   /**
    * Get the counter that a node keeps.
    */
   private int count( int counter)
   {
      return m_isSequenced ? counter : -1;
   }

   /**
    * Get the identity of the node numbered <code>identifier</code>: the one
    * saved before its (first) event, or null.
    */
   private NodeId identity( int identifier)
   {
      if (m_pendingNodeId != null)
      {
         m_nodeId = m_pendingNodeId;
         m_nodeIdOwner = identifier;
         m_pendingNodeId = null;
      }
      return m_nodeId != null && m_nodeIdOwner == identifier ? m_nodeId : null;
   }
}
