/*
 * Turns a bound query parameter into an any-word disjunction. bind splits the parameter's text
 * into words and stages one word-match operand per word. update then installs the staged operands
 * as the alternatives that the inherited or-matching tries, so the calls must run in that order.
 * Operands staged by several binds before one update are all kept, and update empties the staging
 * list for the next round. When the comparator is dynamic, bind also passes every bind index to a
 * dynamic collator and recompiles dynamic stop words, so it can accept indexes other than its own.
 */
package com.drabenix.xquery.fulltext.operand;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.FTAnyAllOption;
import com.drabenix.xquery.fulltext.FTCollator;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.FTOperandFactory;
import com.drabenix.xquery.fulltext.TextBreak;
import com.drabenix.xquery.fulltext.collation.DynamicCollator;
import com.drabenix.xquery.fulltext.io.StaticTextIterator;
import com.drabenix.xquery.fulltext.language.TokenizerOptions;
import com.drabenix.xquery.fulltext.stopwords.FTStopWords;
import com.drabenix.xquery.fulltext.wildcard.WildcardAmendedLanguage;

import java.util.ArrayList;
import java.util.List;

public class FTDynamicAnyWord extends FTOr
{
	private final QueryRuntime m_queryRuntime;
	private final int m_atom;
	private final int m_bindIndex;
	/**
	 * Operands built by bind and not yet installed; update drains it.
	 */
	private final List<FTOperand> m_workingList;
	private final FTComparator m_ftComparator;
	private final StaticTextIterator m_staticTextIterator;
	private final FTStopWords m_stopWords;
	private final boolean m_isDynamicComparator;
	private final TextBreak m_textBreak;
	private final boolean m_isWithHighlights;

	public FTDynamicAnyWord(int atom, QueryRuntime queryRuntime, int bindIndex, FTComparator ftComparator,
			FTStopWords stopWords, boolean isHighlighted)
	{
		// Starts with no alternatives; update supplies them once a value is bound.
		super(0);
		m_queryRuntime = queryRuntime;
		m_atom = atom;
		m_bindIndex = bindIndex;
		m_workingList = new ArrayList<>();
		m_ftComparator = ftComparator;
		m_staticTextIterator = new StaticTextIterator();
		m_stopWords = stopWords;
		m_isDynamicComparator = ftComparator.isDynamic();
		m_textBreak = new TextBreak();
		m_isWithHighlights = isHighlighted;
		// The iterator is configured once here and rebound to each value's text in bind.
		m_staticTextIterator.initialize(queryRuntime, TokenizerOptions.DEFAULT, m_ftComparator.getLanguage());
	}

	/*
	 * Attempts to resolve and perform accompanying transformations and
	 * validations on the parameter referenced by the specified bind index and
	 * supplied in the specified query runtime service provider as the specified
	 * value with an accompanying string value. Returns true if this operand
	 * contains the specified bind index. Throws com.drabenix.error.TLException upon
	 * an exception arising when reporting an error in the matching parameter
	 * value or performing required transformations and validations.
	 */
	public boolean bind(QueryRuntime runtime, int bindIndex, TypedValue value, String errContext) throws TLException
	{
		boolean accepted = false;
		if (m_isDynamicComparator)
		{
			FTCollator collator = m_ftComparator.getCollator();
			if (collator.isDynamic())
			{
				accepted = ((DynamicCollator) collator).bind(bindIndex, value, errContext);
			}
			if (m_stopWords.isDynamic())
			{
				m_stopWords.compile(runtime, m_ftComparator);
			}
		}
		if (bindIndex == m_bindIndex)
		{
			if (!value.isEmpty())
			{
				CharArrayReference content = value;
				if (m_ftComparator.isWithWildcards())
				{
					content = WildcardAmendedLanguage.validate(m_queryRuntime, content);
				}
				m_staticTextIterator.bind(content);
				TextBreak textBreak = m_textBreak;
				for (CharArrayReference token = m_staticTextIterator.next(textBreak); token != null; token = m_staticTextIterator.next(textBreak))
				{
					if (!m_isDynamicComparator)
					{
						// With a static comparator the stop words are compiled only when the value
						// yields at least one word, and again for each further word.
						m_stopWords.compile(runtime, m_ftComparator);
					}
					// The low 16 bits carry this operand's atom and the upper bits the word's
					// position among the staged operands; for example, atom 3 and the third staged
					// word give 3 | (2 << 16) = 131075.
					FTOperand operand = new FTMatchWord(m_atom | (m_workingList.size() << 16), token, m_ftComparator, m_stopWords);
					if (m_isWithHighlights)
					{
						operand = new FTHighlightedOperand(operand);
					}
					m_workingList.add(operand);
				}
			}
			// An empty value still counts as accepted; with nothing staged, the next update leaves
			// no alternatives.
			accepted = true;
		}
		return accepted;
	}

	public void update()
	{
		// The existing array is reused when the count matches, so toArray fills it in place
		// instead of allocating a new one.
		if (m_operands.length != m_workingList.size())
		{
			m_operands = new FTOperand[m_workingList.size()];
		}
		m_workingList.toArray(m_operands);
		m_workingList.clear();
	}

	public void encode(UnsyncStringBuffer s)
	{
		FTOperandFactory.encodeDynamicOperand(s, m_bindIndex, FTAnyAllOption.ANY_WORD, null, m_ftComparator.getUniqueId(), -1,
				m_isWithHighlights);
	}

	public boolean isDynamic()
	{
		return true;
	}
}
