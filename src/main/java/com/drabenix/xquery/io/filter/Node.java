// Stand-in for the XQuery engine's buffered XML node: only the members the full-text extension calls.
package com.drabenix.xquery.io.filter;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.types.NodeId;
import com.drabenix.xml.types.UniqueId;

/**
 * A node kept from an event of an {@link OutputSequence}, so that it can be
 * stored again later.  Nodes are linked in document order by {@link #next()};
 * like the events, they have a depth and no end: a node's content is the
 * nodes that follow it deeper.
 */
public abstract class Node
{
   private final Node m_root;

   private final NodeId m_nodeId;

   private final int m_identifier;

   private final int m_counter;

   private final int m_depth;

   private boolean m_isComplete;

   private Node m_next;

   /**
    * Create a node.
    *
    * @param root the document or first node of the chain the node belongs
    *        to, or null
    * @param nodeId the identity given to the node's event, or null
    * @param identifier the node's number in its document, -1 for a synthetic
    *        node
    * @param counter the number of the node's event, negative when it is not
    *        counted
    * @param depth the depth of the node
    * @param isComplete the last flag of the node's event: the final piece of
    *        a text, an element without content
    */
   protected Node( Node root, NodeId nodeId, int identifier, int counter, int depth, boolean isComplete)
   {
      m_root = root;
      m_nodeId = nodeId;
      m_identifier = identifier;
      m_counter = counter;
      m_depth = depth;
      m_isComplete = isComplete;
   }

   /**
    * Create a copy of a node, not linked to any other.
    */
   protected Node( Node node)
   {
      this( node.m_root, node.m_nodeId, node.m_identifier, node.m_counter, node.m_depth, node.m_isComplete);
   }

   /**
    * Get the kind of the node, by the DOM codes: 1 element, 2 attribute,
    * 3 text, 7 processing instruction, 8 comment, 9 document, 10 document
    * type; and 13 namespace, 19 white space.
    */
   public abstract int getNodeType();

   /**
    * Store the node as its event into an output, at its depth plus
    * <code>depthDelta</code>.
    *
    * @param state what was already stored into the output
    */
   public abstract void store( CachedStorageState state, OutputSequence output, int depthDelta)
      throws TLException;

   /**
    * Store the node as its event into an output, at its own depth.
    */
   public final void store( CachedStorageState state, OutputSequence output) throws TLException
   {
      store( state, output, 0);
   }

   /**
    * Get the next node in document order, or null.
    */
   public final Node next()
   {
      return m_next;
   }

   /**
    * Link the node that follows this one, or null to end the chain here.
    */
   public final void setNext( Node next)
   {
      m_next = next;
   }

   /**
    * Link a node at the end of the chain that starts with this node.
    */
   public final void append( Node node)
   {
      Node last = this;

      while (last.m_next != null)
      {
         last = last.m_next;
      }
      last.m_next = node;
   }

   /**
    * Cut the chain that starts with this node just before <code>node</code>
    * and get the node that ends it now.  When <code>node</code> is not in the
    * chain, get the chain's last node.
    */
   public final Node last( Node node)
   {
      Node last = this;

      while (last.m_next != null && last.m_next != node)
      {
         last = last.m_next;
      }
      last.m_next = null;
      return last;
   }

   /**
    * Get the document or first node of the chain that the node belongs to,
    * or null.
    */
   public Node getRoot()
   {
      return m_root;
   }

   /**
    * Get the depth of the node.
    */
   public final int getDepth()
   {
      return m_depth;
   }

   /**
    * Get the node's number in its document, -1 for a synthetic node.
    */
   public final int getSimpleNodeId()
   {
      return m_identifier;
   }

   /**
    * Get the number of the node's event; negative when it is not counted.
    */
   public final int getCounter()
   {
      return m_counter;
   }

   /**
    * Tell whether nothing more of the node follows in its own event: the
    * node is the final piece of a text, or an element without content.
    */
   public final boolean isComplete()
   {
      return m_isComplete;
   }

   /**
    * Mark whether the node is complete.
    */
   public final void setIsComplete( boolean isComplete)
   {
      m_isComplete = isComplete;
   }

   /**
    * Tell whether the node may still get content: it is not complete and no
    * node at its depth or above follows it in the chain yet.
    */
   public final boolean isExtentInfinite()
   {
      if (m_isComplete)
      {
         return false;
      }
      for (Node node = m_next; node != null; node = node.m_next)
      {
         if (node.m_depth <= m_depth)
         {
            return false;
         }
      }
      return true;
   }

   /**
    * Tell whether the node has an identity of its own, given to its event
    * by {@link OutputSequence#identifyNode(UniqueId)}, besides its number.
    */
   public final boolean usesComplexId()
   {
      return m_nodeId != null;
   }

   /**
    * Get the identity of the node, or null when it has none.
    *
    * @param reuse an identity that is returned when it is the node's own,
    *        or null
    */
   public final UniqueId getUniqueId( UniqueId reuse)
   {
      if (m_nodeId == null)
      {
         return null;
      }
      // The stand-in numbers no documents: the document id is 0.
      return reuse != null && reuse.getUniqueId() == m_nodeId ? reuse : new UniqueId( 0, m_nodeId);
   }

   /**
    * Get an own copy of a value that may be transient, or null for null.
    */
   static CharArrayReference copy( CharArrayReference value)
   {
      return value != null ? value.copy( true) : null;
   }

   /**
    * Let go of the node.  The stand-in keeps no pool, so this does nothing:
    * the node and its link stay readable until nothing refers to it.
    */
   public void release()
   {
   }
}
