package com.drabenix.util.regexp.category;

/**
 * A set of characters that a category node matches.
 */
public interface CharacterCategory
{
   /**
    * @param c the character to test
    * @return true if the character belongs to this category
    */
   public boolean contains( char c);
}
