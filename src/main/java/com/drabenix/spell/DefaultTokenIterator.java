package com.drabenix.spell;

import com.drabenix.util.CharArrayReference;

import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * Splits a sentence into its words: runs of letters and digits, with an
 * apostrophe inside a word kept ("don't").  The words returned so far are
 * remembered in order.
 */
public class DefaultTokenIterator
{
   private final CharArrayReference m_sentence;

   private int m_position;

   private final LinkedList<CharArrayReference> m_memorizedTokens = new LinkedList<CharArrayReference>();

   /**
    * Create an iterator over the words of a sentence, which is copied.
    */
   public DefaultTokenIterator( CharArrayReference sentence)
   {
      m_sentence = sentence.copy( true);
   }

   /**
    * Tell whether another word follows.
    */
   public boolean hasToken()
   {
      while (m_position < m_sentence.length() && !isWordCharacter( m_sentence.charAt( m_position)))
      {
         ++m_position;
      }
      return m_position < m_sentence.length();
   }

   /**
    * Get the next word and remember it.
    *
    * @throws NoSuchElementException when no word follows
    */
   public CharArrayReference nextToken()
   {
      if (!hasToken())
      {
         throw new NoSuchElementException();
      }

      int start = m_position;
      int length = m_sentence.length();

      while (m_position < length
             && (isWordCharacter( m_sentence.charAt( m_position))
                 || (isApostrophe( m_sentence.charAt( m_position)) && m_position + 1 < length
                     && isWordCharacter( m_sentence.charAt( m_position + 1)))))
      {
         ++m_position;
      }

      CharArrayReference token = m_sentence.getSubSequence( start, m_position).copy( true);

      m_memorizedTokens.add( token);
      return token;
   }

   /**
    * Get the words returned so far, in order.
    */
   public LinkedList<CharArrayReference> getMemorizedTokens()
   {
      return m_memorizedTokens;
   }

   private static boolean isWordCharacter( char c)
   {
      return Character.isLetterOrDigit( c);
   }

   private static boolean isApostrophe( char c)
   {
      return c == '\'' || c == '\u2019';
   }
}
