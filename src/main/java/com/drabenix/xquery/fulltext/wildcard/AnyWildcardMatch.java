/*
 * Matches a word on its basis length alone, via the inherited accepts check; characters,
 * comparator and pattern are ignored.
 */
package com.drabenix.xquery.fulltext.wildcard;

import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.Word;

public class AnyWildcardMatch extends WildcardMatch {

	/** see {@link WildcardMatch#match} */
	public boolean match( FTComparator comparator, Word w, Word pattern ) {
		return accepts( w.getBasis().length()  );
	}
}
