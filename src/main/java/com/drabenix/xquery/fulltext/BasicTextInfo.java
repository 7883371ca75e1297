package com.drabenix.xquery.fulltext;

import com.drabenix.util.CharArrayReference;

/**
   This class holds the text information required during tokenizing.
**/

public class BasicTextInfo
{
	/**
	 * A new instance starts with no break and no candidate archetype (mask 0).
	 */
	public BasicTextInfo()
	{
		m_break = NO_BREAK;
	}

	/**
	 * Copies all four fields; a field added to this class must also be copied here, or copy() will
	 * drop it.
	 */
	protected BasicTextInfo(BasicTextInfo toCopy)
	{
		m_break = toCopy.m_break;
		m_isWordBoundaryAmbiguous = toCopy.m_isWordBoundaryAmbiguous;
		m_isCandidateArchetype = toCopy.m_isCandidateArchetype;
		m_candidateArchetypeMask = toCopy.m_candidateArchetypeMask;
	}

	public final CharArrayReference describeArchetype()
	{
		return Archetype.describe(m_candidateArchetypeMask);
	}

	/**
	 * Both a sentence break and a paragraph break count as a sentence start, because the break
	 * values are ordered NO < SENTENCE < PARAGRAPH.
	 */
	public final boolean isStartOfSentence()
	{
		return m_break > NO_BREAK;
	}
	
	public final boolean isStartOfParagraph()
	{
		return m_break > SENTENCE_BREAK;
	}
	
	/**
	 * The ambiguity flag is always cleared; the break survives unless resetBreakFlag is true.
	 * Archetype state is left untouched.
	 */
	public final void reset(boolean resetBreakFlag)
	{
		if (resetBreakFlag)
			m_break = NO_BREAK;
		m_isWordBoundaryAmbiguous = false;
	}
	
	public final void markAsStartOfSentence()
	{
		m_break = SENTENCE_BREAK;
	}

	public final void markAsStartOfParagraph()
	{
		m_break = PARAGRAPH_BREAK;
	}

	public final boolean wasLastWordBoundaryAmbiguous()
	{
		return m_isWordBoundaryAmbiguous;
	}

	public final void markCurrentWordBoundaryAsAmbiguous()
	{
		m_isWordBoundaryAmbiguous = true;
	}

	public final void beginArchetypeAnalysis()
	{
		m_isCandidateArchetype = true;
		m_candidateArchetypeMask = 0;
	}

	public final void markAsCandidateArchetype(int candidateArchetypeMask)
	{
		m_candidateArchetypeMask = candidateArchetypeMask;
	}

	public final boolean isCandidateArchetype()
	{
		return m_isCandidateArchetype;
	}

	/**
	 * True if any bit is shared, so a mask of 0 on either side gives false.
	 */
	public final boolean isOfArchetype(int archetypeMask)
	{
		return (m_candidateArchetypeMask & archetypeMask) != 0;
	}

	public final void removeArchetypes(int archetypeMask)
	{
		m_candidateArchetypeMask &= ~archetypeMask;
	}

	public final void invalidateArchetype()
	{
		m_isCandidateArchetype = false;
		m_candidateArchetypeMask = 0;
	}

	public BasicTextInfo copy()
	{
		return new BasicTextInfo(this);
	}

	// The kind of break (none, sentence or paragraph) at the current position.
	private int m_break;
	
	// If the last word boundary was ambiguous.
	private boolean m_isWordBoundaryAmbiguous;

	// This flag is set when, while parsing within a sentence, a
	// archetype token is detected that may or may not represent an
	// archetype.
	private boolean m_isCandidateArchetype;

	// The candidate archetype may be one of various candidate archetypes,
	// the mask holds the archetype id's of each such archetype that may
	// be next in the sequence.
	private int m_candidateArchetypeMask;

	/**
	 * The isStartOf checks compare with ">", so these values must keep this ascending order.
	 */
	private static final int NO_BREAK = 0;
	private static final int SENTENCE_BREAK = NO_BREAK + 1;
	private static final int PARAGRAPH_BREAK = SENTENCE_BREAK + 1;
}
