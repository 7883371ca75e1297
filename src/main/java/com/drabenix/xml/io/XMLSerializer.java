// Stand-in for the XQuery engine's serializer: writes query results as text.
package com.drabenix.xml.io;

import java.io.Flushable;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.util.xml.XMLEncoder;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.parser.common.Attributes;
import com.drabenix.xml.parser.markup.AttributeMarkup;
import com.drabenix.xml.types.TypedValue;

/**
 * Writes the items it receives as text: each atomic value on a line of its
 * own, each top-level node as XML on a line of its own.  As no event ends an
 * element, an element is closed when an event arrives at its depth or
 * above, or when a document, an atomic value or the end of the sequence
 * arrives.  Namespace declarations are added where a prefix used by an
 * element or attribute is not bound yet.  XML and document type
 * declarations and binary content are not written.
 */
public class XMLSerializer
    extends AbstractOutputSequence
{
   private static final String XML_NAMESPACE = "http://www.w3.org/XML/1998/namespace";

   private final Appendable m_out;

   private final QNameTable m_nameTable;

   /** The text of the line being written. */
   private final UnsyncStringBuffer m_line = new UnsyncStringBuffer();

   /** The open elements, innermost last. */
   private final ArrayList<OpenElement> m_open = new ArrayList<OpenElement>();

   /** Whether the start tag of the innermost open element still takes attributes. */
   private boolean m_inTag;

   /** Whether the last event was a piece of text that more pieces follow. */
   private boolean m_inPiece;

   /**
    * Create a serializer.
    *
    * @param out where the text goes; it is flushed at the end of the
    *        sequence when it is {@link Flushable}
    * @param nameTable the table of the names of the events
    */
   public XMLSerializer( Appendable out, QNameTable nameTable)
   {
      m_out = out;
      m_nameTable = nameTable;
   }

   public QNameTable getNameTable()
   {
      return m_nameTable;
   }

   public void storeDocument( CharArrayReference uri)
   {
      endItem();
   }

   public void storeDocument( CharArrayReference uri, PropertyAccessor properties)
   {
      endItem();
   }

   public void endDocument()
   {
      endItem();
   }

   /**
    * End the sequence: close what is open and flush the output.
    */
   public void setComplete()
   {
      endItem();
      try
      {
         if (m_out instanceof Flushable)
         {
            ((Flushable)m_out).flush();
         }
      }
      catch (IOException e)
      {
         throw new UncheckedIOException( e);
      }
   }

   public void storeElement( int id, CharArrayReference prefix, QName name, int depth,
      ElementAnnotation annotation, boolean isLeaf)
   {
      startNode( depth, false);
      String tag = qualify( prefix, name.getLocalName());

      m_line.append( '<').append( tag);
      m_open.add( new OpenElement( depth, tag));
      m_inTag = true;
      declare( prefix, name.getNamespaceURI());
   }

   public void storeElement( int id, CharArrayReference prefix, QName name, int depth,
      ElementAnnotation annotation, Attributes attributes, boolean isLeaf)
   {
      storeElement( id, prefix, name, depth, annotation, isLeaf);
   }

   public void storeNamespace( int id, CharArrayReference prefix, CharArrayReference uri, int depth,
      AttributeMarkup markup, boolean isFinal)
   {
      if (m_inTag)
      {
         declare( prefix, uri);
      }
   }

   /**
    * An attribute goes into the open start tag; one that belongs to no open
    * tag is written as <code>name="value"</code> on its own.
    */
   public void storeAttribute( int id, CharArrayReference prefix, QName name, CharArrayReference value,
      int depth, TypeAnnotation type, AttributeMarkup markup, boolean isFinal)
   {
      if (m_inTag)
      {
         if (prefix != null && prefix.length() > 0)
         {
            declare( prefix, name.getNamespaceURI());
         }
         m_line.append( ' ');
      }
      else
      {
         startNode( depth, false);
      }
      m_line.append( qualify( prefix, name.getLocalName())).append( "=\"");
      XMLEncoder.encodeDoubleQuote( m_line, value);
      m_line.append( '"');
   }

   public void storeText( int id, CharArrayReference text, int depth, boolean isFinal)
   {
      startNode( depth, !isFinal);
      for (int i = 0, length = text.length(); i < length; i++)
      {
         char c = text.charAt( i);

         if (c == '&')
         {
            m_line.append( "&amp;");
         }
         else if (c == '<')
         {
            m_line.append( "&lt;");
         }
         else if (c == '>')
         {
            m_line.append( "&gt;");
         }
         else
         {
            m_line.append( c);
         }
      }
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
      startNode( depth, false);
      m_line.append( "<!--").append( text).append( "-->");
   }

   public void storePI( int id, CharArrayReference target, CharArrayReference data, int depth,
      CharArrayReference raw, boolean isFinal)
   {
      startNode( depth, false);
      m_line.append( "<?").append( target);
      if (data != null && data.length() > 0)
      {
         m_line.append( ' ').append( data);
      }
      m_line.append( "?>");
   }

   /**
    * Write an atomic value on a line of its own; the empty sequence writes
    * nothing.
    */
   public void storeTypedValue( TypedValue value)
   {
      endItem();
      if (!value.isEmpty())
      {
         m_line.append( value);
         endLine();
      }
   }

   /**
    * Close the elements that a node at a depth ends, and the open start tag;
    * a node at the top starts a new line, unless it continues a piece of
    * text.
    */
   private void startNode( int depth, boolean continues)
   {
      for (int last = m_open.size() - 1; last >= 0 && m_open.get( last).m_depth >= depth; last--)
      {
         OpenElement element = m_open.remove( last);

         if (m_inTag)
         {
            m_line.append( "/>");
            m_inTag = false;
         }
         else
         {
            m_line.append( "</").append( element.m_tag).append( '>');
         }
      }
      if (m_inTag)
      {
         m_line.append( '>');
         m_inTag = false;
      }
      if (m_open.isEmpty() && !m_inPiece)
      {
         endLine();
      }
      m_inPiece = continues;
   }

   /**
    * Close every open element and end the line.
    */
   private void endItem()
   {
      m_inPiece = false;
      startNode( Integer.MIN_VALUE, false);
   }

   /**
    * Write out the line, if it holds anything, and a line feed.
    */
   private void endLine()
   {
      if (m_line.length() > 0)
      {
         m_line.append( '\n');
         try
         {
            m_out.append( m_line);
         }
         catch (IOException e)
         {
            throw new UncheckedIOException( e);
         }
         m_line.clear();
      }
   }

   /**
    * Bind a prefix to a namespace on the open element, with a declaration,
    * unless that binding is in scope already.
    */
   private void declare( CharArrayReference prefix, CharArrayReference uri)
   {
      String name = prefix == null ? "" : prefix.toString();
      String namespace = uri == null ? "" : uri.toString();

      if (!namespace.equals( lookup( name)))
      {
         m_line.append( name.isEmpty() ? " xmlns" : " xmlns:").append( name).append( "=\"");
         if (uri != null)
         {
            XMLEncoder.encodeDoubleQuote( m_line, uri);
         }
         m_line.append( '"');
         m_open.get( m_open.size() - 1).m_bindings.add( name);
         m_open.get( m_open.size() - 1).m_bindings.add( namespace);
      }
   }

   /**
    * Get the namespace a prefix is bound to, the empty string for none.
    */
   private String lookup( String prefix)
   {
      for (int i = m_open.size() - 1; i >= 0; i--)
      {
         ArrayList<String> bindings = m_open.get( i).m_bindings;

         for (int j = bindings.size() - 2; j >= 0; j -= 2)
         {
            if (bindings.get( j).equals( prefix))
            {
               return bindings.get( j + 1);
            }
         }
      }
      return prefix.equals( "xml") ? XML_NAMESPACE : "";
   }

   private static String qualify( CharArrayReference prefix, CharArrayReference localName)
   {
      return prefix == null || prefix.length() == 0 ? localName.toString() : prefix + ":" + localName;
   }

   /**
    * An element whose end tag is not written yet.
    */
   private static final class OpenElement
   {
      final int m_depth;

      final String m_tag;

      /** The prefixes it binds, each followed by its namespace. */
      final ArrayList<String> m_bindings = new ArrayList<String>();

      OpenElement( int depth, String tag)
      {
         m_depth = depth;
         m_tag = tag;
      }
   }
}
