/*
 * Holds the search text, the any/all option and the base atom number of a words expression before
 * it is turned into concrete matchers. Match options are merged in through enhanceMatchOptions.
 * realize then splits the search into words, using the comparator's language and wildcard setting,
 * and builds a single-word, conjunction, disjunction or phrase matcher from them. Most matching
 * and evaluation methods throw UnsupportedOperationException, so callers must use the operand that
 * realize returns instead of this one.
 */
package com.drabenix.xquery.fulltext.operand;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.compile.fulltext.FTMatchOptions;
import com.drabenix.xquery.fulltext.FTAnyAllOption;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.FTExpansion;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.FTMatchSet;
import com.drabenix.xquery.fulltext.FTMatchToken;
import com.drabenix.xquery.fulltext.FTSpellCheck;
import com.drabenix.xquery.fulltext.FTUtility;
import com.drabenix.xquery.fulltext.Word;
import com.drabenix.xquery.fulltext.highlight.FTHighlighter;
import com.drabenix.xquery.fulltext.thesaurus.FTThesaurusMapping;

public class FTWords implements FTOperand
{
	private final CharArrayReference m_search;
	private final FTAnyAllOption m_anyAllOption;
	private final int m_baseAtom; 
	/**
	 * This is the word count from an extraction with no language and no wildcards. getAtomCount
	 * reports it even though realize extracts again with the comparator's settings.
	 */
	private int m_maxAtomCount;
	private FTMatchOptions m_matchOptions;
	
	public FTWords(
		QueryRuntime runtime,
		int baseAtom, 
		CharArrayReference search,
		FTAnyAllOption anyAllOption)
	{
		m_baseAtom = baseAtom;
		m_search = search.copy(true);
		m_anyAllOption = anyAllOption;
		m_matchOptions = new FTMatchOptions();
		try 
		{
			m_maxAtomCount = FTUtility.extractWords(runtime, search, null, false, true).length;
		}
		catch (TLException e)
		{
			assert false: "TLException is only present for contract purposes and should never be raised.";
		}
	}
	
	/**
	 * Atom ids run consecutively from the base: base 4 and relative index 2 give atom 6, the same
	 * id realize gives the third word.
	 */
	public int getAtomId(int relativeIndex)
	{
		return m_baseAtom + relativeIndex;
	}
	
	public FTLanguage getLanguage()
	{
		return null;
	}

	public void reset(FTMatchSet visitor, FTHighlighter highlighter)
	{
		throw new UnsupportedOperationException("must be realize()d");
	}

	public FTMatchToken matchWord(
		FTMatchSet visitor,
		int paragraph,
		int sentence,
		int word,
		Word value,
		int refinement)
	{
		throw new UnsupportedOperationException("must be realize()d");
	}

	public void enterContext()
	{
		throw new UnsupportedOperationException("must be realize()d");
	}

	public void eliminate(FTMatchSet visitor, int refinement)
	{
		throw new UnsupportedOperationException("must be realize()d");
	}

	public FTMatchToken subsequentMatch(FTMatchSet visitor)
	{
		throw new UnsupportedOperationException("must be realize()d");
	}

	public FTMatchProgress isMatchInProgress()
	{
		throw new UnsupportedOperationException("must be realize()d");
	}

	public void encode(UnsyncStringBuffer buffer)
	{
		throw new UnsupportedOperationException("must be realize()d");
	}

	public boolean equals(FTOperand operand)
	{
		// Reports no operand as equal, this one included.
		return false;
	}

	public boolean bind(
		QueryRuntime runtime,
		int index,
		TypedValue value,
		String errContext) throws TLException
	{
		throw new UnsupportedOperationException("must be realize()d");
	}

	public void update()
	{
		throw new UnsupportedOperationException("must be realize()d");
	}

	public boolean checkNegativeMatches()
	{
		return false;
	}

	public void fuzzify(double fuzziness)
	{
		throw new UnsupportedOperationException("must be realize()d");
	}

	public boolean isIgnorable()
	{
		return false;
	}

	public int getAtomCount()
	{
		return m_maxAtomCount;
	}

	public int getMatchingAtomCount(
		int refinement)
	{
		throw new UnsupportedOperationException("must be realize()d");
	}

	public boolean canMatchMultipleAtoms()
	{
		// Reported as single-atom even when the search holds several words.
		return false;
	}

	public FTOperand expand(
		QueryRuntime runtime,
		FTExpansion expansion,
		boolean clone)
		 throws TLException
	{
		throw new UnsupportedOperationException("must be realize()d");
	}

	public boolean isDynamic()
	{
		throw new UnsupportedOperationException("must be realize()d");
	}

	public void enhanceMatchOptions(
		FTMatchOptions options)
		throws TLException
	{
		// Options accumulate across calls and are read only by realize, so all merging must happen
		// before realize is called.
		m_matchOptions.merge(options);
	}

	public FTOperand realize(QueryRuntime runtime) throws TLException
	{
		assert m_matchOptions.isLanguageKnownAtCompileTime():
			"This is only designed to work with statically determinable match options.";
		FTComparator comparator = m_matchOptions.getComparator();
		Word[] maxWords = FTUtility.extractWords(runtime, m_search, comparator.getLanguage(), comparator.isWithWildcards(), true);
		// A single word becomes one FTMatchWord whatever the any/all option.
		if (maxWords.length == 1)
		{
			return new FTMatchWord(m_baseAtom, maxWords[0], comparator);
		}
		switch (m_anyAllOption)
		{
			case ANY_WORD:
				break;
			// Each word gets atom id base plus its index; with base atom 10 and three words, the
			// FTAnd requires matchers with atoms 10, 11 and 12.
			case ALL_WORDS: 
			{
				FTOperand[] matchers = new FTOperand[maxWords.length];
				for (int i = 0; i < matchers.length; i += 1)
				{
					matchers[i] = new FTMatchWord(m_baseAtom + i, maxWords[i], comparator);
				}
				return new FTAnd(matchers);
			}
			case ANY:
			case ALL:
			case PHRASE:
				// These options become one static phrase matcher over all the words, starting at
				// the base atom.
				return new FTMatchPhraseStatic(m_baseAtom, maxWords, comparator);
			default:
				assert false: "Unrecognized anyAllOption.";
				break;
		}
		// ANY_WORD ends here with an FTOr that accepts any single word, as does an unrecognised
		// option when assertions are off. An extraction of zero words also reaches the option
		// switch and yields a matcher over an empty array.
		FTOperand[] matchers = new FTOperand[maxWords.length];
		for (int i = 0; i < matchers.length; i += 1)
		{
			matchers[i] = new FTMatchWord(m_baseAtom + i, maxWords[i], comparator);
		}
		return new FTOr(matchers);
	}

	public FTOperand highlight()
	{
		// The wrapper receives this unrealized operand, not a realized one.
		return new FTHighlightedOperand(this);
	}

	public void removeAtom(
		int atom)
	{
		throw new UnsupportedOperationException();
	}

	public void toLuceneQuery(
		UnsyncStringBuffer buffer)
	{
		throw new UnsupportedOperationException();
	}

	public FTOperand spellCheck(
		FTSpellCheck spellCheck)
		throws TLException
	{
		throw new UnsupportedOperationException("must be realize()d");
	}

	public FTOperand map(
		FTThesaurusMapping thesaurusMapping)
		throws TLException
	{
		throw new UnsupportedOperationException("must be realize()d");
	}

	public boolean isWithStemming()
	{
		return false;
	}

	public boolean isWithWildcards()
	{
		return false;
	}
}
