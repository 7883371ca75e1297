// Stand-in for the XQuery engine's node model: builds the nodes of the stand-in's evaluator from events.
package com.drabenix.xquery.evaluate;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.io.AbstractOutputSequence;
import com.drabenix.xml.io.PropertyAccessor;
import com.drabenix.xml.parser.common.Attributes;
import com.drabenix.xml.parser.markup.AttributeMarkup;
import com.drabenix.xml.types.Item;
import com.drabenix.xml.types.TypedValue;

import java.util.ArrayList;
import java.util.List;

/**
 * An output that keeps the items stored into it: documents and top nodes
 * as {@link Node} trees, typed values as copies.  A node's parent is the
 * last node stored one level above it (a document's top nodes are at
 * depth 0); pieces of a text that is not final are joined.
 */
public class TreeBuilder
    extends AbstractOutputSequence
{
   private final QNameTable m_nameTable;

   private final List<Item> m_items = new ArrayList<Item>();

   /** The open document, or null. */
   private Node m_document;

   /** The last node stored at each depth. */
   private final List<Node> m_open = new ArrayList<Node>();

   /** The text whose next piece is to come, or null. */
   private Node m_piece;

   /**
    * Create an empty output.
    *
    * @param nameTable the table of the names of the events
    */
   public TreeBuilder( QNameTable nameTable)
   {
      m_nameTable = nameTable;
   }

   /**
    * Get the items stored so far.
    */
   public List<Item> getItems()
   {
      return m_items;
   }

   public QNameTable getNameTable()
   {
      return m_nameTable;
   }

   public void storeDocument( CharArrayReference uri)
   {
      storeDocument( uri, null);
   }

   public void storeDocument( CharArrayReference uri, PropertyAccessor properties)
   {
      m_document = new Node( 9, null, null, null, uri, properties);
      m_items.add( m_document);
      m_open.clear();
   }

   public void endDocument()
   {
      m_document = null;
      m_open.clear();
   }

   public void storeElement( int id, CharArrayReference prefix, QName name, int depth, ElementAnnotation annotation,
      boolean isLeaf)
   {
      add( 1, depth, prefix, name, null).setAnnotation( annotation);
   }

   public void storeElement( int id, CharArrayReference prefix, QName name, int depth, ElementAnnotation annotation,
      Attributes attributes, boolean isLeaf)
   {
      add( 1, depth, prefix, name, null).setAnnotation( annotation);
   }

   public void storeNamespace( int id, CharArrayReference prefix, CharArrayReference uri, int depth,
      AttributeMarkup markup, boolean isFinal)
   {
      add( 13, depth, prefix, null, uri);
   }

   public void storeAttribute( int id, CharArrayReference prefix, QName name, CharArrayReference value, int depth,
      TypeAnnotation type, AttributeMarkup markup, boolean isFinal)
   {
      add( 2, depth, prefix, name, value);
   }

   public void storeText( int id, CharArrayReference text, int depth, boolean isFinal)
   {
      if (m_piece != null)
      {
         m_piece.append( text);
      }
      else
      {
         m_piece = add( 3, depth, null, null, text);
      }
      m_piece = isFinal ? null : m_piece;
   }

   public void storeCData( int id, CharArrayReference text, int depth, boolean isFinal)
   {
      storeText( id, text, depth, isFinal);
   }

   public void storeWhiteSpace( int id, CharArrayReference text, int depth, boolean isFinal)
   {
      storeText( id, text, depth, isFinal);
   }

   public void storeComment( int id, CharArrayReference text, int depth, boolean isFinal)
   {
      add( 8, depth, null, null, text);
   }

   public void storePI( int id, CharArrayReference target, CharArrayReference data, int depth,
      CharArrayReference raw, boolean isFinal)
   {
      add( 7, depth, null, m_nameTable.get( null, target), data);
   }

   public void storeTypedValue( TypedValue value)
   {
      m_items.add( value.copyValue( true));
   }

   /**
    * Make a node under the last node stored one level above, or a top item.
    */
   private Node add( int kind, int depth, CharArrayReference prefix, QName name, CharSequence value)
   {
      Node parent = depth > 0 && depth <= m_open.size() ? m_open.get( depth - 1) : m_document;
      Node node = new Node( kind, parent, prefix, name, value, null);

      if (parent == null)
      {
         m_items.add( node);
      }
      while (m_open.size() > depth)
      {
         m_open.remove( m_open.size() - 1);
      }
      m_open.add( node);
      m_piece = null;
      return node;
   }
}
