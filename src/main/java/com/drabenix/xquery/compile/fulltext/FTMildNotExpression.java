/*
 * Represents a full-text mild-not selection built from a left and a right sequence through the
 * shared selection base. Copies go through the protected copy constructor, and the class reports
 * its own CLASS_ID, which is fixed once when the class is initialised. Translation adds only the
 * mild-not operator marker to the encoder. Every other argument of implTranslateOperands is
 * ignored, and no dynamic operand or plan node is added here.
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

public class FTMildNotExpression extends FTSelectionExpression {
	public static final int CLASS_ID = getUniqueClassId();
	
	public FTMildNotExpression(XQueryExpression lexical, Sequence lhs, Sequence rhs) {
		super(lexical, lhs, rhs);
	}

	protected FTMildNotExpression(FTMildNotExpression selection) throws TLException {
		super(selection);
	}
	
	public final int getClassId() {
		return CLASS_ID;
	}
	
	//
	// Copying.
	//
	
	public final Sequence copy() throws TLException {
		return new FTMildNotExpression(this);
	}
	
	//
	// Implementation.
	//
	
	protected final void implTranslateOperands(UnsyncStringBuffer encoder, List<FullTextOperand> dynamicOperands, 
			List<StopWordsDefinition> passedStopWordsDefinitions, int stopWordsDefinitionRegistryIndex,
			ComparatorSet comparators, ExecutionPlan executionPlan, Provider currentContext) {
		FTOperandFactory.encodeFTMildNot(encoder);
	}
}
