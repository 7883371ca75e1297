package com.drabenix.xquery.fulltext.operand;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.compile.fulltext.FTMatchOptions;
import com.drabenix.xquery.fulltext.FTCollator;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.FTExpansion;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.FTMatchSet;
import com.drabenix.xquery.fulltext.FTMatchToken;
import com.drabenix.xquery.fulltext.FTSpellCheck;
import com.drabenix.xquery.fulltext.Word;
import com.drabenix.xquery.fulltext.collation.DynamicCollator;
import com.drabenix.xquery.fulltext.highlight.FTHighlighter;
import com.drabenix.xquery.fulltext.searchscheme.SearchSchemeInterpreter;
import com.drabenix.xquery.fulltext.stopwords.FTStopWords;
import com.drabenix.xquery.fulltext.thesaurus.FTThesaurusMapping;
import com.drabenix.xquery.fulltext.wildcard.WildcardAmendedLanguage;

/**
 * An operand built by running the bound string through a search scheme. Until a non-empty value is
 * bound, m_operand is null. Every delegating method then returns a neutral result: null, false, 0
 * or -1, or does nothing.
 */
public class FTDynamicSearchScheme implements FTOperand
{
	private final SearchSchemeInterpreter m_scheme;
	private FTOperand m_operand;
	private final QueryRuntime m_queryRuntime;
	private final int m_bindIndex;
	private final FTComparator m_ftComparator;
	private final FTStopWords m_stopWords;
	private final boolean m_isDynamicComparator;
	private final boolean m_isWithHighlights;
	private double m_fuzziness;
	/**
	 * Whether bind made this operand from a value since the last update. An empty value, or a
	 * sequence value with no item, which is never bound, leaves it false, so update then clears
	 * the operand.
	 */
	private boolean m_isBound;

	public FTDynamicSearchScheme(QueryRuntime queryRuntime, int bindIndex, FTComparator ftComparator, FTStopWords stopWords,
			boolean isWithHighlights, SearchSchemeInterpreter scheme)
	{
		m_queryRuntime = queryRuntime;
		m_bindIndex = bindIndex;
		m_ftComparator = ftComparator;
		m_stopWords = stopWords;
		m_isDynamicComparator = ftComparator.isDynamic();
		m_isWithHighlights = isWithHighlights;
		m_scheme = scheme;
		// NaN means no fuzziness has been requested. Any other value is applied to each operand
		// produced by a later bind.
		m_fuzziness = Double.NaN;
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
		// Runs before the bind index check, so a dynamic collator can accept parameters other than
		// this operand's own.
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
				CharArrayReference s = value.copyValue(true);
				if (m_ftComparator.isWithWildcards())
				{
					s = WildcardAmendedLanguage.validate(m_queryRuntime, s);
				}
				// Replaces any operand from an earlier bind. An empty value makes none, so update
				// clears any operand an earlier bind produced.
				m_operand = m_scheme.interpret(runtime, m_ftComparator.getLanguage(), s);
				m_isBound = true;
				if (!m_isDynamicComparator)
				{
					m_stopWords.compile(runtime, m_ftComparator);
				}
				// Highlighting wraps the operand first, so fuzziness is then applied through the
				// wrapper.
				if (m_isWithHighlights)
				{
					m_operand = m_operand.highlight();
				}
				if (!Double.isNaN(m_fuzziness))
				{
					m_operand.fuzzify(m_fuzziness);
				}
			}
			// Accepted even when the value is empty.
			accepted = true;
		}
		return accepted;
	}

	public void update()
	{
		if (!m_isBound)
		{
			m_operand = null;
		}
		m_isBound = false;
		if (m_operand != null)
		{
			m_operand.update();
		}
	}

	public FTLanguage getLanguage()
	{
		return m_ftComparator.getLanguage();
	}

	public FTOperand spellCheck(FTSpellCheck spellCheck) throws TLException
	{
		// Spell checking applies only to the operand already bound.
		m_operand = m_operand != null ? m_operand.spellCheck(spellCheck) : null;
		return this;
	}

	public void encode(UnsyncStringBuffer s)
	{
	}

	public boolean isDynamic()
	{
		return true;
	}

	public FTOperand highlight()
	{
		/*
		 * Highlighting is applied to the interpreted operand when binding.
		 */
		return this;
	}

	public void reset(FTMatchSet matchSet, FTHighlighter highlighter)
	{
		if (m_operand != null)
		{
			m_operand.reset(matchSet, highlighter);
		}
	}

	public final FTMatchToken matchWord(FTMatchSet matchSet, int paragraph, int sentence, int wordIndex, Word word, int refinement)
	{
		return m_operand != null ? m_operand.matchWord(matchSet, paragraph, sentence, wordIndex, word, refinement) : null;
	}

	public final FTMatchToken subsequentMatch(FTMatchSet matchSet)
	{
		return m_operand != null ? m_operand.subsequentMatch(matchSet) : null;
	}

	public FTMatchProgress isMatchInProgress()
	{
		return m_operand != null ? m_operand.isMatchInProgress() : null;
	}

	public boolean equals(FTOperand other)
	{
		/*
		 * We do not know whether we are equal here.
		 */
		return false;
	}

	public boolean checkNegativeMatches()
	{
		return m_operand != null ? m_operand.checkNegativeMatches() : false;
	}

	public void enterContext()
	{
		if (m_operand != null)
		{
			m_operand.enterContext();
		}
	}

	public void eliminate(FTMatchSet matchSet, int refinement)
	{
		if (m_operand != null)
		{
			m_operand.eliminate(matchSet, refinement);
		}
	}

	/**
	 * Stored as well as applied, so operands created by later binds receive the same fuzziness.
	 */
	public void fuzzify(double fuzziness)
	{
		if (m_operand != null)
		{
			m_operand.fuzzify(fuzziness);
		}
		m_fuzziness = fuzziness;
	}

	public boolean isIgnorable()
	{
		return false;
	}

	public int getAtomCount()
	{
		return m_operand != null ? m_operand.getAtomCount() : 0;
	}

	public int getMatchingAtomCount(int refinement)
	{
		return m_operand != null ? m_operand.getMatchingAtomCount(refinement) : 0;
	}

	public boolean canMatchMultipleAtoms()
	{
		return m_operand != null ? m_operand.canMatchMultipleAtoms() : false;
	}

	public int getAtomId(int atom)
	{
		return m_operand != null ? m_operand.getAtomId(atom) : -1;
	}

	public FTOperand expand(QueryRuntime queryRuntime, FTExpansion expansion, boolean isCopyAllowed) throws TLException
	{
		if (isCopyAllowed)
		{
			// The copy starts with no bound operand and with NaN fuzziness. The current operand is
			// not carried over.
			return new FTDynamicSearchScheme(queryRuntime, m_bindIndex, m_ftComparator, m_stopWords, m_isWithHighlights, m_scheme);
		}
		else
		{
			// Without copying, expansion is applied in place to the bound operand, if any.
			m_operand = m_operand != null ? m_operand.expand(queryRuntime, expansion, false) : null;
			return this;
		}
	}

	public void enhanceMatchOptions(FTMatchOptions options) throws TLException
	{
		if (m_operand != null)
		{
			m_operand.enhanceMatchOptions(options);
		}
	}

	public FTOperand realize(QueryRuntime queryRuntime) throws TLException
	{
		m_operand = m_operand != null ? m_operand.realize(queryRuntime) : null;
		return this;
	}

	public void removeAtom(int atom)
	{
		if (m_operand != null)
		{
			m_operand.removeAtom(atom);
		}
	}

	public void toLuceneQuery(UnsyncStringBuffer s)
	{
		if (m_operand != null)
		{
			m_operand.toLuceneQuery(s);
		}
	}

	public FTOperand map(FTThesaurusMapping thesaurusMapping) throws TLException
	{
		throw new UnsupportedOperationException();
	}

	public boolean isWithStemming()
	{
		return m_operand != null ? m_operand.isWithStemming() : false;
	}

	public boolean isWithWildcards()
	{
		return m_operand != null ? m_operand.isWithWildcards() : false;
	}
}
