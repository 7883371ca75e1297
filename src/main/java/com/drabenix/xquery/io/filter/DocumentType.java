// Stand-in for the XQuery engine's buffered document type declaration: only the members the full-text extension calls.
package com.drabenix.xquery.io.filter;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.parser.markup.DocTypeMarkup;
import com.drabenix.xml.types.NodeId;

/**
 * The buffered document type declaration of a document, at the depth of
 * the document's children.
 */
public class DocumentType
    extends Node
{
   private final CharArrayReference m_name;

   private final CharArrayReference m_externalId;

   private final CharArrayReference m_content;

   private final DocTypeMarkup m_markup;

   /**
    * Create a declaration; the values, each of which may be null, are kept,
    * not copied.
    *
    * @param name the name of the root element
    * @param externalId the external identifier
    * @param content the internal subset
    * @param isFinal the last flag of the declaration's event
    */
   public DocumentType( NodeId nodeId, int identifier, int counter, CharArrayReference name,
      CharArrayReference externalId, CharArrayReference content, DocTypeMarkup markup, boolean isFinal)
   {
      super( null, nodeId, identifier, counter, 0, isFinal);
      m_name = name;
      m_externalId = externalId;
      m_content = content;
      m_markup = markup;
   }

   public int getNodeType()
   {
      return 10;
   }

   public void store( CachedStorageState state, OutputSequence output, int depthDelta) throws TLException
   {
      output.storeDocTypeDeclaration( getSimpleNodeId(), m_name, m_externalId, m_content, m_markup, isComplete());
   }
}
