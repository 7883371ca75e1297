/*
 * Matches a phrase against a stream of document words fed one at a time to matchWord, which
 * advances through the expected phrase words and returns a token once the last one is matched. The
 * phrase words are pulled lazily from a WordIterator by nextWord and cached in a growing array.
 * m_current is a cursor shared by matchWord and every method that walks the phrase (isIgnorable,
 * toLuceneQuery, spellCheck, map, getWords, equals), so those walks move the cursor the matcher
 * uses. reset must run before matching to rewind the cursor and load the first expected word.
 * Spell checking and table-based thesaurus mapping turn the phrase into a trie-backed
 * FTExpandedMatch.
 */
package com.drabenix.xquery.fulltext.operand;

import com.drabenix.error.TLException;
import com.drabenix.util.ArrayReferenceList;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.FTMatchSet;
import com.drabenix.xquery.fulltext.FTMatchToken;
import com.drabenix.xquery.fulltext.FTSpellCheck;
import com.drabenix.xquery.fulltext.TextBreak;
import com.drabenix.xquery.fulltext.Word;
import com.drabenix.xquery.fulltext.WordIterator;
import com.drabenix.xquery.fulltext.common.Trie;
import com.drabenix.xquery.fulltext.highlight.FTHighlighter;
import com.drabenix.xquery.fulltext.stopwords.EmptyStopWords;
import com.drabenix.xquery.fulltext.stopwords.FTStopWords;
import com.drabenix.xquery.fulltext.thesaurus.FTAlgorithmicThesaurus;
import com.drabenix.xquery.fulltext.thesaurus.FTTableBasedThesaurus;
import com.drabenix.xquery.fulltext.thesaurus.FTThesaurus;
import com.drabenix.xquery.fulltext.thesaurus.FTThesaurusMapping;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract implementation of word phrase match, used in several other
 * implementations.
 */
abstract class FTMatchPhrase extends FTBaseMatch {
   /**
    * Source of the phrase words; it is released once it runs dry.
    */
   private WordIterator m_phrase;

   private boolean m_isPhraseExhausted;

   /**
    * Cache of the phrase words read so far; only the first m_count slots are filled, and it grows
    * by ALLOCATION_SIZE when full.
    */
   private Word[] m_words;

   /**
    * Number of words read so far and index of the currently examined word.
    */
   private int m_count;

   /**
    * Cursor into m_words; -1 before the first nextWord call of a walk.
    */
   private int m_current;

   /**
    * The next expected word in the phrase.
    */
   private Word m_word;

   /**
    * Scratch word, tied to m_textBreak, that takes each hyphen-separated part of a document word
    * for comparison.
    */
   private Word m_expanded;

   /**
    * The number of words matched so far.
    */
   private int m_matchCount;

   /**
    * Auxiliary field to collect information about the current match.
    */
   private int m_sentence;

   /**
    * Smallest refinement among the words of the current partial match; Integer.MAX_VALUE when none
    * has matched.
    */
   private int m_refinement;

   private final TextBreak m_textBreak;

   private static final int ALLOCATION_SIZE = 8;

   /**
    * Constructor
    * @param a_idx
    * @param a_phrase
    * @param a_comparator
    */
   public FTMatchPhrase(int a_idx, WordIterator a_phrase,
         FTComparator a_comparator) {
      this(a_idx, a_phrase, a_comparator, EmptyStopWords.getInstance());
   }

   /**
    * Constructor
    * @param a_idx
    * @param a_phrase
    * @param a_comparator
    * @param a_stopWords
    */
   public FTMatchPhrase(int a_idx, WordIterator a_phrase,
         FTComparator a_comparator, FTStopWords a_stopWords) {
      super(a_idx, a_comparator, a_stopWords);
      m_words = new Word[ALLOCATION_SIZE];
      m_phrase = a_phrase;
      // reset sets this back to 0 before any matching.
      m_matchCount = 1;
      m_textBreak = new TextBreak();
      m_refinement = Integer.MAX_VALUE;
      m_expanded = new Word(m_textBreak);
   }

   public void reset(FTMatchSet a_matchSet, FTHighlighter a_highlighter) {
      super.reset(a_matchSet, a_highlighter);
      // With the cursor at -1, the nextWord call below lands on index 0 and loads the first phrase
      // word, reading it from the iterator if it is not cached.
      m_current = -1;
      m_matchCount = 0;
      m_word = nextWord();
      m_sentence = Integer.MAX_VALUE;
      m_refinement = Integer.MAX_VALUE;
   }

   public final FTMatchToken matchWord(FTMatchSet a_matchSet,
         int a_paragraph, int a_sentence, int a_position, Word a_word,
         int a_refinement) {
      int increment = 1;
      FTMatchToken token = null;
      // A null document word or no expected word goes to the restart branch below. In the
      // condition, the || is evaluated left to right, so the hyphen split is tried only when the
      // whole word fails; increment then holds the number of parts matched and is added to
      // m_matchCount.
      if (a_word != null && m_word != null) {
         // Default behavior for handling stop words allows for stop
         // word to match any word in the phrase.
         if ((m_word == Word.STOP_WORD || equals(a_word, m_word)) ||
         // Special case for hyphenated words.
               (a_word.isHyphenated() && (increment = matchHyphenatedWord(a_word)) > 0)) {
            if (m_matchCount == 0) {
               // This is the first match.
               m_sentence = a_sentence;
            }
            // Prepare to check for match for the next word.
            m_word = nextWord();
            // Keeps the smallest refinement among the matched words, which the token reports.
            if (a_refinement < m_refinement) {
               m_refinement = a_refinement;
            }
            // No expected word is left, so the phrase is complete. Example for "a b c" in one
            // sentence: "a" records the sentence and sets m_matchCount to 1, "b" raises it to 2,
            // and "c" finds no next word, so the token reports 2 + 1 = 3 words and a sentence span
            // of 0.
            if (m_word == null) {
               // Full match
               m_current = 0;
               // Rewinding to the first word lets the following document word begin another
               // occurrence.
               m_word = m_words[0];
               token = getToken(a_matchSet);
               token.update(m_index, a_paragraph, a_sentence, a_position,
                     m_refinement, m_matchCount + 1, a_sentence - m_sentence,
                     false);
               m_matchCount = 0;
               m_refinement = Integer.MAX_VALUE;
            } else {
               // Partial match so far
               m_matchCount += increment;
            }
         } else if (m_matchCount > 0) {
            // Abandon the interim match.
            m_matchCount = 0;
            // On a mismatch mid-phrase the current word may itself start a new occurrence, so the
            // phrase is rewound and the word retried once; with m_matchCount now 0 the retry
            // cannot recurse again. Example for "a b" over "a a b": the second "a" fails against
            // "b", is retried as a first word and matches, and "b" then completes the phrase.
            m_current = 0;
            m_word = m_words[0];
            m_refinement = Integer.MAX_VALUE;
            // Repeat the match of this word to check for a match initial word.
            token = matchWord(a_matchSet, a_paragraph, a_sentence, a_position,
                  a_word, a_refinement);
         }
         // Keeps m_sentence on the current word while nothing is matched.
         if (m_matchCount == 0) {
            m_sentence = a_sentence;
         }
      } else {
         // No word to match: restart the phrase.
         m_current = 0;
         // Same rewind as after a full match, dropping any partial progress.
         m_word = m_words[0];
         m_refinement = Integer.MAX_VALUE;
         m_matchCount = 0;
      }
      return token;
   }

   public final FTMatchProgress isMatchInProgress() {
      // A count of exactly 1 marks the first matched word of an occurrence, which is the case
      // FTHighlightedOperand acts on; higher counts are later words.
      switch (m_matchCount) {
      case 0:
         return null;
      case 1:
         return FTMatchProgress.INITIAL;
      default:
         return FTMatchProgress.SUBSEQUENT;
      }
   }

   public final boolean equals(FTOperand a_ftOperand) {
      return super.equals(a_ftOperand) && m_index == ((FTMatchPhrase) a_ftOperand).m_index
            && m_phrase.equals(((FTMatchPhrase) a_ftOperand).m_phrase);
   }

   public boolean isIgnorable() {
      // Every phrase word must be a stop word, and a phrase with no words counts as ignorable.
      boolean ignorable = true;
      m_current = -1;
      for (Word word = nextWord(); ignorable && word != null; word = nextWord()) {
         ignorable = word == Word.STOP_WORD;
      }
      return ignorable;
   }

   public boolean canMatchMultipleAtoms() {
      return true;
   }

   public void toLuceneQuery(UnsyncStringBuffer a_usb) {
      a_usb.append('"');
      m_current = -1;
      // Each word is followed by a space inside the quotes, so the phrase a b is written as "a b "
      // and then a separator space.
      for (Word w = nextWord(); w != null; w = nextWord()) {
         a_usb.append(w.getBasis());
         a_usb.append(' ');
      }
      m_current = -1;
      a_usb.append('"');
      a_usb.append(' ');
   }

   public FTOperand spellCheck(FTSpellCheck a_ftSpellCheck) throws TLException {
      FTOperand result = this;
      UnsyncStringBuffer usb = new UnsyncStringBuffer();
      m_current = -1;
      Word word = nextWord();
      while (word != null) {
         usb.append(word.getBasis());
         usb.append(' ');
         word = nextWord();
      }
      m_current = -1;
      // The whole space-separated phrase is checked at once. When it is judged misspelt, every
      // suggestion goes into a trie and the phrase is replaced by an expanded match over it,
      // keeping index, comparator and stop words. A phrase spelt correctly returns this.
      if (a_ftSpellCheck.isPhraseMisspelt(usb)) {
         List suggestions = a_ftSpellCheck.getPhraseSuggestions(usb);
         Trie trie = new Trie(m_ftComparator);
         for (Iterator itr = suggestions.iterator(); itr.hasNext();) {
            trie.add((CharArrayReference) itr.next(), true);
         }
         trie.build(true, false);
         result = new FTExpandedMatch(m_index, m_ftComparator, getStopWords(),
               trie);
      }
      return result;
   }

   public FTOperand highlight() {
      return new FTHighlightedOperand(this);
   }

   public FTOperand map(FTThesaurusMapping a_ftThesaurusMapping)
         throws TLException {
      FTOperand result;
      FTThesaurus thesaurus = a_ftThesaurusMapping.getThesaurus();
      if (a_ftThesaurusMapping.isAlgorithmic()) {
         // Algorithmic thesaurus only modifies the comparator.
         m_ftComparator = ((FTAlgorithmicThesaurus) thesaurus)
               .getComparator(m_ftComparator);
         // The algorithmic case keeps this operand and only replaces its comparator with one the
         // thesaurus derives from it.
         result = this;
      } else {
         FTTableBasedThesaurus tableBasedThesaurus = (FTTableBasedThesaurus) thesaurus;
         Trie trie = new Trie(m_ftComparator);
         List sequence = new ArrayList();
         m_current = -1;
         for (Word word = nextWord(); word != null; word = nextWord()) {
            sequence.add(word.copy());
         }
         // resolve fills the trie from the phrase words and the mapping; the built trie then backs
         // a new expanded match that replaces this operand.
         tableBasedThesaurus.resolve(sequence, a_ftThesaurusMapping,
               m_ftComparator, trie);
         trie.build(true, true);
         result = new FTExpandedMatch(m_index, m_ftComparator, getStopWords(),
               trie);
      }
      return result;
   }

   protected List<Word> getWords() {
      // Draining the iterator first makes the cache hold the whole phrase; this leaves the cursor
      // past the end.
      while (nextWord() != null) {
      }
      return new ArrayReferenceList(m_words, 0, m_count);
   }

   /**
    * Test equality of the search phrase and the given condition.
    * @param a_testCase
    * @return <code>true</code> if the phrase is equal to the test values and
    *         <code>false</code> otherwise.
    */
   public final boolean equals(String[] a_testCase) {
      boolean result;
      // nextWord leaves m_current at the index of the word it returned, so it doubles as the index
      // into a_testCase, and after the last word it equals the phrase length. Example: the phrase
      // a b fails against {"a"} at b because index 1 is out of range, and fails against
      // {"a","b","c"} at the end because 2 differs from 3.
      for (result = true, m_current = -1; result;) {
         Word w = nextWord();
         if (w != null) {
            if (m_current < a_testCase.length) {
               result = w.equals(a_testCase[m_current]);
            } else {
               result = false;
            }
         } else {
            result = m_current == a_testCase.length;
            break;
         }
      }
      return result;
   }

   /**
    * Returns the phrase.
    * @return the phrase.
    */
   protected final WordIterator getPhrase() {
      return m_phrase;
   }

   protected final Word nextWord() {
      Word word = null;
      // A new word is read only when the cursor reaches the end of the cache; an earlier position
      // returns the cached word. When the phrase runs out the cursor stays at m_count, so callers
      // rewind it before walking again.
      if (++m_current == m_count) {
         if (!m_isPhraseExhausted) {
            CharArrayReference bytes = null;
            try {
               bytes = m_phrase.next(m_textBreak);
            } catch (TLException e) {
               /* Implementation of the text break iterator cannot throw
                  exception. */
            }
            if (bytes != null) {
               word = newWord(bytes);
               // Grows the cache by ALLOCATION_SIZE, for example from 8 to 16 slots when the ninth
               // word arrives.
               if (m_count == m_words.length) {
                  Word[] newWords = new Word[m_count + ALLOCATION_SIZE];
                  System.arraycopy(m_words, 0, newWords, 0, m_count);
                  m_words = newWords;
               }
               m_words[m_count] = word;
               ++m_count;
            } else {
               // Release the associated resources only once.
               m_phrase.release();
               m_isPhraseExhausted = true;
            }
         } else {
            word = null;
         }
      } else {
         word = m_words[m_current];
      }
      return word;
   }

   private int matchHyphenatedWord(Word a_word) {
      int result = 0;
      final CharArrayReference basis = a_word.getBasis();
      CharArrayReference subSequence = CharArrayReference.NULL_REFERENCE;
      final int count = basis.length();
      int start;
      int end;
      // Splits the document word at each '-' and checks the parts in order against the expected
      // phrase words, advancing m_word after each matching part. Example for the phrase "e mail"
      // and the word "e-mail": both parts match and the result is 2. For the phrase "e" alone, "e"
      // matches but the phrase ends while "mail" is left, so the result is 0.
      for (start = 0; start < count; start = end + 1) {
         end = basis.indexOf('-', start);
         if (end < 0) {
            end = count;
         }
         // The previous part's reference is released before the next is taken, and once more after
         // the loop.
         subSequence.release();
         subSequence = basis.getSubSequence(start, end);
         m_expanded.assume(subSequence);
         if (equals(m_expanded, m_word)) {
            // We found a match.
            m_word = nextWord();
            if (m_word == null) {
               if (end != count) {
                  result = 0;
                  break;
               }
               ++result;
            } else {
               ++result;
            }
         } else {
            // No match.
            result = 0;
            break;
         }
      }
      subSequence.release();
      return result;
   }

   protected final void resetWordCount() {
      // Empties the cache so the next walk rereads the phrase from the iterator; that walk must
      // start with m_current at -1 to load index 0.
      m_isPhraseExhausted = false;
      m_count = 0;
   }

}
