/*
 * Compiles a proximity operator that limits matches to the start, the end or the entire content,
 * chosen by an int constant fixed at construction. Copies keep the same content type, and
 * translation appends exactly one encoding to the fto buffer without adding operands or stop
 * words.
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

public class FTContentExpression extends FTProximityOperator {
	public static final int CLASS_ID;
	public static final int START = 0;
	public static final int END = 1;
	public static final int ENTIRE_CONTENT = 2;

	private final int m_contentType;

	static {
		CLASS_ID = getUniqueClassId();
	}

	public final int getClassId() {
		return CLASS_ID;
	}

	public FTContentExpression(XQueryExpression lexicalValue, int contentType) {
		super(lexicalValue);
		// Enforced only when assertions are enabled; otherwise any int is accepted and handled by
		// the default branch of the translation switch.
		assert contentType == START || contentType == END || contentType == ENTIRE_CONTENT : "FTContentExpression(): scopeType is unknown.";
		m_contentType = contentType;
	}

	protected FTContentExpression(FTContentExpression original) throws TLException {
		super(original);
		m_contentType = original.m_contentType;
	}

	public final Sequence copy() throws TLException {
		return new FTContentExpression(this);
	}

	// Operator methods
	protected final void implTranslateOperands(UnsyncStringBuffer fto, List<FullTextOperand> operands,
			List<StopWordsDefinition> stopWords, int definitionIndex, ComparatorSet comparatorSet, ExecutionPlan plan,
			Provider inner) {

		switch (m_contentType) {
		case END:
			FTOperandFactory.encodeFTContentAtEnd(fto);
			break;
		case ENTIRE_CONTENT:
			FTOperandFactory.encodeFTContentEntireContent(fto);
			break;
		// The default covers START and any other value; a contentType of 7, for example, is
		// encoded as at-start.
		default:
			FTOperandFactory.encodeFTContentAtStart(fto);
			break;
		}
	}
}
