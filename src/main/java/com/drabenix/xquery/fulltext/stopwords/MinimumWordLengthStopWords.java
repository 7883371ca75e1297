package com.drabenix.xquery.fulltext.stopwords;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.NullIterator;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.Word;

import java.util.Iterator;

/**
 * <p>Treats every token shorter than a minimum length as a stop word.</p>
 */
public final class MinimumWordLengthStopWords implements FTStopWords {
	private final int m_minimumLength;
	
	/**
	 * <p>Constructs a minimum word length stop words filter.</p>
	 *
	 * @param minimumLength minimum number of characters a token must have to not be a stop word
	 */
	public MinimumWordLengthStopWords(int minimumLength) {
		m_minimumLength = minimumLength;
	}

	public final boolean isDynamic() {
		return false;
	}

	/**
	 * A token is a stop word only when its length is strictly below the minimum. With a minimum of
	 * 3, "an" is a stop word and "the" is not. The comparator is not used.
	 */
	public final boolean contains(FTComparator comparator, Word word) {
		return word.getBasis().length() < m_minimumLength;
	}
	
	public final boolean contains(FTComparator comparator, CharArrayReference token) {
		return token.length() < m_minimumLength;
	}
	
	public final FTStopWords merge(FTStopWords toMerge, FTComparator comparator, final boolean alterObject) {
		throw new UnsupportedOperationException("merge() not supported.");
	}
	
	/**
	 * There is no word list to enumerate because the rule is based only on length.
	 */
	public final Iterator words() {
		return NullIterator.getInstance();
	}

	/**
	 * Returning the same instance works because the only state is the final minimum length.
	 */
	public final FTStopWords copy() {
		return this;
	}

	public final void compile(QueryRuntime source, FTComparator comparator) {
	}
}
