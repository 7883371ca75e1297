// Stand-in for the XQuery engine's text node id: only the members the full-text extension calls.
package com.drabenix.xquery.streaming.parser.text;

import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xml.types.NodeId;

/**
 * The identity of a text node by the character offset where it begins in
 * its document's stream.
 */
public class TextNodeId
    implements NodeId
{
   private final int m_offset;

   /**
    * Create the identity of the text node that begins at a character offset.
    */
   public TextNodeId( int offset)
   {
      m_offset = offset;
   }

   /**
    * Get the character offset where the text node begins.
    */
   public int getOffset()
   {
      return m_offset;
   }

   /**
    * A text node id is of kind 3.
    */
   public int getTypeId()
   {
      return 3;
   }

   public void writeExternal( UnsyncStringBuffer out)
   {
      out.append( m_offset);
   }
}
