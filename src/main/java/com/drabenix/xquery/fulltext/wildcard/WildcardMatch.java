package com.drabenix.xquery.fulltext.wildcard;

import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.Word;

/**
 * Base of the matchers that decide whether a word matches a wildcard pattern;
 * made by {@link WildcardFactory}. It holds the length constraint that a
 * quantified '.' puts on the part of the word it stands for.
 */
public abstract class WildcardMatch {

	// any length; a LengthConstraint is never changed, so one serves all
	private static final LengthConstraint ANY_LENGTH = new LengthConstraint( 0, Integer.MAX_VALUE );

	// the length allowed for the part of the word that the '.' stands for
	private LengthConstraint m_length = ANY_LENGTH;

	// classification of the wildcard, see getWildcardType
	private int m_wildcardType;

	/**
	 * Tells whether a word matches the pattern.
	 * 
	 * @param comparator the FT comparator for the character comparisons
	 * @param w the word to match
	 * @param pattern the word with the pattern, whose match this is
	 * @return true if w matches the pattern
	 */
	public abstract boolean match( FTComparator comparator, Word w, Word pattern );

	/**
	 * Sets the length allowed for the part of the word that the '.' stands for.
	 * @param min minimal length
	 * @param max maximal length (Integer.MAX_VALUE if unlimited)
	 * @return this always (we need to make a chain)
	 */
	public final WildcardMatch constrain( int min, int max ) {
		m_length = new LengthConstraint( min, max );
		return this;
	}

	/**
	 * @param len length of the part of the word that the '.' stands for
	 * @return true if len is allowed; until constrained, any length from 0 up is
	 */
	protected final boolean accepts( int len ) {
		return m_length.accepts( len );
	}

	/**
	 * @param type classification of the wildcard, see {@link #getWildcardType}
	 */
	protected final void setWildcardType( int type ) {
		m_wildcardType = type;
	}

	/**
	 * @return classification of the wildcard: 1 for a pattern that starts with the
	 * wildcard (".*xxx"), 0 otherwise
	 */
	public final int getWildcardType() {
		return m_wildcardType;
	}
}
