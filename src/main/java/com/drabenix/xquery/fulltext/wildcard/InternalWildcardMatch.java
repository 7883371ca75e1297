package com.drabenix.xquery.fulltext.wildcard;

import com.drabenix.util.CharArrayReference;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.Word;

/**
 * This is used for wildcard patterns "xxx.*yyy".
 * 
 */
public class InternalWildcardMatch extends WildcardMatch {
	
	// internalized word for leading part before .* (xxx)
	private final CharArrayReference m_leading;
	
	// internalized word for trailing part after .* (yyy)
	private final CharArrayReference m_trailing;
	
	// total length of the leading and trailing parts
	private int m_total;

	public InternalWildcardMatch( CharArrayReference leading, CharArrayReference trailing ) {
		m_leading = leading;
		m_trailing = trailing;
		// Precomputed so match can derive the middle length; e.g. "ab.*cd" gives 4.
		m_total = leading.length() + trailing.length();
	}

	/** see {@link WildcardMatch#match} */
	public boolean match( FTComparator comparator, Word w, Word pattern ) {
		CharArrayReference internalized = w.getBasis();
		// The middle length is the basis length minus both parts: "abxyzcd" gives 7 - 4 = 3. If
		// the parts overlap in the word, e.g. "abc" and "cd" on "abcd", the value is negative.
		return comparator.startsWith( internalized, m_leading )
				&& comparator.endsWith( internalized, m_trailing )
				&& accepts( internalized.length() - m_total );
	}
}
