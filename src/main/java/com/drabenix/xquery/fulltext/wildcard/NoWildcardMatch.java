/*
 * Shared matcher for patterns with no '.': a word matches only when the comparator finds it equal
 * to the pattern word.
 */
package com.drabenix.xquery.fulltext.wildcard;

import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.Word;

/**
 * This simply goes without wildcard processing.
 * 
 */
public class NoWildcardMatch extends WildcardMatch {
	
	private static final NoWildcardMatch INSTANCE = new NoWildcardMatch();

	/**
	 * Private constructor keeps INSTANCE the only object.
	 */
	private NoWildcardMatch() {
	}

	/** see {@link WildcardMatch#match} */
	public boolean match( FTComparator comparator, Word w, Word pattern ) {
		return comparator.equals( w, pattern );
	}
	
	public static NoWildcardMatch getInstance() {
		return INSTANCE;
	}
}
