// Stand-in for the XQuery engine's empty sequence: only the members the full-text extension calls.
package com.drabenix.xquery.io;

import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.compile.types.ItemType;
import com.drabenix.xquery.dynamic.AbstractValueSequence;

/**
 * The sequence with no items.
 */
public final class EmptySequence
    extends AbstractValueSequence
{
   private static final EmptySequence INSTANCE = new EmptySequence();

   /**
    * The value of the missing current item: the empty sequence.
    */
   private static final XSString EMPTY = new XSString();

   private EmptySequence()
   {
   }

   /**
    * Get the shared instance.
    */
   public static InputSequence getInstance()
   {
      return INSTANCE;
   }

   /**
    * There is no item, so no item type: null.
    */
   public ItemType getItemType()
   {
      return null;
   }

   public boolean hasNext()
   {
      return false;
   }

   public boolean next()
   {
      return false;
   }

   /**
    * Get the empty value.
    */
   public TypedValue getTypedValue()
   {
      return EMPTY;
   }

   public boolean isEmpty()
   {
      return true;
   }

   public void end()
   {
   }

   protected void resetImpl()
   {
   }
}
