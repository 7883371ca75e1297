package com.drabenix.xquery.fulltext.wildcard;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.regexp.RegularExpression;
import com.drabenix.util.regexp.compile.CompileException;
import com.drabenix.util.regexp.node.RegularNode;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.Word;

/**
 * A wrapper around general Wildcard object (and a bit of RegularExpression):
 */
public class GeneralWildcardMatch extends WildcardMatch {

	/** compiled stuff */
	private RegularExpression m_regExp;
	
	/**
	 * These are compiled from wildcard strings. So we don't need the constructor
	 * here to be public. 
	 */
	GeneralWildcardMatch( CharArrayReference pex, RegularNode regularNode ) {
		// Wildcard.parse always answers with regularNode, so the tree built by WildcardFactory is
		// what describes the match.
		m_regExp = new Wildcard( pex, regularNode );
		
		try {
			m_regExp.compile();
		}
		catch ( CompileException e ) {
			// this should be verified by the previous scan for wildcards
			assert false;
		}
	}
	
	/**
	 * This matches the basis of a Word against the compiled wildcard,
	 * see {@link Wildcard}.
	 * 
	 * @param comparator the FT comparator in effect
	 * @param toMatch Word to match with
	 * @param pattern Word with pattern to be tried
	 * @return true if toMatch matches the pattern
	 */	
	public boolean match( FTComparator comparator, Word toMatch, Word pattern ) {
		assert pattern.getWildcardMatch() == this;
		
		// Uses the comparator passed in, which WildcardComparator sets to its delegate.
		return m_regExp.match( comparator, toMatch.getBasis() );
	}
}
