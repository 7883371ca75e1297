/*
 * Matches document words against a trie of expansion entries, where each entry is a single word or
 * a sequence of words separated by '\0'. matchWord hands each word to the comparator, which
 * advances the trie state. Reaching an accepting state emits a match token and restarts the state,
 * while a word that does not match resets it. For a sequence, the sentence and word where it began
 * are remembered so that the emitted token can carry the span. map either rebuilds the trie
 * through a table-based thesaurus or swaps in an algorithmic thesaurus's comparator.
 */
package com.drabenix.xquery.fulltext.operand;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.FTComparator;
import com.drabenix.xquery.fulltext.FTExpansion;
import com.drabenix.xquery.fulltext.FTMatchSet;
import com.drabenix.xquery.fulltext.FTMatchToken;
import com.drabenix.xquery.fulltext.FTSpellCheck;
import com.drabenix.xquery.fulltext.Word;
import com.drabenix.xquery.fulltext.common.Trie;
import com.drabenix.xquery.fulltext.highlight.FTHighlighter;
import com.drabenix.xquery.fulltext.stopwords.FTStopWords;
import com.drabenix.xquery.fulltext.thesaurus.FTAlgorithmicThesaurus;
import com.drabenix.xquery.fulltext.thesaurus.FTTableBasedThesaurus;
import com.drabenix.xquery.fulltext.thesaurus.FTThesaurus;
import com.drabenix.xquery.fulltext.thesaurus.FTThesaurusMapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FTExpandedMatch extends FTBaseMatch
{
	private final Trie m_trie;
	/**
	 * Whether the trie state was already partway through a sequence before the latest word.
	 */
	private boolean m_inMatch;
	/*
	 * Matching state within the trie.
	 */
	private final Trie.State m_state;
	private final boolean m_matchesNGrams;
	/*
	 * Sentence and word where the current multi-word match started.
	 */
	private int m_sentence, m_word;

	public FTExpandedMatch(int index, FTComparator ftComparator, FTStopWords stopWords, Trie trie)
	{
		super(index, ftComparator, stopWords);
		m_trie = trie;
		m_state = m_trie.newState();
		// A trie that can match n-grams lets one match cover several atoms.
		m_matchesNGrams = trie.canMatchNGrams();
	}

	public boolean isIgnorable()
	{
		return false;
	}

	public boolean canMatchMultipleAtoms()
	{
		return m_matchesNGrams;
	}

	/*
	 * Resets this operand together with its trie matching state.
	 */
	public void reset(FTMatchSet matchSet, FTHighlighter highlighter)
	{
		super.reset(matchSet, highlighter);
		m_state.reset();
		m_sentence = 0;
		m_word = 0;
	}

	public FTMatchToken matchWord(FTMatchSet matchSet, int paragraph, int sentence, int word, Word token, int refinement)
	{
		FTMatchToken matchToken = null;
		// Captured before the state advances, so the code can tell whether this word continues a
		// sequence or begins one.
		m_inMatch = m_state.isIntermediateAccepting();
		if (m_ftComparator.matches(m_trie, token, m_state))
		{
			if (m_state.isAccepting())
			{
				matchToken = getToken(matchSet);
				if (m_inMatch)
				{
					// Span example: with the entry new\0york, 'new' at word 4 records m_word 4,
					// and 'york' at word 5 reaches acceptance, giving length 5 - 4 + 1 = 2 and a
					// sentence difference of 0 when both words share a sentence.
					matchToken.update(m_index, paragraph, sentence, word, refinement, word - m_word + 1, sentence - m_sentence, false);
				}
				else
				{
					matchToken.update(m_index, paragraph, sentence, word, refinement, false);
				}
				// Reset after acceptance so the next word starts matching from the trie root.
				m_state.reset();
			}
			else if (!m_inMatch && m_state.isIntermediateAccepting())
			{
				m_sentence = sentence;
				m_word = word;
			}
		}
		else
		{
			// A mismatch discards any partial sequence in progress.
			m_state.reset();
		}
		return matchToken;
	}

	public FTMatchProgress isMatchInProgress()
	{
		// No progress is reported unless a sequence is pending; the flag passed is true when the
		// sequence began at the latest word.
		return m_state.isIntermediateAccepting() ? FTMatchProgress.getInstance(!m_inMatch) : null;
	}

	public void encode(UnsyncStringBuffer s)
	{
		throw new UnsupportedOperationException();
	}

	public FTOperand highlight()
	{
		return new FTHighlightedOperand(this);
	}

	public FTOperand expand(QueryRuntime queryRuntime, FTExpansion expansion, boolean copyAllowed) throws TLException
	{
		throw new UnsupportedOperationException();
	}

	public void toLuceneQuery(UnsyncStringBuffer s)
	{
		// Trie entries "a" and "b" give "(a OR b) "; a word sequence is quoted as a phrase.
		s.append('(');
		for (Iterator iterator = m_trie.iterator(); iterator.hasNext();)
		{
			String key = iterator.next().toString();
			s.append(key.indexOf('\0') < 0 ? key : '"' + key.replace('\0', ' ') + '"');
			if (iterator.hasNext())
			{
				s.append(" OR ");
			}
		}
		s.append(") ");
	}

	public FTOperand spellCheck(FTSpellCheck spellCheck) throws TLException
	{
		throw new UnsupportedOperationException();
	}

	public FTOperand map(FTThesaurusMapping mapping) throws TLException
	{
		FTThesaurus thesaurus = mapping.getThesaurus();
		if (mapping.isAlgorithmic())
		{
			// Algorithmic expansion keeps the trie and changes only how words are compared.
			m_ftComparator = ((FTAlgorithmicThesaurus) thesaurus).getComparator(m_ftComparator);
			return this;
		}
		else
		{
			FTTableBasedThesaurus tableBasedThesaurus = (FTTableBasedThesaurus) thesaurus;
			Trie trie = new Trie(m_ftComparator);
			/*
			 * Here we expand lists of words by adding all related ones into the
			 * above new trie.
			 */
			for (Iterator iterator = m_trie.iterator(); iterator.hasNext();)
			{
				CharArrayReference pattern = (CharArrayReference) iterator.next();
				List items = new ArrayList();
				// Entry words are split on the '\0' separator, so a single word and a word
				// sequence go to different resolve overloads.
				split(items, pattern, '\0');
				if (items.size() == 1)
				{
					tableBasedThesaurus.resolve((Word) items.get(0), mapping, m_ftComparator, trie);
				}
				else
				{
					tableBasedThesaurus.resolve(items, mapping, m_ftComparator, trie);
				}
				items.clear();
			}
			// The new trie is built only after every entry has been resolved into it, and a fresh
			// operand with the same index replaces this one.
			trie.build(true, true);
			return new FTExpandedMatch(m_index, m_ftComparator, getStopWords(), trie);
		}
	}

	protected List<Word> getWords()
	{
		return Collections.emptyList();
	}

	public static void split(Collection<Word> out, CharArrayReference in, char character)
	{
		/*
		 * Split the input at each occurrence of the character and add each
		 * part as a word.
		 */
		int off = 0;
		int length = in.length();
		int idx = -1;
		do
		{
			// Examples: new\0york gives new and york, a\0 gives a and an empty word, and empty
			// input gives one empty word, because the loop runs at least once.
			idx = in.indexOf(character, off);
			if (idx < 0)
			{
				/*
				 * Nothing else to find.
				 */
				idx = length;
			}
			out.add(new Word(in.getSubSequence(off, idx)));
			// off moves past the separator; once idx reaches length, the loop ends after adding
			// the final part.
			off = idx + 1;
		}
		while (idx < length);
	}
}
