// Stand-in for the XQuery engine's streamed document source: only the members the full-text extension calls.
package com.drabenix.xquery.streaming;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.io.NullPropertyAccessor;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.io.Property;
import com.drabenix.xml.io.PropertyAccessor;
import com.drabenix.xml.io.PropertySet;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.ContentType;
import com.drabenix.xquery.Queriable;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.io.InputSequenceProperties;
import com.drabenix.xquery.io.QueryIOException;
import com.drabenix.xquery.io.pushdown.SimpleRestriction;

/**
 * A single document read from a class path resource or a URL, with the
 * JDK's StAX parser, each time it is stored.  A file named *.txt is plain
 * text: one text node.
 */
public class StreamingQueriable
    implements Queriable
{
   /** The parts of a document type declaration: name, external id, internal subset. */
   private static final Pattern DOCTYPE = Pattern.compile(
      "<!DOCTYPE\\s+([^\\s\\[>]+)\\s*((?:SYSTEM|PUBLIC)(?:\\s+(?:\"[^\"]*\"|'[^']*')){1,2})?\\s*(?:\\[(.*)\\])?\\s*>",
      Pattern.DOTALL);

   /** The location of the document, or null when the resource does not exist. */
   private final URL m_url;

   /** The name of the document in errors. */
   private final String m_name;

   private SimpleRestriction m_restriction;

   /**
    * Create the source of a class path resource.
    *
    * @param runtime the runtime that asks for it; the stand-in reads
    *        nothing from it
    */
   public StreamingQueriable( QueryRuntime runtime, ResourceStreamDescriptor descriptor)
   {
      m_url = descriptor.getURL();
      m_name = descriptor.getResourceName();
   }

   /**
    * Create the source of a document at a URL, such as a file: URL.
    *
    * @param runtime the runtime that asks for it; the stand-in reads
    *        nothing from it
    */
   public StreamingQueriable( QueryRuntime runtime, URL url)
   {
      m_url = url;
      m_name = url.toString();
   }

   /**
    * The source is a single document.
    */
   public boolean isDocument( QueryRuntime runtime)
   {
      return true;
   }

   /**
    * Tell whether the document can be read; a single document has no named
    * documents.
    */
   public DocumentState documentExists( QueryRuntime runtime, CharArrayReference name)
   {
      if (m_url != null && name == null)
      {
         try
         {
            m_url.openStream().close();
            return DocumentState.AVAILABLE;
         }
         catch (IOException e)
         {
            // cannot be read: missing
         }
      }
      return DocumentState.MISSING;
   }

   /**
    * Take the restriction that a query pushes down for the nodes it asks
    * for next.
    *
    * @param restriction the restriction, or null for none
    */
   public void restrict( SimpleRestriction restriction)
   {
      m_restriction = restriction;
   }

   /**
    * Tell whether a node is kept under the restriction pushed down: whether
    * the value it is compared by matches the restriction.
    *
    * @param runtime the runtime of the query
    * @param value the value of the node that the restriction compares
    */
   public boolean accepts( QueryRuntime runtime, TypedValue value) throws TLException
   {
      return m_restriction == null || m_restriction.matches( runtime, value);
   }

   /**
    * Push the document into an output: <code>storeDocument</code> with the
    * content type that the file name gives (.xml text/xml, .html text/html,
    * .rss application/rss+xml, .txt text/plain; none otherwise), the events
    * of its nodes in document order, then <code>endDocument</code>.  The
    * document is node 1 and its nodes are numbered on from 2; the XML and
    * document type declarations carry the number 1.  The root element is at
    * depth 0; an element's namespaces and attributes, then its content,
    * follow at the depth below it.  Adjacent text comes as one event,
    * <code>storeWhiteSpace</code> when it is all white space; text outside
    * the root element is dropped.  Names are interned in the runtime's name
    * table.
    *
    * @throws TLException when the document cannot be read or is not well
    *         formed
    */
   public void storeAll( QueryRuntime runtime, OutputSequence output) throws TLException
   {
      if (m_url == null)
      {
         throw QueryIOException.uriNotLoaded( null, m_name);
      }

      String path = m_url.getPath();
      String contentType = path.endsWith( ".xml") ? "text/xml"
                           : path.endsWith( ".html") ? "text/html"
                           : path.endsWith( ".rss") ? ContentType.APPLICATION_RSS_XML.toString()
                           : path.endsWith( ".txt") ? "text/plain"
                           : null;
      PropertyAccessor properties = contentType == null
                                    ? NullPropertyAccessor.getInstance()
                                    : new PropertySet( new Property( InputSequenceProperties.ORIGINAL_CONTENT_TYPE,
                                       new XSString( new CharString( contentType))));

      try (InputStream in = m_url.openStream())
      {
         output.storeDocument( new CharString( m_url.toString()), properties);
         if ("text/plain".equals( contentType))
         {
            String text = new String( in.readAllBytes(), StandardCharsets.UTF_8);

            if (!text.isEmpty())
            {
               output.storeText( 2, new CharString( text), 0, true);
            }
         }
         else
         {
            XMLInputFactory factory = XMLInputFactory.newDefaultFactory();

            // Entities and DTDs outside the document are not fetched.
            factory.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            factory.setProperty( "http://java.sun.com/xml/stream/properties/ignore-external-dtd", true);
            storeXML( factory.createXMLStreamReader( in), runtime.getNameTable(), output);
         }
         output.endDocument();
      }
      catch (IOException e)
      {
         throw QueryIOException.streamError( e);
      }
      catch (XMLStreamException e)
      {
         throw QueryIOException.streamError( new IOException( m_name + ": " + e.getMessage(), e));
      }
   }

   /**
    * Push the nodes of an XML document, from its beginning to its end.
    */
   private static void storeXML( XMLStreamReader reader, QNameTable names, OutputSequence output)
      throws XMLStreamException, TLException
   {
      int id = 1;
      int level = 0;

      if (reader.getVersion() != null)
      {
         output.storeXMLDeclaration( 1, new CharString( reader.getVersion()),
            text( reader.getCharacterEncodingScheme()),
            reader.standaloneSet() ? new CharString( reader.isStandalone() ? "yes" : "no") : null, null);
      }

      int event = reader.next();

      while (event != XMLStreamConstants.END_DOCUMENT)
      {
         switch (event)
         {
            case XMLStreamConstants.START_ELEMENT:
            {
               // The element waits for the next event, which tells whether it is a leaf; so its
               // namespaces and attributes are read first.
               int elementId = ++id;
               CharArrayReference prefix = text( reader.getPrefix());
               QName name = names.get( reader.getNamespaceURI(), reader.getLocalName());
               int namespaces = reader.getNamespaceCount();
               CharArrayReference[] namespacePrefixes = new CharArrayReference[namespaces];
               CharArrayReference[] namespaceURIs = new CharArrayReference[namespaces];
               int attributes = reader.getAttributeCount();
               CharArrayReference[] attributePrefixes = new CharArrayReference[attributes];
               QName[] attributeNames = new QName[attributes];
               CharArrayReference[] attributeValues = new CharArrayReference[attributes];

               for (int index = 0; index < namespaces; index++)
               {
                  namespacePrefixes[index] = text( reader.getNamespacePrefix( index));
                  namespaceURIs[index] = new CharString( reader.getNamespaceURI( index));
               }
               for (int index = 0; index < attributes; index++)
               {
                  attributePrefixes[index] = text( reader.getAttributePrefix( index));
                  attributeNames[index] = names.get( reader.getAttributeNamespace( index),
                     reader.getAttributeLocalName( index));
                  attributeValues[index] = new CharString( reader.getAttributeValue( index));
               }
               event = reader.next();
               output.storeElement( elementId, prefix, name, level, null, event == XMLStreamConstants.END_ELEMENT);
               level++;
               for (int index = 0; index < namespaces; index++)
               {
                  output.storeNamespace( ++id, namespacePrefixes[index], namespaceURIs[index], level, null, true);
               }
               for (int index = 0; index < attributes; index++)
               {
                  output.storeAttribute( ++id, attributePrefixes[index], attributeNames[index],
                     attributeValues[index], level, null, null, true);
               }
               continue;
            }
            case XMLStreamConstants.CHARACTERS:
            case XMLStreamConstants.CDATA:
            case XMLStreamConstants.SPACE:
            {
               // The parser may split text: the pieces are joined into one event.
               StringBuilder text = new StringBuilder();
               boolean isWhiteSpace = true;

               do
               {
                  isWhiteSpace &= reader.isWhiteSpace();
                  text.append( reader.getTextCharacters(), reader.getTextStart(), reader.getTextLength());
                  event = reader.next();
               }
               while (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA
                      || event == XMLStreamConstants.SPACE);
               if (level > 0)
               {
                  if (isWhiteSpace)
                  {
                     output.storeWhiteSpace( ++id, new CharString( text.toString()), level, true);
                  }
                  else
                  {
                     output.storeText( ++id, new CharString( text.toString()), level, true);
                  }
               }
               continue;
            }
            case XMLStreamConstants.END_ELEMENT:
               level--;
               break;
            case XMLStreamConstants.COMMENT:
               output.storeComment( ++id, new CharString( reader.getText()), level, true);
               break;
            case XMLStreamConstants.PROCESSING_INSTRUCTION:
               output.storePI( ++id, new CharString( reader.getPITarget()), text( reader.getPIData()), level, null,
                  true);
               break;
            case XMLStreamConstants.DTD:
            {
               Matcher doctype = DOCTYPE.matcher( reader.getText());

               if (doctype.matches())
               {
                  output.storeDocTypeDeclaration( 1, new CharString( doctype.group( 1)), text( doctype.group( 2)),
                     text( doctype.group( 3)), null, true);
               }
               break;
            }
            default:
               // nothing else makes a node
         }
         event = reader.next();
      }
      reader.close();
   }

   /**
    * Get a text, or null for null or the empty string.
    */
   private static CharArrayReference text( String text)
   {
      return text == null || text.isEmpty() ? null : new CharString( text);
   }
}
