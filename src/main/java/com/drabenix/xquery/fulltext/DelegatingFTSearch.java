/*
 * Wraps one FTSearch and forwards initialization, matching, binding and lifecycle calls to it.
 * Every forwarding method reads the delegate through the final getFTSearch, and target may replace
 * it at any time.
 */
package com.drabenix.xquery.fulltext;

import com.drabenix.error.TLException;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.XSBoolean;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.operand.FTOperand;

/**
	Simple implementation of <code>FTSearch</code> that delegates its
	methods to another <code>FTSearch</code> and allows the
	delegate to be changed at any time.
**/
public class DelegatingFTSearch implements FTSearch
{
	/**
	 * Leaves the delegate null, so target must be called before any forwarding method is used.
	 */
	public DelegatingFTSearch()
	{
		this(null);
	}

	public DelegatingFTSearch(FTSearch toDelegateTo)
	{
		target(toDelegateTo);
	}
	
	public FTSearch initialize(QueryRuntime engine, FTOperand operand)
		throws TLException
	{
		// Passes back whatever the delegate returns, not this wrapper.
		return getFTSearch().initialize(engine, operand);
	}
	
	public XSBoolean contains(WordIterator wordIterator)
		throws TLException
	{
		return getFTSearch().contains(wordIterator);
	}
	
	public void bind(QueryRuntime runtime, int sourceRTI, TypedValue target,
		String debugInformation)
		throws TLException
	{
		getFTSearch().bind(runtime, sourceRTI, target, debugInformation);
	}
	
	public void update()
		throws TLException
	{
		getFTSearch().update();
	}
	
	public void reset()
	{
		getFTSearch().reset();
	}
	
	public void release()
	{
		getFTSearch().release();
	}
	
	public final FTSearch getFTSearch()
	{
		return m_ftSearch;
	}
	
	public void target(FTSearch toDelegateTo)
	{
		m_ftSearch = toDelegateTo;
	}
	
	private FTSearch m_ftSearch;
}
