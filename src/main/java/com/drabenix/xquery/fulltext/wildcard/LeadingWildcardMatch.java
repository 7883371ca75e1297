/*
 * Matches words whose basis ends with a literal fragment under the comparator, provided the prefix
 * before it has a length the inherited accepts check allows.
 */
package com.drabenix.xquery.fulltext.wildcard;

import com.drabenix.util.CharArrayReference;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.Word;

/**
 * This is used for wildcard patterns ".*xxx"
 * 
 */
public class LeadingWildcardMatch extends WildcardMatch {
	
	// internalized words of the match
	private final CharArrayReference m_fragment;

	public LeadingWildcardMatch( CharArrayReference fragment ) {
		m_fragment = fragment;
		setWildcardType( 1 );
	}
	
	/** see {@link WildcardMatch#match} */
	public boolean match( FTComparator comparator, Word w, Word pattern ) {
		assert pattern.getWildcardMatch() == this;
		
		CharArrayReference internalized = w.getBasis();
		// For fragment "ing" and basis "running", the prefix length checked is 7 - 3 = 4.
		return comparator.endsWith( internalized, m_fragment )
				&& accepts( internalized.length() - m_fragment.length() );
	}
}
