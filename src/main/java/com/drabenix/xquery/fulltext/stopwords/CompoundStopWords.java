/*
 * Combines several stop-word sets into one. A word is a stop word when any member holds it, and
 * the compound is dynamic when any member is. Merging appends a set to the end of the member
 * array, either in place or into a new compound; copying copies each member, and compilation is
 * passed to each member in order. The inner iterator walks the members' word iterators one after
 * another, skipping empty ones, and routes remove to the iterator that gave the last word.
 */
package com.drabenix.xquery.fulltext.stopwords;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.Word;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class CompoundStopWords implements FTStopWords {
  private FTStopWords[] m_ftStopWords;

  public CompoundStopWords(final FTStopWords[] ftStopWords) {
    m_ftStopWords = ftStopWords;
  }

  public boolean isDynamic() {
    boolean result = false;

    // The loop body is empty: the update clause evaluates member i, and the guard stops at the
    // first true result, so later members are not asked; with no members the result stays false.
    for (int i = 0; !result && i < m_ftStopWords.length; result = m_ftStopWords[i].isDynamic(), ++i) {
    }

    return result;
  }

  public boolean contains(final FTComparator comparator, final Word word) {
    boolean result = false;

    for (int i = 0; !result && i < m_ftStopWords.length; result = m_ftStopWords[i].contains(comparator, word), ++i) {
    }

    return result;
  }

  public boolean contains(final FTComparator comparator, final CharArrayReference word) {
    boolean result = false;

    for (int i = 0; !result && i < m_ftStopWords.length; result = m_ftStopWords[i].contains(comparator, word), ++i) {
    }

    return result;
  }

  /**
   * The array grows by one on each merge, e.g. two members become three with stopWords last. The
   * comparator is unused, and in destructive mode an iterator made earlier sees the new array,
   * since it reads the field on every call.
   */
  public FTStopWords merge(final FTStopWords stopWords, final FTComparator comparator, final boolean destructive) {
    FTStopWords[] ftStopWords = new FTStopWords[m_ftStopWords.length + 1];

    System.arraycopy(m_ftStopWords, 0, ftStopWords, 0, m_ftStopWords.length);
    ftStopWords[m_ftStopWords.length] = stopWords;

    CompoundStopWords ftStopWordsResult;
    if (destructive) {
      ftStopWordsResult = this;
      m_ftStopWords = ftStopWords;
    } else {
      ftStopWordsResult = new CompoundStopWords(ftStopWords);
    }

    return ftStopWordsResult;
  }

  public Iterator<CharArrayReference> words() {
    return new CompoundIterator();
  }

  public FTStopWords copy() {
    FTStopWords[] copy = new FTStopWords[m_ftStopWords.length];
    for (int i = 0; i < copy.length; i++)
      copy[i] = m_ftStopWords[i].copy();

    return new CompoundStopWords(copy);
  }

  public void compile(final QueryRuntime env, final FTComparator comparator) throws TLException {
    for (int i = 0; i < m_ftStopWords.length; i++) {
      m_ftStopWords[i].compile(env, comparator);
    }
  }

  /**
   * m_index is the next member to open and m_iterator the one being read; m_iterator stays null
   * until the first hasNext or next call.
   */
  private final class CompoundIterator implements Iterator<CharArrayReference> {
    private int m_index;
    private Iterator<CharArrayReference> m_iterator;
    private Iterator<CharArrayReference> m_lastIterator;

    public boolean hasNext() {
      if (m_iterator == null) {
        // With no members there is nothing to open, and indexing element 0 would fail.
        if (m_ftStopWords.length == 0) {
          return false;
        }
        m_iterator = m_ftStopWords[m_index].words();
        ++m_index;
      }

      boolean result = m_iterator.hasNext();
      // Skips exhausted members: with members of 0 and 2 words, the first hasNext opens member 0,
      // finds nothing, then opens member 1 and returns true.
      while (!result && m_index != m_ftStopWords.length) {
        m_iterator = m_ftStopWords[m_index].words();
        ++m_index;

        result = m_iterator.hasNext();
      }

      return result;
    }

    public CharArrayReference next() {
      if (m_iterator == null) {
        if (m_ftStopWords.length == 0) {
          throw new NoSuchElementException();
        }
        m_iterator = m_ftStopWords[m_index].words();
        ++m_index;
      }

      boolean hasNext = m_iterator.hasNext();
      while (!hasNext && m_index != m_ftStopWords.length) {
        m_iterator = m_ftStopWords[m_index].words();
        ++m_index;

        hasNext = m_iterator.hasNext();
      }

      if (hasNext) {
        // A later hasNext may move m_iterator on to another member, so the source of this word is
        // kept for remove.
        m_lastIterator = m_iterator;
        return m_iterator.next();
      } else {
        throw new NoSuchElementException();
      }
    }

    public void remove() {
      // remove before any successful next has no word to act on.
      if (m_lastIterator == null) {
        throw new IllegalStateException();
      }
      m_lastIterator.remove();
    }
  }
}
