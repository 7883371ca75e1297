// Stand-in for the XQuery engine's node model: the nodes the stand-in's evaluator walks.
package com.drabenix.xquery.evaluate;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.io.PropertyAccessor;
import com.drabenix.xml.types.Item;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.UniqueId;
import com.drabenix.xml.types.XSString;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A node of a document or a node that stands alone: its kind (the DOM
 * codes: 1 element, 2 attribute, 3 text, 7 processing instruction,
 * 8 comment, 9 document, 13 namespace), name, value, parent, attributes and
 * children.  Nodes are numbered as they are made, which is document order
 * within a document.
 */
public final class Node
    implements Item
{
   private static final AtomicLong COUNTER = new AtomicLong();

   private final long m_order = COUNTER.incrementAndGet();

   private final int m_kind;

   private final Node m_parent;

   private final CharArrayReference m_prefix;

   private final QName m_name;

   private final UnsyncStringBuffer m_value;

   private final PropertyAccessor m_properties;

   private ElementAnnotation m_annotation;

   private final List<Node> m_attributes = new ArrayList<Node>();

   private final List<Node> m_children = new ArrayList<Node>();

   /**
    * Create a node and add it to its parent: an attribute or a namespace to
    * its attributes, another node to its children.
    *
    * @param kind the kind of node
    * @param parent the parent, or null
    * @param prefix the prefix of the name, or null
    * @param name the name of an element or attribute, the target of a
    *        processing instruction, or null
    * @param value the text of an attribute, text, comment, processing
    *        instruction or namespace, the URI of a document, or null
    * @param properties the properties of a document, or null
    */
   public Node( int kind, Node parent, CharArrayReference prefix, QName name, CharSequence value,
      PropertyAccessor properties)
   {
      m_kind = kind;
      m_parent = parent;
      m_prefix = prefix == null ? null : prefix.copy( true);
      m_name = name;
      m_value = new UnsyncStringBuffer();
      if (value != null)
      {
         m_value.append( value);
      }
      m_properties = properties;
      if (parent != null)
      {
         (kind == 2 || kind == 13 ? parent.m_attributes : parent.m_children).add( this);
      }
   }

   /**
    * Get the kind of the node.
    */
   public int getKind()
   {
      return m_kind;
   }

   /**
    * Get the name of the node, or null.
    */
   public QName getName()
   {
      return m_name;
   }

   /**
    * Get the parent of the node, or null.
    */
   public Node getParent()
   {
      return m_parent;
   }

   /**
    * Get the root of the tree the node is in.
    */
   public Node getRoot()
   {
      return m_parent == null ? this : m_parent.getRoot();
   }

   /**
    * Get the attributes of an element, namespaces included.
    */
   public List<Node> getAttributes()
   {
      return m_attributes;
   }

   /**
    * Get the children of the node.
    */
   public List<Node> getChildren()
   {
      return m_children;
   }

   /**
    * Get the number of the node: nodes made later have higher numbers.
    */
   public long getOrder()
   {
      return m_order;
   }

   /**
    * Add text to the value of the node.
    */
   public void append( CharSequence text)
   {
      m_value.append( text);
   }

   /**
    * Get the string value: the text of the node, or of the text nodes under
    * a document or element.
    */
   public String getStringValue()
   {
      if (m_kind != 1 && m_kind != 9)
      {
         return m_value.toString();
      }
      StringBuilder text = new StringBuilder();

      for (Node child : m_children)
      {
         if (child.m_kind == 1 || child.m_kind == 3)
         {
            text.append( child.getStringValue());
         }
      }
      return text.toString();
   }

   public boolean isAtomic()
   {
      return false;
   }

   /**
    * Get the typed value: the string value, as the nodes have no schema
    * type.
    */
   public TypedValue getTypedValue()
   {
      return new XSString( new CharString( getStringValue()));
   }

   /**
    * The nodes have no identity of the engine.
    */
   /**
    * Keep the annotation an element came with, such as the mark of a
    * highlighted span, to store it again.
    */
   void setAnnotation( ElementAnnotation annotation)
   {
      m_annotation = annotation;
   }

   public UniqueId getUniqueId()
   {
      return null;
   }

   /**
    * Store the node with its attributes and content into an output, its top
    * at a depth.
    */
   public void store( OutputSequence out, int depth) throws TLException
   {
      int id = (int) m_order;
      CharArrayReference value = new CharString( m_value.toString());

      switch (m_kind)
      {
         case 9:
            out.storeDocument( value, m_properties);
            storeContent( out, 0);
            out.endDocument();
            break;
         case 1:
            out.storeElement( id, m_prefix, m_name, depth, m_annotation, m_children.isEmpty());
            storeContent( out, depth + 1);
            break;
         case 2:
            out.storeAttribute( id, m_prefix, m_name, value, depth, null, null, true);
            break;
         case 13:
            out.storeNamespace( id, m_prefix, value, depth, null, true);
            break;
         case 7:
            out.storePI( id, m_name.getLocalName(), value, depth, null, true);
            break;
         case 8:
            out.storeComment( id, value, depth, true);
            break;
         default:
            if (m_value.toString().isBlank())
            {
               out.storeWhiteSpace( id, value, depth, true);
            }
            else
            {
               out.storeText( id, value, depth, true);
            }
      }
   }

   /**
    * Store an item into an output as a top item: an atomic value, or a node
    * with its content.
    */
   public static void store( Item item, OutputSequence out) throws TLException
   {
      if (item.isAtomic())
      {
         out.storeTypedValue( (TypedValue) item);
      }
      else
      {
         Node root = ((Node) item).getRoot();

         // A node inside a document comes with the document's URI and properties.
         if (root != item && root.m_kind == 9)
         {
            out.identify( new CharString( root.m_value.toString()), root.m_properties);
         }
         ((Node) item).store( out, 0);
      }
   }

   private void storeContent( OutputSequence out, int depth) throws TLException
   {
      for (Node attribute : m_attributes)
      {
         attribute.store( out, depth);
      }
      for (Node child : m_children)
      {
         child.store( out, depth);
      }
   }
}
