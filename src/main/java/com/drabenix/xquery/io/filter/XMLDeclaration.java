// Stand-in for the XQuery engine's buffered XML declaration: only the members the full-text extension calls.
package com.drabenix.xquery.io.filter;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.types.NodeId;

/**
 * The buffered XML declaration of a document, at the depth of the
 * document's children.
 */
public class XMLDeclaration
    extends Node
{
   private final CharArrayReference m_version;

   private final CharArrayReference m_encoding;

   private final CharArrayReference m_standalone;

   private final CharArrayReference m_raw;

   /**
    * Create a declaration; the values, each of which may be null, are kept,
    * not copied.
    *
    * @param raw the declaration as written
    */
   public XMLDeclaration( NodeId nodeId, int identifier, int counter, CharArrayReference version,
      CharArrayReference encoding, CharArrayReference standalone, CharArrayReference raw)
   {
      super( null, nodeId, identifier, counter, 0, true);
      m_version = version;
      m_encoding = encoding;
      m_standalone = standalone;
      m_raw = raw;
   }

   /**
    * A declaration is no DOM node: 0.
    */
   public int getNodeType()
   {
      return 0;
   }

   public void store( CachedStorageState state, OutputSequence output, int depthDelta) throws TLException
   {
      output.storeXMLDeclaration( getSimpleNodeId(), m_version, m_encoding, m_standalone, m_raw);
   }
}
