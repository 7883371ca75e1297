package com.drabenix.xquery.fulltext.wildcard;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.regexp.RegularExpression;
import com.drabenix.util.regexp.node.RegularNode;

/**
 * In this implementation this is just a wildcard (with a single value) wrapped 
 * in a RegularExpression
 */

public class Wildcard extends RegularExpression {
	
	/*
	 * a single regular node that defines the regexp
	 */
	private final RegularNode m_regularNode;
	
	/*
	 * supply base class with PEX and construct the Wildcard return its fixed value
	 * for parse()
	 */
	public Wildcard( CharArrayReference pattern, RegularNode regularNode ) {
		super( pattern );
		m_regularNode = regularNode;
	}
	
	/** see {@link RegularExpression#parse} */
	protected RegularNode parse( int start ) {
		// start is ignored; the tree from WildcardFactory, not a parse of the pattern text, is
		// what this yields.
		return m_regularNode;
	}
}
