package com.drabenix.xquery.fulltext.io;

import com.drabenix.util.CharArrayReference;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.TextBreak;
import com.drabenix.xquery.fulltext.WordIterator;
import com.drabenix.xquery.fulltext.language.TokenizerOptions;

/**
 * A <code>WordIterator</code> that never returns any words.
 * 
 */
public final class EmptyWordIterator implements WordIterator {

	/**
	 * Private so that getInstance hands out the only instance. The class holds no state, so one
	 * shared object serves every caller.
	 */
	private EmptyWordIterator() {
		super();
	}

	/**
	 * Has no effect in this implementation.
	 * 
	 * @see com.drabenix.xquery.fulltext.WordIterator#initialize(
	 *      com.drabenix.xquery.QueryRuntime,
	 *      com.drabenix.xquery.fulltext.language.TokenizerOptions,
	 *      com.drabenix.xquery.fulltext.FTLanguage)
	 */
	public final void initialize(QueryRuntime queryRuntime,
			TokenizerOptions tokenizerOptions, FTLanguage language) {
		/* do nothing */
	}

	/**
	 * Has no effect in this implementation.
	 * 
	 * @see com.drabenix.xquery.fulltext.WordIterator#refresh()
	 */
	public final void refresh() {
	}

	/**
	 * Always returns false in this implementation.
	 * 
	 * @return false
	 * @see com.drabenix.xquery.fulltext.WordIterator#hasNext(com.drabenix.xquery.fulltext.TextBreak)
	 */
	public final boolean hasNext(TextBreak breakIterator) {
		return false;
	}

	/**
	 * Always returns null in this implementation.
	 * 
	 * @return null
	 * 
	 * @see com.drabenix.xquery.fulltext.WordIterator#next(com.drabenix.xquery.fulltext.TextBreak)
	 */
	public final CharArrayReference next(TextBreak breakIterator) {
		return null;
	}

	/**
	 * Does nothing in this implementation.
	 * 
	 * @see com.drabenix.xquery.fulltext.WordIterator#reset()
	 */
	public final void reset() {
	}

	/**
	 * Does nothing in this implementation.
	 * 
	 * @see com.drabenix.xquery.fulltext.WordIterator#release()
	 */
	public final void release() {
	}

	/**
	 * Initialised after the other members without harm, because the constructor reads no static
	 * field.
	 */
	private static final EmptyWordIterator INSTANCE = new EmptyWordIterator();

	public static EmptyWordIterator getInstance() {
		return INSTANCE;
	}

}
