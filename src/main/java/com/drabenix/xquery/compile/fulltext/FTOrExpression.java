/*
 * Represents a full-text disjunction of selections, created from a left and a right operand. Its
 * simplify() calls consolidate() on the operand list first and only then runs the inherited
 * simplification. At translation it writes an FTOr marker whose count is getOperandCount(), read
 * at that moment, so it reflects whatever operand list consolidation left; the remaining
 * translation arguments go unused.
 */
package com.drabenix.xquery.compile.fulltext;

import com.drabenix.error.TLException;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xquery.compile.Sequence;
import com.drabenix.xquery.fulltext.FTOperandFactory;
import com.drabenix.xquery.fulltext.stopwords.StopWordsDefinition;
import com.drabenix.xquery.language.XQueryExpression;
import com.drabenix.xquery.plan.ExecutionPlan;
import com.drabenix.xquery.plan.physical.FullTextOperand;
import com.drabenix.xquery.plan.physical.Provider;

import java.util.List;

public class FTOrExpression extends FTSelectionExpression {
	public static final int CLASS_ID = getUniqueClassId();
	
	public FTOrExpression(XQueryExpression lexical, Sequence lhs, Sequence rhs) {
		super(lexical, lhs, rhs);
	}

	protected FTOrExpression(FTOrExpression selection) throws TLException {
		super(selection);
	}

	public final int getClassId() {
		return CLASS_ID;
	}

	//
	// Simplification.
	//
	
	public Sequence simplify() throws TLException {
		consolidate();
		return super.simplify();
	}
	
	//
	// Copying.
	//
	
	public final Sequence copy() throws TLException {
		return new FTOrExpression(this);
	}
	
	//
	// Implementation.
	//
	
	protected final void implTranslateOperands(UnsyncStringBuffer encoder, List<FullTextOperand> dynamicOperands, 
			List<StopWordsDefinition> passedStopWordsDefinitions, int stopWordsDefinitionRegistryIndex,
			ComparatorSet comparators, ExecutionPlan executionPlan, Provider currentContext) {
		// For example, with three operands in the list, FTOr is encoded with a count of 3.
		FTOperandFactory.encodeFTOr(encoder, getOperandCount());
	}
}
