/*
 * Compiles a full-text and selection. simplify calls consolidate before the inherited
 * simplification, and translation appends one FT-and encoding carrying the operand count to the
 * fto buffer, leaving the operands list, stop words and comparator set untouched.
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

public class FTAndExpression extends FTSelectionExpression {
	public static final int CLASS_ID;

	static {
		// Assigned once when the class loads and returned by getClassId.
		CLASS_ID = getUniqueClassId();
	}

	public FTAndExpression(XQueryExpression lexicalValue, Sequence left, Sequence right) {
		super(lexicalValue, left, right);
	}

	protected FTAndExpression(FTAndExpression original) throws TLException {
		super(original);
	}

	public final int getClassId() {
		return CLASS_ID;
	}

	public Sequence simplify() throws TLException {
		// consolidate must run first so the inherited simplify works on its result.
		consolidate();
		return super.simplify();
	}

	public final Sequence copy() throws TLException {
		return new FTAndExpression(this);
	}

	public final void implTranslateOperands(UnsyncStringBuffer fto, List<FullTextOperand> operands,
			List<StopWordsDefinition> stopWords, int definitionIndex, ComparatorSet comparatorSet, ExecutionPlan plan,
			Provider inner) {
		// Only the operand count is written here; the other parameters are not used in this
		// method.
		FTOperandFactory.encodeFTAnd(fto, getOperandCount());
	}
}
