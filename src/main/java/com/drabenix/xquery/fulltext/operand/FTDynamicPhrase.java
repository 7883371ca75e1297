package com.drabenix.xquery.fulltext.operand;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.FTAnyAllOption;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.FTExpansion;
import com.drabenix.xquery.fulltext.FTMatchSet;
import com.drabenix.xquery.fulltext.FTOperandFactory;
import com.drabenix.xquery.fulltext.highlight.FTHighlighter;
import com.drabenix.xquery.fulltext.io.StaticTextIterator;
import com.drabenix.xquery.fulltext.language.TokenizerOptions;
import com.drabenix.xquery.fulltext.stopwords.FTStopWords;
import com.drabenix.xquery.fulltext.wildcard.WildcardAmendedLanguage;

/**
 * A phrase whose text is gathered from bound values into a buffer. update hands the buffer to the
 * phrase iterator.
 */
public class FTDynamicPhrase extends FTMatchPhrase
{
	private final QueryRuntime m_queryRuntime;
	private final int m_bindIndex;
	private final UnsyncStringBuffer m_buffer;
	/*
	 * The same iterator as the phrase held by the base class.
	 */
	private final StaticTextIterator m_staticTextIterator;
	private boolean m_isBufferReadyToClear;
	private final boolean m_isWithHighlights;

	public FTDynamicPhrase(int atom, QueryRuntime queryRuntime, int bindIndex, FTComparator ftComparator,
			FTStopWords stopWords, boolean isWithHighlights)
	{
		// The iterator given to the base class is fetched back through getPhrase, so both refer to
		// the same object.
		super(atom, new StaticTextIterator(), ftComparator, stopWords);
		m_queryRuntime = queryRuntime;
		m_bindIndex = bindIndex;
		m_buffer = new UnsyncStringBuffer();
		m_staticTextIterator = (StaticTextIterator) getPhrase();
		m_isWithHighlights = isWithHighlights;
		m_staticTextIterator.initialize(queryRuntime, TokenizerOptions.REDUCE_HYPHENATED, m_ftComparator.getLanguage());
	}

	public void encode(UnsyncStringBuffer s)
	{
		FTOperandFactory.encodeDynamicOperand(s, m_bindIndex, FTAnyAllOption.PHRASE, null, m_ftComparator.getUniqueId(), -1,
				m_isWithHighlights);
	}

	/*
	 * Resets this operand and marks the phrase buffer to be cleared on the
	 * next bind.
	 */
	public void reset(FTMatchSet matchSet, FTHighlighter highlighter)
	{
		super.reset(matchSet, highlighter);
		m_isBufferReadyToClear = true;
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
		boolean accepted;
		if (bindIndex == m_bindIndex)
		{
			if (!value.isEmpty())
			{
				// The buffer is cleared lazily, on the first non-empty bind after a reset. Binds
				// between resets concatenate.
				if (m_isBufferReadyToClear)
				{
					m_buffer.clear();
					m_isBufferReadyToClear = false;
				}
				CharArrayReference content = value;
				if (m_ftComparator.isWithWildcards())
				{
					content = WildcardAmendedLanguage.validate(m_queryRuntime, content);
				}
				/*
				 * Make sure words do not run into each other.
				 */
				m_buffer.append(' ');
				// Binding "new" and then "york" leaves " new york" in the buffer.
				m_buffer.append(content);
				// Stop words are compiled here only when the collator is not dynamic.
				if (!(m_ftComparator.getCollator().isDynamic()))
				{
					getStopWords().compile(runtime, m_ftComparator);
				}
			}
			accepted = true;
		}
		else
		{
			// Other bind indexes go to the base class, and its answer is returned.
			accepted = super.bind(runtime, bindIndex, value, errContext);
		}
		return accepted;
	}

	public void update()
	{
		// Retokenizes the whole buffer. The word count is reset because the phrase length may have
		// changed.
		m_staticTextIterator.bind(m_buffer);
		resetWordCount();
	}

	public boolean isDynamic()
	{
		return true;
	}

	public FTOperand expand(QueryRuntime runtime, FTExpansion expansion, boolean copyAllowed) throws TLException
	{
		// Returned unchanged; the phrase text is only known after binding.
		return this;
	}
}
