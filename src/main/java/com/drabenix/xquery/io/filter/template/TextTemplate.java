// Stand-in for the XQuery engine's text node template: only the members the full-text extension calls.
package com.drabenix.xquery.io.filter.template;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.types.NodeId;
import com.drabenix.xquery.io.filter.CachedStorageState;
import com.drabenix.xquery.io.filter.Node;
import com.drabenix.xquery.io.filter.Text;

/**
 * Holds the last text event saved by a {@link com.drabenix.xquery.io.filter.NodeFactory}
 * and makes its {@link Text} node when asked, once per event.
 */
public class TextTemplate
{
   /** The number of the text node in its document. */
   protected int m_identifier;

   /** The number of the event, or -1 when the nodes are not counted. */
   protected int m_counter;

   /** The depth of the text. */
   protected int m_depth;

   /** Whether the event is the final piece of the text. */
   protected boolean m_isComplete;

   /** Whether a node copies the text deeply: always, as event values are transient. */
   protected boolean m_isDeepCopy;

   /** The node made for the event, or null when none was made yet. */
   protected Node m_node;

   /** The document of the text, or null. */
   protected Node m_root;

   /** The text of the event, as the event gave it. */
   protected CharArrayReference m_value;

   /** The type of the text, or null. */
   protected TypeAnnotation m_textType;

   private final boolean m_supportsEventSequencing;

   private NodeId m_nodeId;

   /**
    * Create a template.
    *
    * @param supportEventSequencing whether the nodes keep the numbers of
    *        their events; otherwise they are not counted
    */
   public TextTemplate( boolean supportEventSequencing)
   {
      m_supportsEventSequencing = supportEventSequencing;
      m_isDeepCopy = true;
   }

   /**
    * Save a text event; the value is kept as it is until a node is made.
    *
    * @param root the document of the text, or null
    * @param nodeId the identity given to the event, or null
    * @param textType the type of the text, or null
    */
   public void save( Node root, NodeId nodeId, int identifier, int counter, CharArrayReference value,
      TypeAnnotation textType, int depth, boolean isComplete)
   {
      m_root = root;
      m_nodeId = nodeId;
      m_identifier = identifier;
      m_counter = m_supportsEventSequencing ? counter : -1;
      m_value = value;
      m_textType = textType;
      m_depth = depth;
      m_isComplete = isComplete;
      m_node = null;
   }

   /**
    * Get the node of the saved event, made on the first call.
    */
   public Node generate()
   {
      if (m_node == null)
      {
         m_node = new Text( m_root, getNodeId( m_identifier), m_identifier, m_counter, m_value.copy( m_isDeepCopy),
            m_depth, m_textType != null ? m_textType.getSchemaType() : null, m_isComplete);
      }
      return m_node;
   }

   /**
    * Store the saved event into an output, at its depth plus
    * <code>depthDelta</code>, without making a node.
    *
    * @param state what was already stored into the output
    */
   public void output( CachedStorageState state, OutputSequence output, int depthDelta) throws TLException
   {
      output.storeText( m_identifier, m_value, m_depth + depthDelta, m_isComplete);
   }

   /**
    * Get the identity given to the saved event when it is the text node
    * numbered <code>identifier</code>, otherwise null.
    */
   public NodeId getNodeId( int identifier)
   {
      return identifier == m_identifier ? m_nodeId : null;
   }
}
