package com.drabenix.xquery.fulltext;

import com.drabenix.error.TLException;
import com.drabenix.xquery.QueryRuntime;

import java.util.Iterator;

/**
 * Instances of this interface provide methods for expanding words into more or less
 * specific categories.
 */
public interface FTExpansion
{
  /**
   * Returns an iterator that provides expansions of the given word.
   */
  Iterator<Word> expand(QueryRuntime runtime, FTComparator comparator, Word word)
  throws TLException;
}
