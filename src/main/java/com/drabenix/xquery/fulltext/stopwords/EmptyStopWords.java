/*
 * A single shared stop-word set that holds no words. Every lookup answers false, iteration yields
 * nothing, compile does nothing, copy returns the same instance and merge returns the other set.
 */
package com.drabenix.xquery.fulltext.stopwords;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.NullIterator;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.Word;

import java.util.Iterator;

public final class EmptyStopWords implements FTStopWords {
  /**
   * The private constructor leaves this as the only instance, so callers such as DynamicStopWords
   * can recognize it with ==.
   */
  private static final EmptyStopWords INSTANCE = new EmptyStopWords();

  private EmptyStopWords() {
  }

  public final boolean isDynamic() {
    return false;
  }

  public final boolean contains(final FTComparator comparator, final Word word) {
    return false;
  }

  public final boolean contains(final FTComparator comparator, final CharArrayReference word) {
    return false;
  }

  public final FTStopWords merge(final FTStopWords stopWords, final FTComparator comparator, final boolean destructive) {
    // A destructive merge cannot alter the shared instance; a caller holding it must replace it
    // instead, as DynamicStopWords does.
    assert !destructive;

    return stopWords;
  }

  public final Iterator words() {
    return NullIterator.getInstance();
  }

  public FTStopWords copy() {
    return this;
  }

  public final void compile(final QueryRuntime env, final FTComparator comparator) {
  }

  public static EmptyStopWords getInstance() {
    return INSTANCE;
  }
}
