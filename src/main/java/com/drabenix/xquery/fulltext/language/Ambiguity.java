/*
 * Holds the expansions modeled for one word and hands them out as an iterator, in one of three
 * modes set by the model calls. A single term is returned once. Multiple terms are packed into a
 * char buffer as records of length, start, end and text. A tokenized term is split at a delimiter
 * by the inner tokenizer. Each term handed out in the latter two modes is run through the
 * full-text tokenizer's start and end scans with the caller's text info, and getStartOfWord and
 * getEndOfWord answer according to the current mode.
 */
package com.drabenix.xquery.fulltext.language;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharArraySequence;
import com.drabenix.util.Strings;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.BasicTextInfo;
import com.drabenix.xquery.fulltext.FTLanguage;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class Ambiguity<E extends BasicTextInfo>
       implements AmbiguousWordIterator<E> {

   private FTTokenizer             m_ftTokenizer;

   /**
    * Single-term result; also the token the inner tokenizer searches for delimiters and, in
    * multi-term mode, the last term handed out.
    */
   private CharArrayReference      m_result;
   private int                     m_resultLength;

   private UnsyncStringBuffer      m_buffer;

   /**
    * Mode flags: series reads from m_series, multi-term reads from the packed buffer, and with
    * neither set m_result is handed out once.
    */
   private boolean                 m_isSeries;
   private boolean                 m_isTokenized;
   private boolean                 m_isMultiTerm;

   private Iterator<CharArrayReference>   m_series;
   private Tokenizer                      m_tokenizer;

   /**
    * Packed records, each made of three header chars (length, start, end) followed by the term
    * chars, so every one of these values must fit in a char.
    */
   private UnsyncStringBuffer      m_multiTerm;
   /**
    * One reused view into m_multiTerm; each next call moves it, so a term returned earlier changes
    * when the next one is read.
    */
   private CharArraySequence              m_nextMultiTerm;
   private int                     m_multiTermOffset;

   private int                     m_multiTermStart;
   private int                     m_multiTermEnd;

   public Ambiguity(FTTokenizer ftTokenizer) {
      m_ftTokenizer = ftTokenizer;
   }

   /**
    * Replaces the tokenizer on every call, whatever it was before.
    */
   public void initialize(QueryRuntime queryRuntime, TokenizerOptions tokenizerOptions, FTLanguage ftLanguage) {
      m_ftTokenizer = ftLanguage.newTokenizer(tokenizerOptions, false);
   }

   public void refresh()
      throws TLException {
   }

   public boolean hasNext(E textInfo) {
      if (m_isSeries)
         return m_series.hasNext();
      if (m_isMultiTerm)
         return m_multiTermOffset < m_multiTerm.length();
      return m_result != null;
   }

   public CharArrayReference next(E textInfo) {
      CharArrayReference result;

      if (m_isSeries) {
         result = m_series.hasNext() ? m_series.next() : null;
         if (result != null)
            checkArchetype(textInfo, result);
      }
      else if (m_isMultiTerm) {
         if (m_multiTermOffset < m_multiTerm.length()) {
            // Example: the record for "ab" with start 3 and end 5 is the chars 2, 3, 5, 'a', 'b'.
            // This reads length 2, wraps the view over the two text chars, and moves the offset on
            // by 5 to the next record.
            int length = m_multiTerm.charAt(m_multiTermOffset);
            m_nextMultiTerm.wrap(m_multiTerm, m_multiTermOffset + 3, length);
            m_multiTermStart = m_multiTerm.charAt(m_multiTermOffset + 1);
            m_multiTermEnd = m_multiTerm.charAt(m_multiTermOffset + 2);
            result = m_nextMultiTerm;
            m_result = result;
            m_multiTermOffset += 3 + length;
            checkArchetype(textInfo, result);
         }
         else
            result = null;
      }
      else {
         result = m_result;
         m_result = null;
      }

      return result;
   }

   public void reset() {
   }

   public void release() {
   }

   public boolean isTokenizedExpansion() {
      // True for multi-term results, or for a series that is the inner delimiter tokenizer.
      return m_isMultiTerm || m_isSeries && m_isTokenized && m_tokenizer == m_series;
   }

   /**
    * Positions are relative to the expanded token. Tokenized mode subtracts the token's array
    * offset. Multi-term mode returns the stored start of the last record read, since the <= test
    * still holds after the final record. A single term starts at 0.
    */
   public int getStartOfWord() {
      if (m_isTokenized)
         return m_tokenizer.m_startOfTerm - m_tokenizer.m_offset;
      if (m_isMultiTerm
          && m_multiTermOffset <= m_multiTerm.length())
         return m_multiTermStart;
      return 0;
   }

   public int getEndOfWord() {
      if (m_isTokenized)
         return m_tokenizer.m_endOfTerm - m_tokenizer.m_offset;
      if (m_isMultiTerm
          && m_multiTermOffset <= m_multiTerm.length())
         return m_multiTermEnd;
      return m_resultLength;
   }

   /**
    * Returns a cleared reusable buffer for building a single term; the same buffer comes back on
    * each call, so a term built earlier is overwritten.
    */
   public UnsyncStringBuffer beginModelSingleTerm() {
      if (m_buffer != null)
         m_buffer.clear();
      else
         m_buffer = new UnsyncStringBuffer(64);
      return m_buffer;
   }

   public void endModelSingleTerm(CharArrayReference token) {
      endModelSingleTerm(token, Strings.lengthOf(token));
   }

   /**
    * Switches to single-term mode, clearing the other mode flags so hasNext reports the token
    * until next hands it out.
    */
   public void endModelSingleTerm(CharArrayReference token, int length) {
      m_result = token;
      m_resultLength = length;
      m_isTokenized = false;
      m_isSeries = false;
      m_isMultiTerm = false;
   }

   /**
    * Switches to multi-term mode and empties the record buffer; terms are then added, and
    * endModelMultiTerm rewinds the read offset, in that order.
    */
   public void beginModelMultiTerm() {
      m_isMultiTerm = true;
      m_isSeries = false;
      m_isTokenized = false;
      m_resultLength = 0;
      if (m_multiTerm == null) {
         m_multiTerm = new UnsyncStringBuffer(256);
         m_nextMultiTerm = new CharArraySequence();
      }
      else
         m_multiTerm.clear();
   }

   public void addMultiTerm(CharArrayReference token, int start, int end) {
      assert token != null : "A null unigram may not be added.";
      m_result = token;
      m_multiTerm.append((char) token.length());
      m_multiTerm.append((char) start);
      m_multiTerm.append((char) end);
      m_multiTerm.append(token);
   }

   /**
    * Rewinds reading to the first record; without this, reading resumes wherever the previous
    * expansion stopped.
    */
   public void endModelMultiTerm() {
      m_multiTermOffset = 0;
      m_resultLength = 0;
   }

   public void tokenizeMultiTerm(CharArrayReference token, char delimiter) {
      tokenizeMultiTerm(token, 0, token.length(), delimiter);
   }

   /**
    * Splits the token's range from start to end at the delimiter; m_result is set to the token
    * because the inner tokenizer searches it.
    */
   public void tokenizeMultiTerm(CharArrayReference token, int start, int end, char delimiter) {
      if (m_tokenizer == null)
         m_tokenizer = new Tokenizer();
      m_tokenizer.target(token, start, end);
      m_isTokenized = true;
      m_result = token;
      m_tokenizer.m_delimiter = delimiter;
      m_series = m_tokenizer;

      m_isSeries = true;
      m_resultLength = 0;
   }

   /**
    * Runs the language tokenizer's word-start and word-end scans over the term with textInfo; the
    * returned positions are discarded.
    */
   private void checkArchetype(E textInfo, CharArrayReference word) {
      char[] text = word.getArray();
      int position = word.getOffset();
      int end = position + word.getLength();
      m_ftTokenizer.findNextWordStart(textInfo, text, position, end);
      m_ftTokenizer.findNextWordEnd(textInfo, text, position, end);
   }

   /**
    * Iterates over the delimiter-separated parts of a token's range, returning one reused sequence
    * repositioned over each part in the token's backing array.
    */
   private final class Tokenizer
          implements Iterator<CharArrayReference> {

      private char                         m_delimiter;

      /**
       * m_position is the next scan index in the array, m_offset the token's start in it and m_end
       * the limit; m_startOfTerm and m_endOfTerm bound the last part returned.
       */
      private int                          m_position;
      private int                          m_offset;
      private int                          m_startOfTerm;
      private int                          m_endOfTerm;
      private int                          m_end;

      private CharArraySequence            m_sequence;

      public void target(CharArrayReference token, int start, int end) {
         if (m_sequence == null)
            m_sequence = new CharArraySequence(token.getArray());
         else
            m_sequence.retarget(token.getArray());
         m_offset = token.getOffset();
         m_position = m_offset + start;
         m_end = m_offset + end;
      }

      public boolean hasNext() {
         return m_position < m_end;
      }

      public CharArrayReference next() {
         int end;

         if (m_position >= m_end)
            throw new NoSuchElementException();

         // Searches relative to the token. Example with ",a,b" and delimiter ',': the leading
         // delimiter at 0 is skipped, "a" ends at 2, and the next scan from 3 finds none, so "b"
         // runs to m_end. Adjacent delimiters give an empty part, and a trailing delimiter gives
         // none.
         int delimiterPosition = m_result.indexOf(m_delimiter, m_position - m_offset);

         if (delimiterPosition == 0) {
            m_position = m_offset + 1;
            delimiterPosition = m_result.indexOf(m_delimiter, m_position - m_offset);
            if (delimiterPosition < 0)
               end = m_end;
            else
               end = delimiterPosition + m_offset;
         }
         else if (delimiterPosition < 0)
            end = m_end;
         else
            end = delimiterPosition + m_offset;

         // A delimiter beyond the end limit, possible when end is less than the token length, is
         // clamped so the part stops at m_end.
         if (end > m_end)
            end = m_end;
         m_startOfTerm = m_position;
         m_endOfTerm = end;
         // Steps past the delimiter; after the last part this moves beyond m_end and hasNext turns
         // false.
         m_position = end + 1;
         m_sequence.reposition(m_startOfTerm, m_endOfTerm - m_startOfTerm);
         return m_sequence;
      }

      public void remove() {
         throw new UnsupportedOperationException();
      }

   }

}
