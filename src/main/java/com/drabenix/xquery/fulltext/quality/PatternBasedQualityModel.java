/*
 * Judges quality by running an FTPattern state machine. Each assessment holds one int state:
 * assess advances it with the pattern's match, and merge combines it with another assessment's
 * state through the pattern's transition. The inclusive flag decides whether matching means
 * qualified or unqualified. Assessments passed in must be the inner type, since assess and merge
 * cast to it.
 */
package com.drabenix.xquery.fulltext.quality;

import com.drabenix.xquery.fulltext.Chunk;
import com.drabenix.xquery.fulltext.pattern.FTPattern;

public class PatternBasedQualityModel extends AbstractFTQualityModel
{
	private final FTPattern m_ftPattern;
	private final boolean m_isInclusive;
	private final boolean m_inheritForContentFreeParents;

	public PatternBasedQualityModel(FTPattern ftPattern, boolean isInclusive)
	{
		this(ftPattern, isInclusive, false);
	}
	
	public PatternBasedQualityModel(FTPattern ftPattern,
		                             boolean isInclusive,
	                                boolean inheritForContentFreeparents)
	{
		this.m_ftPattern = ftPattern;
		this.m_isInclusive = isInclusive;
		this.m_inheritForContentFreeParents = inheritForContentFreeparents;
	}

	@Override
	public FTQualityAssessment newQualityAssessment(FTQualityAssessment parentAssessment,
		                                            boolean isFirst,
		                                            FTQualityAssessment reusableAssessment)
	{
		assert reusableAssessment == null || reusableAssessment instanceof PatternBasedQualityAssessment;

		if (reusableAssessment == null)
		{
			reusableAssessment = new PatternBasedQualityAssessment();
		}
		else
		{
			reusableAssessment.reset();
		}

		// A carried parent's state is copied in by merging with isFirst true, which always
		// transitions from START; a fresh parent is left for the caller to merge.
		if (parentAssessment != null && !isFirst)
		{
			reusableAssessment.merge(parentAssessment, true, 0, 0);
		}
		return reusableAssessment;
	}

	@Override
	public void assess(Chunk unused, FTQualityAssessment assessment, FTQualityModel.Type type, int number)
	{
		PatternBasedQualityAssessment patternAssessment = (PatternBasedQualityAssessment)assessment;
		patternAssessment.m_state =
			m_ftPattern.match(patternAssessment.m_state, type, number);
	}

	// I have all the info for this -- just retaining it is sufficient.
	@Override
	public boolean cullNonQualified(Chunk unused)
	{
		return false;
	}
	
	protected class PatternBasedQualityAssessment
		extends AbstractFTQualityAssessment
	{
		private int m_state;

		@Override
		public String explain()
		{
			return m_ftPattern.describe(m_state);
		}

		@Override
		public boolean mightBeUnqualified()
		{
			// XOR with the inclusive flag: an inclusive model might be unqualified only once the
			// pattern can no longer match, and an exclusive one while it still can.
			return m_ftPattern.mightMatch(m_state) ^ m_isInclusive;
		}

		@Override
		public boolean isQualified()
		{
			// With inclusive true, qualified equals matches; with it false, the result flips, e.g.
			// matches true gives true ^ true = false.
			return m_ftPattern.matches(m_state) ^ !m_isInclusive;
		}

		@Override
		public boolean isAmbiguous()
		{
			return m_ftPattern.isAmbiguous(m_state);
		}

		@Override
		// No classification for pattern-based assessments.
		public FTQualityClassification getClassification()
		{
			return null;
		}

		@Override
		public void merge(FTQualityAssessment mergeObject, boolean isFirst,
		                  int numberOfChildren, int positionOfChild)
		{
			assert mergeObject != null && mergeObject instanceof PatternBasedQualityAssessment;
			// Without isFirst or the inherit flag, the child count decides, and with two or more
			// children merge stays false and the state is kept.
			boolean merge = false;
			if (isFirst)
			{
				merge = true;
			}
			else if (m_inheritForContentFreeParents)
			{
				merge = true;
			}
			else if (numberOfChildren == 0)
			{
				// The node is a child but does not contribute directly to the consumable content.
				// check - if the state is not nill (ambigous), merge -- otherwise exit.
				merge = (m_state != 0);
			}
			else if (numberOfChildren == 1)
			{
				// The node does contribute directly to the consumable content.
				// Only the first child merges, and only if the state is not nill.
				merge = (positionOfChild == 0 && m_state != 0);
			}

			if (merge)
			{
				// isFirst is passed to the pattern as its childNo0 argument.
				m_state =
					m_ftPattern.transition(m_state, ((PatternBasedQualityAssessment)mergeObject).m_state, isFirst);
			}
		}

		@Override
		public void reset()
		{
			// newQualityAssessment calls this before reuse so that an earlier state does not carry
			// over.
			this.m_state = FTPattern.START;
		}
		
		@Override
		public String toString() {
			return String.valueOf(m_state);
		}
	}
}
