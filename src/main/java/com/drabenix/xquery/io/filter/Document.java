// Stand-in for the XQuery engine's buffered document node: only the members the full-text extension calls.
package com.drabenix.xquery.io.filter;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.parser.markup.DocTypeMarkup;
import com.drabenix.xml.types.NodeId;
import com.drabenix.xml.io.OutputSequence;

/**
 * A buffered document node, with its XML and document type declarations
 * when they are set.  It is at depth -1, so that its root element, at depth
 * 0, is deeper; it is its own root.
 */
public class Document
    extends Node
{
   private final CharArrayReference m_uri;

   private XMLDeclaration m_declaration;

   private DocumentType m_docType;

   /**
    * Create a document node; the URI is kept, not copied.
    *
    * @param uri the URI of the document, or null
    */
   public Document( NodeId nodeId, int identifier, int counter, CharArrayReference uri)
   {
      super( null, nodeId, identifier, counter, -1, false);
      m_uri = uri;
   }

   /**
    * Set the XML declaration of the document; the values are copied.
    */
   public void setXMLDeclaration( CharArrayReference version, CharArrayReference encoding,
      CharArrayReference standalone, CharArrayReference raw)
   {
      m_declaration = new XMLDeclaration( null, getSimpleNodeId(), -1, copy( version), copy( encoding),
         copy( standalone), copy( raw));
   }

   /**
    * Set the document type declaration of the document; the values are
    * copied.
    */
   public void setDocTypeDeclaration( CharArrayReference name, CharArrayReference externalId,
      CharArrayReference content, DocTypeMarkup markup)
   {
      m_docType = new DocumentType( null, getSimpleNodeId(), -1, copy( name), copy( externalId), copy( content),
         markup, true);
   }

   /**
    * The document is its own root.
    */
   public Node getRoot()
   {
      return this;
   }

   public int getNodeType()
   {
      return 9;
   }

   /**
    * Begin the document in the output, with its declarations, unless the
    * state tells that it was begun there already.
    */
   public void store( CachedStorageState state, OutputSequence output, int depthDelta) throws TLException
   {
      if (state.begin( this))
      {
         output.storeDocument( m_uri);
         if (m_declaration != null)
         {
            m_declaration.store( state, output, depthDelta);
         }
         if (m_docType != null)
         {
            m_docType.store( state, output, depthDelta);
         }
      }
   }
}
