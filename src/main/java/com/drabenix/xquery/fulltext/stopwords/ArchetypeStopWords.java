/*
 * Treats any word whose archetype matches a fixed mask as a stop word, so the set lists no words
 * of its own. It iterates nothing, merges by handing back the other set, copies as itself and
 * needs no compilation. Raw characters are first tokenized with the comparator's language to find
 * a word, and the same mask test is then applied.
 */
package com.drabenix.xquery.fulltext.stopwords;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.NullIterator;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.TextBreak;
import com.drabenix.xquery.fulltext.Word;
import com.drabenix.xquery.fulltext.language.FTTokenizer;
import com.drabenix.xquery.fulltext.language.TokenizerOptions;

import java.util.Iterator;

public class ArchetypeStopWords implements FTStopWords {
  public static final String URI = "xquery:fulltext:stopwords:archetypes";

  /**
   * Bit mask passed to Word.isOfArchetype; it is fixed at construction.
   */
  private final int m_mask;

  public ArchetypeStopWords(final int mask) {
    m_mask = mask;
  }

  public final boolean isDynamic() {
    return false;
  }

  public final boolean contains(final FTComparator comparator, final Word word) {
    return word.isOfArchetype(m_mask);
  }

  public final boolean contains(final FTComparator comparator, final CharArrayReference word) {
    // tempWord is built on textBreak before the tokenizer's start and end searches run on that
    // same break, and the check then goes through the Word overload.
    TextBreak textBreak = new TextBreak();
    Word tempWord = new Word(textBreak, word);

    FTTokenizer tokenizer = comparator.getLanguage().newTokenizer(TokenizerOptions.DEFAULT, false);

    char[] array = word.getArray();
    int offset = word.getOffset();
    int length = word.getLength();
    tokenizer.findNextWordStart(textBreak, array, offset, length);
    tokenizer.findNextWordEnd(textBreak, array, offset, length);

    return contains(comparator, tempWord);
  }

  public final FTStopWords merge(final FTStopWords stopWords, final FTComparator comparator,
                                 final boolean destructive) {
    // Destructive merge is not supported here; with assertions off, the other set is returned
    // unchanged either way.
    assert !destructive;

    return stopWords;
  }

  public final Iterator<CharArrayReference> words() {
    return NullIterator.getInstance();
  }

  public FTStopWords copy() {
    return this;
  }

  public final void compile(final QueryRuntime env, final FTComparator comparator) {}
}
