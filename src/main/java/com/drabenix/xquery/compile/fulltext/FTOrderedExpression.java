/*
 * Represents the full-text ordered modifier. It is constructed with only its lexical expression
 * and receives its operand later through the modify() it inherits from FTProximityOperator, which
 * adds the given selection and returns this expression. Translation writes only the ordered marker
 * into the encoder and ignores the remaining arguments. Copies go through the protected copy
 * constructor.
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

public class FTOrderedExpression extends FTProximityOperator {
	public static final int CLASS_ID = getUniqueClassId();
	
	public FTOrderedExpression(XQueryExpression lexical) {
		super(lexical);
	}

	protected FTOrderedExpression(FTOrderedExpression selection) throws TLException {
		super(selection);
	}

	public final int getClassId() {
		return CLASS_ID;
	}

	//
	// Copying.
	//
	
	public final Sequence copy() throws TLException {
		return new FTOrderedExpression(this);
	}
	
	//
	// Implementation.
	//
	
	protected final void implTranslateOperands(UnsyncStringBuffer encoder, List<FullTextOperand> dynamicOperands, 
			List<StopWordsDefinition> passedStopWordsDefinitions, int stopWordsDefinitionRegistryIndex,
			ComparatorSet comparators, ExecutionPlan executionPlan, Provider currentContext) {
		FTOperandFactory.encodeFTOrdered(encoder);
	}
}
