package com.drabenix.spell;

import com.drabenix.util.CharArrayReference;

/**
 * A set of correctly spelt words.
 */
public interface Dictionary extends Iterable<CharArrayReference>
{
   /**
    * Tell whether a word is spelt correctly: whether the dictionary holds
    * it, or holds its lower-case form, so that a capital at the start of a
    * sentence is no fault.
    */
   public boolean found( CharArrayReference word);
}
