/*
 * Filters the chain of tokens handed to implMatch so that a match survives only when its tokens
 * fit a sentence or paragraph scope. For the SAME_ kinds, every token must lie in the first
 * token's unit; for the DIFFERENT_ kinds, no two tokens may share a unit. The scope type is fixed
 * at construction and selects both the check and the marker appended after the wrapped operand's
 * encoding. The DIFFERENT_ checks record each unit number on a per-instance int stack and compare
 * it with the numbers already pushed for the same chain; reset empties that stack.
 */
package com.drabenix.xquery.fulltext.operand;

import com.drabenix.util.IntStack;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xquery.fulltext.FTMatchSet;
import com.drabenix.xquery.fulltext.FTMatchToken;
import com.drabenix.xquery.fulltext.FTOperandFactory;
import com.drabenix.xquery.fulltext.highlight.FTHighlighter;

public class FTScope extends FTDecorator
{
	public static final int SAME_SENTENCE = 0;
	public static final int DIFFERENT_SENTENCE = 1;
	public static final int SAME_PARAGRAPH = 2;
	public static final int DIFFERENT_PARAGRAPH = 3;
	private final int m_scopeType;					// Governs behavior.
	/**
	 * "different" stack.  This stack is sensible only for the "different
	 * sentence" and "different paragraph" scopes.
	 */
	private final IntStack m_different;

	public FTScope(FTOperand operand, int scopeType)
	{
		super(operand);
		m_scopeType = scopeType;
		// Only the two DIFFERENT_ scopes get a stack; for the SAME_ scopes it stays null, which
		// reset checks and which the SAME_ checks never touch.
		m_different = isDifferent(scopeType) == false ? null : new IntStack();
	}

	@Override
	public void reset(FTMatchSet visitor, FTHighlighter highlighter)
	{
		super.reset(visitor, highlighter);
		if (m_different != null)
			m_different.clear();
	}

	@Override
	public final void encode(UnsyncStringBuffer buffer)
	{
		super.encode(buffer);
		// An unrecognised scope type is encoded as same-sentence, while implMatch leaves such a
		// match unchanged.
		switch (m_scopeType)
		{
			case DIFFERENT_SENTENCE:
				FTOperandFactory.encodeFTScopeDifferentSentence(buffer);
				break;
			case SAME_PARAGRAPH:
				FTOperandFactory.encodeFTScopeSameParagraph(buffer);
				break;
			case DIFFERENT_PARAGRAPH:
				FTOperandFactory.encodeFTScopeDifferentParagraph(buffer);
				break;
			case SAME_SENTENCE:
			default:
				FTOperandFactory.encodeFTScopeSameSentence(buffer);
				break;
		}
	}

	@Override
	protected FTDecorator newInstance(FTOperand subject)
	{
		return new FTScope(subject, m_scopeType);
	}

	@Override
	protected final FTMatchToken implMatch(FTMatchToken matched)
	{
		// A null match passes straight through, and an unknown scope type returns the chain
		// unfiltered.
		if (matched != null)
			switch (m_scopeType)
		{
			case FTScope.SAME_SENTENCE:
				matched = sameSentence(matched);
				break;
			case FTScope.DIFFERENT_SENTENCE:
				matched = differentSentence(matched);
				break;
			case FTScope.SAME_PARAGRAPH:
				matched = sameParagraph(matched);
				break;
			case FTScope.DIFFERENT_PARAGRAPH:
				matched = differentParagraph(matched);
				break;
		}
		return matched;
	}

	private static FTMatchToken sameSentence(FTMatchToken matched)
	{
		assert matched != null: "FTScope::sameSentence(): "
			+ "do not call this method if there is no token to verify.";
		final int matchedSentence = matched.getSentence();
		// Each later token is compared with the first one, so a single-token chain always passes,
		// while sentences 4, 4, 5 fail at the third token.
		for (FTMatchToken current = matched.next(); current != null; current = current.next())
		{
			if (current.getSentence() != matchedSentence)
				return null;
		}
		return matched;
	}

	private FTMatchToken differentSentence(FTMatchToken matched)
	{
		assert matched != null: "FTScope::differentSentence(): "
			+ "do not call this method if there is no token to verify.";
		int pushed = 0;
		int currentSentence;
		for (FTMatchToken current = matched; current != null; current = current.next())
		{
			currentSentence = current.getSentence();
			m_different.push(currentSentence);
			// The current sentence is checked against peek(1) through peek(pushed), one entry for
			// each token already visited in this chain; sentences 2, 6, 2 return null at the third
			// token, while 2, 6, 9 pass. Entries stay on the stack after return until reset clears
			// it.
			for (int index = 1; index <= pushed; index++)
			{
				if (currentSentence == m_different.peek(index))
					return null;
			}
			pushed++;
		}
		return matched;
	}

	private static FTMatchToken sameParagraph(FTMatchToken matched)
	{
		assert matched != null: "FTScope::sameParagraph(): "
			+ "do not call this method if there is no token to verify.";
		// Each token must share the first token's paragraph.
		final int matchedParagraph = matched.getParagraph();
		for (FTMatchToken current = matched.next(); current != null; current = current.next())
		{
			if (current.getParagraph() != matchedParagraph)
				return null;
		}
		return matched;
	}

	private FTMatchToken differentParagraph(FTMatchToken matched)
	{
		assert matched != null: "FTScope::differentParagraph(): "
			+ "do not call this method if there is no token to verify.";
		int pushed = 0;
		int currentParagraph;
		for (FTMatchToken current = matched; current != null; current = current.next())
		{
			currentParagraph = current.getParagraph();
			m_different.push(currentParagraph);
			// This is the same pairwise test as for sentences, applied to paragraph numbers, so
			// paragraphs 1, 3, 1 reject the chain.
			for (int index = 1; index <= pushed; index++)
			{
				if (currentParagraph == m_different.peek(index))
					return null;
			}
			pushed++;
		}
		return matched;
	}

	private static boolean isDifferent(int scopeType)
	{
		return scopeType == FTScope.DIFFERENT_SENTENCE
			|| scopeType == FTScope.DIFFERENT_PARAGRAPH;
	}

	@Override
	public final boolean equals(FTOperand operand)
	{
		// The scope type is compared only when super.equals holds, because && short-circuits
		// before the cast.
		return super.equals(operand)
			&& m_scopeType == ((FTScope) operand).m_scopeType;
	}
}
