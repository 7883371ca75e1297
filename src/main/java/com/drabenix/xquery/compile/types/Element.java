// Stand-in for the XQuery engine's element type: only the members the full-text extension calls.
package com.drabenix.xquery.compile.types;

/**
 * The element type.
 */
public final class Element
    extends ItemType
{
   /**
    * The type element().
    */
   public static final Element ELEMENT = new Element();

   private Element()
   {
      super( "element()", Item.NODE, 1);
   }
}
