/*
 * Abstract base for full-text modifiers that wrap a selection. modify() appends the given
 * selection as an operand and returns the modifier itself. Subclasses can call
 * translateDynamicOperand to turn a parameter computed at run time into an execution-plan
 * argument, typed as exactly one integer, and register it as a dynamic full-text operand.
 */
package com.drabenix.xquery.compile.fulltext;

import com.drabenix.error.TLException;
import com.drabenix.xquery.compile.Sequence;
import com.drabenix.xquery.compile.types.ImmutableSequenceType;
import com.drabenix.xquery.language.XQueryExpression;
import com.drabenix.xquery.plan.ExecutionPlan;
import com.drabenix.xquery.plan.physical.FullTextOperand;
import com.drabenix.xquery.plan.physical.Provider;
import com.drabenix.xquery.plan.physical.functions.Argument;

import java.util.List;

abstract class FTProximityOperator extends FTSelectionExpression implements FTModifier {
	protected FTProximityOperator(XQueryExpression lexical) {
		super(lexical);
	}

	protected FTProximityOperator(FTProximityOperator selection) throws TLException {
		super(selection);
	}
	
	//
	// FTSelection modification.
	//
	
	public final FTSelectionExpression modify(FTSelectionExpression operand) {
		add(operand);
		return this;
	}

	//
	// Parameter translation.
	//	
	
	protected final int translateDynamicOperand(Sequence operand, List<FullTextOperand> dynamicOperands, 
				ExecutionPlan executionPlan, Provider currentContext) throws TLException {
		// The Argument is added to the plan before the FullTextOperand that reads it. The index is
		// the list size before the add, and the return value is minus the new size, that is
		// -(index + 1). For example, with two operands already registered, the new one gets index
		// 2 and -3 is returned.
		Provider operandProvider = operand.translate(executionPlan, currentContext);
		Argument physicalOperand = new Argument(getLexicalValue(), operand.getLexicalValue(), operandProvider, 
				ImmutableSequenceType.ONE_INTEGER, 8);
		
		FullTextOperand physicalFtOperand = new FullTextOperand(dynamicOperands.size(), physicalOperand);

		executionPlan.add(physicalOperand);
		executionPlan.add(physicalFtOperand);
		dynamicOperands.add(physicalFtOperand);
		return -dynamicOperands.size();
	}	
}
