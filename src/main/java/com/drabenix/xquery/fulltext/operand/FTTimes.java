/*
 * Counts how often the wrapped operand matches within the current context and lets a match through
 * only when the count falls between m_lower and m_upper. With an unbounded upper limit, each match
 * from the lower count on is returned at once. Otherwise implMatch returns nothing and keeps a
 * locked reference to the latest in-range token, which implMatchEnd hands out afterwards.
 * enterContext saves the running count on a stack and restarts it at zero, and eliminate adds the
 * saved count back, so nested contexts count separately.
 */
package com.drabenix.xquery.fulltext.operand;

import com.drabenix.error.TLException;
import com.drabenix.util.IntStack;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.XSInteger;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.FTMatchSet;
import com.drabenix.xquery.fulltext.FTMatchToken;
import com.drabenix.xquery.fulltext.FTOperandFactory;
import com.drabenix.xquery.fulltext.highlight.FTHighlighter;

public class FTTimes extends FTDecorator
{
	private int m_counter;
	private int m_lower;
	private int m_upper;
	private FTMatchToken m_saved;
	/**
	 * Counts of enclosing contexts, pushed by enterContext and popped by eliminate.
	 */
	private IntStack m_stack;

	public FTTimes(FTOperand operand)
	{
		super(operand);
		m_stack = new IntStack();
	}

	public FTTimes(FTOperand operand, int lower, int upper)
	{
		this(operand);
		setBounds(lower, upper);
	}

	@Override
	public final boolean bind(QueryRuntime runtime, int index, TypedValue value,
		String errContext) throws TLException
	{
		boolean bound;
		// A bound that holds -index-1 stands for the parameter at index; for example, index 0
		// matches a bound of -1. Lower is tested first, so if both bounds hold the same value,
		// only lower is replaced.
		if (-index - 1 == m_lower)
		{
			bound = true;
			m_lower = ((XSInteger) value).getIntegerValue();
		}
		else if (-index - 1 == m_upper)
		{
			bound = true;
			m_upper = ((XSInteger) value).getIntegerValue();
		}
		else
		{
			bound = super.bind(runtime, index, value, errContext);
		}
		return bound;
	}

	@Override
	public void reset(FTMatchSet visitor, FTHighlighter highlighter)
	{
		super.reset(visitor, highlighter);
		// Dropping the held token and zeroing the count lets a fresh evaluation start with no
		// pending result.
		if (m_saved != null)
		{
			m_saved.unlock();
			m_saved = null;
		}
		m_counter = 0;
	}

	@Override
	public final void encode(UnsyncStringBuffer buffer)
	{
		super.encode(buffer);
		FTOperandFactory.encodeFTTimes(buffer, m_lower, m_upper);
	}

	@Override
	public final boolean equals(FTOperand operand)
	{
		return super.equals(operand)
			&& m_upper == ((FTTimes) operand).m_upper
			&& m_lower == ((FTTimes) operand).m_lower;
	}

	@Override
	public void enterContext()
	{
		m_stack.push(m_counter);
		m_counter = 0;
		super.enterContext();
	}

	@Override
	public void eliminate(FTMatchSet visitor, int refinement)
	{
		super.eliminate(visitor, refinement);
		if (m_saved != null && m_saved.isWithin(refinement))
		{
			// With refinement zero the saved token is released, otherwise it is only reduced.
			if (refinement == 0)
			{
				release(visitor, m_saved);
				m_saved = null;
			}
			else
			{
				m_saved.reduce(refinement);
			}
		}
		// The outer context's count is folded back in: an outer count of 2 plus an inner count of
		// 1 leaves 3, and an empty stack adds nothing.
		m_counter += m_stack.isEmpty() ? 0 : m_stack.pop();
	}

	@Override
	protected FTDecorator newInstance(FTOperand subject)
	{
		return new FTTimes(subject, m_lower, m_upper);
	}

	@Override
	protected final FTMatchToken implMatch(FTMatchToken matched)
	{
		m_counter++;
		// Integer.MAX_VALUE marks an open upper limit; with lower 2, the first call returns null
		// and every later call returns the match.
		if (m_upper == Integer.MAX_VALUE)
		{
			return m_counter >= m_lower ? matched : null;
		}
		// Any earlier held token is unlocked first, so at most one token is held at a time.
		if (m_saved != null)
		{
			m_saved.unlock();
			m_saved = null;
		}
		final boolean bounded;
		// With lower 2 and upper 3, calls one to four hold nothing, the second token, the third
		// token, and then nothing again, because the fourth count exceeds the upper bound.
		final boolean matchable = (bounded = m_counter >= m_lower) && m_counter <= m_upper;
		if (bounded && matchable)
		{
			matched.lock();
			m_saved = matched;
		}
		// In the bounded case, results are delivered only through implMatchEnd.
		return null;
	}

	@Override
	protected FTMatchToken implMatchEnd(FTMatchToken token, int paragraph,
		int sentence, int word)
	{
		// Position and paragraph information is ignored here.
		FTMatchToken result = m_saved;
		// Unlocking and clearing means a second call returns null until implMatch holds a new
		// token.
		if (m_saved != null)
		{
			m_saved.unlock();
			m_saved = null;
		}
		return result;
	}

	public final void setBounds(int lower, int upper)
	{
		m_lower = lower;
		m_upper = upper;
	}

	private static void release(FTMatchSet visitor, FTMatchToken token)
	{
		token.unlock();
		// The token goes back to the visitor only when this unlock leaves it with no lock.
		if (!token.isLocked())
			visitor.releaseToken(token);
	}
}
