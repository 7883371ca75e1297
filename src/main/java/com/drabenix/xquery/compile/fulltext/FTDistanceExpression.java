/*
 * Compiles a distance constraint measured in words, sentences or paragraphs, with its bounds held
 * in an FTRange. inline and simplify process the range first and then defer to the inherited
 * behaviour. Translation resolves each bound either as a static int or through
 * translateDynamicOperand, then encodes the unit and both bounds into the fto buffer.
 */
package com.drabenix.xquery.compile.fulltext;

import com.drabenix.error.TLException;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xquery.compile.MetaReferenceSet;
import com.drabenix.xquery.compile.Sequence;
import com.drabenix.xquery.fulltext.FTOperandFactory;
import com.drabenix.xquery.fulltext.stopwords.StopWordsDefinition;
import com.drabenix.xquery.language.XQueryExpression;
import com.drabenix.xquery.plan.ExecutionPlan;
import com.drabenix.xquery.plan.physical.FullTextOperand;
import com.drabenix.xquery.plan.physical.Provider;

import java.util.List;

public class FTDistanceExpression extends FTProximityOperator {
	public static final int CLASS_ID;

	static {
		CLASS_ID = getUniqueClassId();
	}

	public static final int WORDS = 0;
	public static final int SENTENCES = 1;
	public static final int PARAGRAPHS = 2;

	/**
	 * The reference is final, but inline and simplify are called on the range in place and their
	 * return values are ignored.
	 */
	private final FTRange m_ftRange;
	private final int m_unit;

	public FTDistanceExpression(XQueryExpression lexicalValue, FTRange ftRange, int unit) {
		super(lexicalValue);

		assert ftRange != null : "FTDistanceExpression(): ftRange is null.";
		m_ftRange = ftRange;

		// Checked only when assertions are enabled; the value is stored unchanged and encoded as
		// given.
		assert unit == WORDS || unit == SENTENCES || unit == PARAGRAPHS : "FTDistanceExpression(): unrecognized unit.";
		m_unit = unit;
	}

	protected FTDistanceExpression(FTDistanceExpression original) throws TLException {
		super(original);
		// The range is copied, not shared, so each copy can be inlined and simplified on its own.
		m_ftRange = original.m_ftRange.copy();
		m_unit = original.m_unit;
	}

	public final Sequence inline(MetaReferenceSet inputVariables) throws TLException {
		m_ftRange.inline(inputVariables);
		return super.inline(inputVariables);
	}

	public final Sequence simplify() throws TLException {
		m_ftRange.simplify();
		return super.simplify();
	}

	public final int getClassId() {
		return CLASS_ID;
	}

	public final Sequence copy() throws TLException {
		return new FTDistanceExpression(this);
	}

	// Operator methods
	protected final void implTranslateOperands(UnsyncStringBuffer fto, List<FullTextOperand> operands,
			List<StopWordsDefinition> stopWords, int definitionIndex, ComparatorSet comparatorSet, ExecutionPlan plan,
			Provider inner) throws TLException {
		// There are four cases: both bounds static, only the lower static, only the upper static,
		// or neither. For a dynamic bound, the int returned by translateDynamicOperand is what
		// gets encoded, and when both are dynamic the lower bound is translated first.
		int lowerBound;
		int upperBound;

		if (m_ftRange.isStatic()) {
			lowerBound = m_ftRange.getLowerBoundStatic();
			upperBound = m_ftRange.getUpperBoundStatic();
		} else if (m_ftRange.isLowerBoundStatic()) {
			lowerBound = m_ftRange.getLowerBoundStatic();
			upperBound = translateDynamicOperand(m_ftRange.getUpperBound(), operands, plan, inner);
		} else if (m_ftRange.isUpperBoundStatic()) {
			lowerBound = translateDynamicOperand(m_ftRange.getLowerBound(), operands, plan, inner);
			upperBound = m_ftRange.getUpperBoundStatic();
		} else {
			lowerBound = translateDynamicOperand(m_ftRange.getLowerBound(), operands, plan, inner);
			upperBound = translateDynamicOperand(m_ftRange.getUpperBound(), operands, plan, inner);
		}

		// Unit, lower and upper are written in that order whichever branch produced the bounds.
		FTOperandFactory.encodeFTDistance(fto, m_unit, lowerBound, upperBound);
	}
}
