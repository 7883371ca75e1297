package com.drabenix.xquery.fulltext.wildcard;

import com.drabenix.util.CharArrayReference;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.Word;

/**
 * This is used for wildcard patterns ".*xxx.*"
 * 
 */
public class ContainsWildcardMatch extends WildcardMatch {
	
	// internalized words of xxx
	private final CharArrayReference m_contains;
	
	// tells valid length for trailing .* segment
	private LengthConstraint m_trailing;

	public ContainsWildcardMatch( CharArrayReference contains ) {
		m_contains = contains;
	}
	
	/** see {@link WildcardMatch#match} */
	public boolean match( FTComparator comparator, Word w, Word pattern ) {
		assert pattern.getWildcardMatch() == this;
		
		CharArrayReference internalized = w.getBasis();
		int pos = comparator.contains( internalized, m_contains, 0 );
		
		// Occurrences are tried from the left, and the first one whose leading length (pos) and
		// trailing length both pass is kept; e.g. word "abxyzcd" with "xyz" gives pos 2 and
		// trailing 7 - 2 - 3 = 2. A result of -1 means no occurrence fits.
		while ( pos >= 0
			// here we have to prove that the first [.*xxx] part can have the length 
			// leading to found pos
			// although we have already verified that the [/(.*)(xxx)(.*)/] part 
			// is matched for the [word] exactly at pos, this may be not enough since
			// pos should also fulfill the [/(.?{min,max})(xxx)(.*)/] length constraint
			&& ! ( accepts( pos )
					// and also the length for the trailing .* needs to be valid
					&& acceptsTrailing( internalized.length() - pos - m_contains.length() ) ) ) {
			pos = comparator.contains( internalized, m_contains, pos + 1 );
		}
	
		return pos >= 0;
	}
	
	/**
	 * This tells the matcher to check the length of the trailing part of
	 * the word with min and max to perform the match against.
	 * @param min minimal trailing length (0 if unlimited)
	 * @param max maximal trailing length ( == Integer.MAX_VALUE if unlimited)
	 * @return this always (we need to make a chain)
	 */
	public final WildcardMatch constrainTrailing( int min, int max ) {
		// An unlimited range (0, Integer.MAX_VALUE) leaves m_trailing null, so acceptsTrailing
		// takes any length; such a call does not clear a constraint set earlier.
		if ( min > 0 || max < Integer.MAX_VALUE ) {
			// constraints defined
			m_trailing = new LengthConstraint( min, max );
		}
		return this;
	}
	
	/**
	 * @param tlen length of the trailing part of word associated with "[.*]" matcher
	 * @return true if this is OK
	 */
	public final boolean acceptsTrailing( int tlen ) {
		return m_trailing == null
				|| m_trailing.accepts( tlen );
	}
}
