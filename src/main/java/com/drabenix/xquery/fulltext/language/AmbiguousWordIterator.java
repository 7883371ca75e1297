/*
 * Extends the full-text iterator with whether results come from a tokenized expansion and where
 * the current word starts and ends.
 */
package com.drabenix.xquery.fulltext.language;

import com.drabenix.xquery.fulltext.BasicTextInfo;
import com.drabenix.xquery.fulltext.FullTextIterator;

public interface AmbiguousWordIterator<E extends BasicTextInfo>
       extends FullTextIterator<E> {

   boolean isTokenizedExpansion();

   int getStartOfWord();

   int getEndOfWord();

}
