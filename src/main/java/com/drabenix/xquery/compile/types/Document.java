// Stand-in for the XQuery engine's document node type: only the members the full-text extension calls.
package com.drabenix.xquery.compile.types;

/**
 * The document node type.
 */
public final class Document
    extends ItemType
{
   /**
    * The type document-node().
    */
   public static final Document DOCUMENT_NODE = new Document();

   private Document()
   {
      super( "document-node()", Item.NODE, 9);
   }
}
