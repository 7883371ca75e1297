// Stand-in for the XQuery engine's types of nodes without children: only the members the full-text extension calls.
package com.drabenix.xquery.compile.types;

/**
 * The types of the nodes that have no children.
 */
public final class SimpleNode
    extends ItemType
{
   /**
    * The type text().
    */
   public static final SimpleNode TEXT = new SimpleNode( "text()", 3);

   /**
    * The type attribute().
    */
   public static final SimpleNode ATTRIBUTE = new SimpleNode( "attribute()", 2);

   private SimpleNode( String name, int nodeType)
   {
      super( name, Item.NODE, nodeType);
   }
}
