/*
 * Contract for a stop-word set used in full-text matching: lookups by tokenized word or raw
 * characters, merging in place or into a new set, word iteration, copying, and compilation against
 * a runtime and comparator.
 */
package com.drabenix.xquery.fulltext.stopwords;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.Word;

import java.util.Iterator;

public interface FTStopWords {
  boolean isDynamic();

  boolean contains(FTComparator comparator, Word word);

  boolean contains(FTComparator comparator, CharArrayReference word);

  FTStopWords merge(FTStopWords stopWords, FTComparator comparator, boolean destructive);

  Iterator<CharArrayReference> words();

  FTStopWords copy();

  void compile(QueryRuntime env, FTComparator comparator) throws TLException;
}
