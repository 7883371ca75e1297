package com.drabenix.util.regexp.node;

import java.util.function.IntPredicate;

import com.drabenix.util.regexp.CharacterMatcher;

/**
 * A literal character.
 */
public class CharNode
    extends RegularNode
{
   private final char m_character;

   /**
    * @param character the character to match
    */
   public CharNode( char character)
   {
      m_character = character;
   }

   /**
    * @return the character to match
    */
   public char getCharacter()
   {
      return m_character;
   }

   /**
    * @return 2, a character node
    */
   public int getClassId()
   {
      return 2;
   }

   protected boolean matchOnce( CharacterMatcher matcher, CharSequence text, int pos, IntPredicate next)
   {
      return pos < text.length() && matcher.equals( text.charAt( pos), m_character) && next.test( pos + 1);
   }
}
