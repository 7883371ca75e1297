/*
 * Accepts a chain of matched tokens only if its extent lies between m_lower and m_upper inclusive,
 * measured in words, sentences or paragraphs according to the fixed type. implMatch finds the
 * tokens with the smallest and largest word positions, and distance measures the gap between those
 * two in the chosen unit. Bounds come from the constructor, setBounds, or bind when a bound holds
 * -index-1 for a parameter index.
 */
package com.drabenix.xquery.fulltext.operand;

import com.drabenix.error.TLException;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.XSInteger;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.FTMatchToken;
import com.drabenix.xquery.fulltext.FTOperandFactory;

public final class FTWindow extends FTDecorator
{
	public static final int WORD_DISTANCE = 0;
	public static final int SENTENCE_DISTANCE = 1;
	public static final int PARAGRAPH_DISTANCE = 2;
	private final int m_type;
	private int m_lower;
	private int m_upper;

	/**
	 * Both bounds stay zero until setBounds or bind changes them.
	 */
	public FTWindow(FTOperand operand, int type)
	{
		super(operand);
		assert type == WORD_DISTANCE || type == SENTENCE_DISTANCE || type == PARAGRAPH_DISTANCE : "FTWindow(): unrecognized type.";
		m_type = type;
	}

	public FTWindow(FTOperand operand, int type, int lower, int upper)
	{
		this(operand, type);
		m_lower = lower;
		m_upper = upper;
	}

	@Override
	public final void encode(UnsyncStringBuffer buffer)
	{
		super.encode(buffer);
		FTOperandFactory.encodeFTWindow(buffer, m_type, m_lower, m_upper);
	}

	@Override
	public final boolean equals(FTOperand operand)
	{
		return super.equals(operand) 
			&& m_type == ((FTWindow) operand).m_type
			&& m_upper == ((FTWindow) operand).m_upper
			&& m_lower == ((FTWindow) operand).m_lower;
	}

	@Override
	public final boolean bind(QueryRuntime runtime, int index, TypedValue value,
		String errContext) throws TLException
	{
		boolean bound;
		// Lower is tested before upper, so when both hold the same -index-1 value, only lower
		// takes the bound integer.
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
	protected final FTMatchToken implMatch(FTMatchToken matched)
	{
		FTMatchToken current;
		FTMatchToken lowest = current = matched;
		FTMatchToken highest = current;
		// The extremes are picked by word position even when distance measures sentences or
		// paragraphs, so those gaps are taken between the units of the first and last words.
		int least = lowest.getWord();
		int most = highest.getWord();
		for (current = current.next(); current != null; current = current.next())
		{
			// A token below least cannot also exceed most, so the else branch is enough.
			if (current.getWord() < least)
			{
				lowest = current;
				least = current.getWord();
			}
			else
			{
				if (current.getWord() > most)
				{
					highest = current;
					most = current.getWord();
				}
			}
		}
		int distance = distance(lowest, highest);
		// For word positions 7, 3, 10, the distance is 10 - 3 = 7, so the chain is rejected when
		// m_upper is 5 and accepted for the range 0 to 7.
		return distance < m_lower || distance > m_upper ? null : matched;
	}

	@Override
	protected FTDecorator newInstance(FTOperand subject)
	{
		return new FTWindow(subject, m_type, m_lower, m_upper);
	}

	public final void setBounds(int lower, int upper)
	{
		m_lower = lower;
		m_upper = upper;
	}

	private int distance(FTMatchToken lowest, FTMatchToken highest)
	{
		switch (m_type)
		{
			case FTWindow.WORD_DISTANCE:
				return highest.getWord() - lowest.getWord();
			case FTWindow.SENTENCE_DISTANCE:
				// The spread in sentences, as for words: a single sentence gives 0, adjacent
				// sentences give 1, and sentences 2 and 5 give 3.
				return highest.getSentence() - lowest.getSentence();
			case FTWindow.PARAGRAPH_DISTANCE:
				return highest.getParagraph() - lowest.getParagraph();
			default:
				assert false: "FTDistance::distance(): unknown unit type.";
		}
		// With assertions off, an unknown type measures 0.
		return 0;
	}
}
