package com.drabenix.xquery.fulltext.wildcard;

/**
 * Utility to test constraints for words.
 * 
 */
class LengthConstraint {

	// defined length constraints
	private final int m_minimum;
	
	// defined length constraints
	private final int m_maximum;

	LengthConstraint( int min, int max ) {
		m_minimum = min;
		m_maximum = max;
	}

	/**
	 * @param len quantity to be validated
	 * @return true if len is accepted
	 */
	public final boolean accepts( int len ) {
		// Both bounds are inclusive; a minimum greater than the maximum accepts nothing.
		return len >= m_minimum && len <= m_maximum;
	}
}
