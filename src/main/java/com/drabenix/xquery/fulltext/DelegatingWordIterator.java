/*
 * Wraps one WordIterator and forwards setup, word-by-word iteration, reset and release calls to
 * it. Unlike the listener wrapper, no call checks for a null delegate, so target must be set
 * before use; swapping it mid-iteration continues from the new iterator's own position.
 */
package com.drabenix.xquery.fulltext;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.language.TokenizerOptions;

/**
	Simple implementation of <code>WordIterator</code> that delegates its
	methods to another <code>WordIterator</code> and allows the
	delegate to be changed at any time.
**/
public class DelegatingWordIterator implements WordIterator
{
	/**
	 * The delegate starts as null.
	 */
	public DelegatingWordIterator()
	{
		this(null);
	}

	public DelegatingWordIterator(WordIterator toDelegateTo)
	{
		target(toDelegateTo);
	}
	
	/**
	 * The delegate receives the options and language directly; the wrapper keeps no copy of them.
	 */
	public void initialize(QueryRuntime engine, TokenizerOptions tokenizerOptions,
                         FTLanguage languageAccessor)
	{
		m_wordIterator.initialize(engine, tokenizerOptions, languageAccessor);
	}

	public void refresh() throws TLException
	{
		m_wordIterator.refresh();
	}
	
	public boolean hasNext(TextBreak textBreak) throws TLException
	{
		return m_wordIterator.hasNext(textBreak);
	}
	
	/**
	 * The same TextBreak is passed through, so break information is filled in by the delegate.
	 */
	public CharArrayReference next(TextBreak textBreak) throws TLException
	{
		return m_wordIterator.next(textBreak);
	}
	
	public void reset() throws TLException
	{
		m_wordIterator.reset();
	}
	
	public void release()
	{
		m_wordIterator.release();
	}

	public final WordIterator getWordIterator()
	{
		return m_wordIterator;
	}
	
	public void target(WordIterator toDelegateTo)
	{
		m_wordIterator = toDelegateTo;
	}
	
	private WordIterator m_wordIterator;
}
