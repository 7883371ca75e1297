// Stand-in for the XQuery engine's generic item types: only the members the full-text extension calls.
package com.drabenix.xquery.compile.types;

/**
 * The generic item types item() and node().
 */
public final class Item
    extends ItemType
{
   /**
    * The type item(), of every item.
    */
   public static final Item ITEM = new Item( "item()", null, 0);

   /**
    * The type node(), of every node.
    */
   public static final Item NODE = new Item( "node()", ITEM, 17);

   private Item( String name, ItemType parent, int nodeType)
   {
      super( name, parent, nodeType);
   }
}
