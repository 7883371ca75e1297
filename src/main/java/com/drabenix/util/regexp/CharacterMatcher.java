package com.drabenix.util.regexp;

/**
 * Decides when a character of the text matches a character of the pattern.
 */
public interface CharacterMatcher
{
   /**
    * Tell whether two characters are equal under the rules in effect.
    *
    * @param a the character of the text
    * @param b the character of the pattern
    * @return true if they match
    */
   public boolean equals( char a, char b);
}
