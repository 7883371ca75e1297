package com.drabenix.xml.types;

import com.drabenix.error.TLException;

/**
 * An item of a sequence: an atomic value or a node.  Atomic items are
 * {@link TypedValue}s.
 */
public interface Item
{
   /**
    * Tell whether the item is an atomic value rather than a node.
    */
   public boolean isAtomic();

   /**
    * Get the typed value of the item.
    */
   public TypedValue getTypedValue()
      throws TLException;

   /**
    * Get the identity of the item's node, null when it has none.
    */
   public UniqueId getUniqueId()
      throws TLException;
}
