/*
 * Iterates over a fixed array of words, either filled slot by slot through add or bound to an
 * existing array. A single cursor serves both filling and reading: add advances it and wraps it to
 * 0 after the last slot, so a fully filled array is read from its start. It also acts as a
 * java.util.Iterator by passing a null text break.
 */
package com.drabenix.xquery.fulltext.io;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.TextBreak;
import com.drabenix.xquery.fulltext.WordIterator;
import com.drabenix.xquery.fulltext.language.TokenizerOptions;

import java.util.Iterator;

public class WordArrayIterator
       implements WordIterator, Iterator<CharArrayReference> {

   private CharArrayReference[]           m_words;
   private int                            m_current;
   private boolean                        m_isBound;

   /**
    * Starts with no array and marked bound, so bind must supply the words; until then hasNext is
    * false.
    */
   public WordArrayIterator() {
      m_isBound = true;
   }

   /**
    * Allocates amount empty slots to be filled by add.
    */
   public WordArrayIterator(int amount) {
      m_words = new CharArrayReference[amount];
   }

   public boolean hasNext() {
      return hasNext(null);
   }

   public CharArrayReference next() {
      return next(null);
   }

   public void remove() {
      throw new UnsupportedOperationException("read-only");
   }

   public final void initialize(QueryRuntime runtime, TokenizerOptions options, FTLanguage language) {
   }

   public final void refresh() {
      m_current = 0;
   }

   public final boolean hasNext(TextBreak textBreak) {
      return m_words != null && m_current < m_words.length;
   }

   public final CharArrayReference next(TextBreak textBreak) {
      if (m_words != null && m_current < m_words.length)
         return m_words[m_current++];
      return null;
   }

   public final void reset() {
      m_current = 0;
   }

   public final void release() {
   }

   @Override
   public final boolean equals(Object obj) {
      return obj instanceof WordArrayIterator && equals((WordArrayIterator) obj);
   }

   public final void add(String textWord) {
      assert m_current != m_words.length : "WordArrayIterator::add(): too many words.";
      // A null word is stored as NULL_REFERENCE, so equals never meets a null slot filled this
      // way. With two slots, adding "a" then "b" moves the cursor 0, 1, then back to 0, so next
      // returns "a" first.
      m_words[m_current] = textWord != null
                           ? new CharString(textWord)
                           : CharArrayReference.NULL_REFERENCE;
      if (++m_current == m_words.length)
         m_current = 0;
   }

   public final void add(CharArrayReference textWord) {
      assert m_current != m_words.length : "too many words.";
      assert ! m_isBound : "Do not add to iterators which are bound().";
      m_words[m_current] = textWord != null
                           ? textWord
                           : CharArrayReference.NULL_REFERENCE;
      if (++m_current == m_words.length)
         m_current = 0;
   }

   public final CharArrayReference[] getWords() {
      return m_words;
   }

   /**
    * Equal when both arrays have the same length and each pair of words at the same index is
    * equal.
    */
   public final boolean equals(WordArrayIterator other) {
      boolean result = false;
      if (m_words.length == other.m_words.length) {
         result = true;
         for (int i = 0; result && i < m_words.length; i++)
            result = m_words[i].equals(other.m_words[i]);
      }
      return result;
   }

   /**
    * Stores the given array reference itself and rewinds the cursor; after this, the
    * CharArrayReference add rejects words when assertions are on.
    */
   public final WordArrayIterator bind(CharArrayReference[] words) {
      m_words = words;
      m_isBound = true;
      m_current = 0;
      return this;
   }

}
