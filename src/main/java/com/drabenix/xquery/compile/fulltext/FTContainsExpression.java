/*
 * Compiles an ftcontains expression: a source sequence on the left, tested against a full-text
 * selection on the right, with an optional without-content sequence. simplify, inline, setBase,
 * setIsUnordered and containsPositionTest each pass through to the operands. translate walks the
 * selection into an encoded buffer, an operand list and a stop-word list, then wraps the
 * translated left side in a FullTextContains provider that it adds to the plan. The static type is
 * set to optional boolean in both constructors.
 */
package com.drabenix.xquery.compile.fulltext;

import com.drabenix.error.TLException;
import com.drabenix.util.Stack;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xquery.common.SchemaDefinition;
import com.drabenix.xquery.compile.Expression;
import com.drabenix.xquery.compile.MetaReferenceSet;
import com.drabenix.xquery.compile.Sequence;
import com.drabenix.xquery.compile.types.ImmutableSequenceType;
import com.drabenix.xquery.fulltext.stopwords.StopWordsDefinition;
import com.drabenix.xquery.language.XQueryExpression;
import com.drabenix.xquery.plan.ExecutionPlan;
import com.drabenix.xquery.plan.physical.FullTextContains;
import com.drabenix.xquery.plan.physical.FullTextOperand;
import com.drabenix.xquery.plan.physical.Provider;

import java.util.ArrayList;
import java.util.List;

public class FTContainsExpression extends Expression {
	public static final int CLASS_ID;

	static {
		CLASS_ID = getUniqueClassId();
	}

	/**
	 * These fields are reassigned in place by simplify and inline.
	 */
	private Sequence m_left;
	private FTSelectionExpression m_right;
	/**
	 * May be null; each method that uses it checks first.
	 */
	private Sequence m_withoutContent;

	public FTContainsExpression(XQueryExpression lexicalValue, Sequence left, FTSelectionExpression right) {
		this(lexicalValue, left, right, null);
	}

	public FTContainsExpression(XQueryExpression lexicalValue, Sequence left, FTSelectionExpression right,
			Sequence withoutContent) {
		assert left != null : "FTContainsExpression(): left is null.";
		assert right != null : "FTContainsExpression(): right is null.";

		m_left = left;
		m_right = right;
		m_withoutContent = withoutContent;
		// The selection is linked to this containing expression as soon as it is built.
		right.associateWith(this);

		// The static type of a ftcontains expression is xs : boolean?
		setSequenceType(ImmutableSequenceType.OPTIONAL_BOOLEAN);
		setLexicalValue(lexicalValue);
	}

	protected FTContainsExpression(FTContainsExpression original) throws TLException {
		super(original);

		// Operands are copied through their own copy methods, so the new node does not share them
		// with the original.
		m_left = original.m_left.copy();
		m_right = (FTSelectionExpression) original.m_right.copy();
		m_withoutContent = original.m_withoutContent != null ? original.m_withoutContent.copy() : null;

		setSequenceType(ImmutableSequenceType.OPTIONAL_BOOLEAN);
	}

	public final Sequence simplify() throws TLException {
		m_left = m_left.simplify();
		m_withoutContent = m_withoutContent != null ? m_withoutContent.simplify() : null;

		// When the simplified left side has a count of zero, the whole expression becomes EMPTY
		// and the right side is never simplified.
		if (m_left.getCount() == 0)
			return Expression.EMPTY;

		// Inherit the global options on the selection before it is simplified.
		m_right.inheritMatchOptions(FTMatchOptions.getGlobal());
		m_right = (FTSelectionExpression) m_right.simplify();

		return this;
	}

	public final int getClassId() {
		return CLASS_ID;
	}

	/**
	 * Operands always receive false for forIteration, whatever value this call was given.
	 */
	public final void setBase(MetaReferenceSet outerReferences, boolean forIteration, SchemaDefinition schema,
			Stack<MetaReferenceSet> inlineables) throws TLException {
		// Invoke setBase() on all operands.
		m_left.setBase(outerReferences, false, schema, inlineables);
		// The same false forIteration value is passed to the selection and to the optional
		// without-content operand.
		m_right.setBase(outerReferences, false, schema, inlineables);
		if (m_withoutContent != null)
			m_withoutContent.setBase(outerReferences, false, schema, inlineables);
	}

	public final void setIsUnordered(boolean isUnordered) {
		super.setIsUnordered(isUnordered);

		// Recursively mark the operands.
		m_left.setIsUnordered(isUnordered);
		m_right.setIsUnordered(isUnordered);
		if (m_withoutContent != null) {
			m_withoutContent.setIsUnordered(isUnordered);
		}

	}

	public final boolean containsPositionTest() {
		return m_left.containsPositionTest() || m_right.containsPositionTest()
				|| (m_withoutContent != null && m_withoutContent.containsPositionTest());
	}

	public final Provider translate(ExecutionPlan plan, Provider inner) throws TLException {
		// The check on the selection kind runs only when assertions are enabled.
		assert m_right.is(9) : "FTContainsExpression::translate(): "
				+ "the parser should ensure rhs is a full text selection.";
		UnsyncStringBuffer fto = new UnsyncStringBuffer();
		List<FullTextOperand> operands = new ArrayList<FullTextOperand>();
		List<StopWordsDefinition> stopWords = new ArrayList<StopWordsDefinition>();
		// Each translate call starts with a fresh buffer, fresh lists and a comparator set whose
		// first added number is 0; the root selection gets a definitionIndex of -1.
		ComparatorSet comparatorSet = new ComparatorSet();
		// The selection is translated before the left side.
		m_right.translateOperands(fto, operands, stopWords, -1, comparatorSet, plan, inner);

		Provider left = m_left.translate(plan, inner);
		left.require(0);

		// The operand array keeps the order in which the selection's translation appended the
		// operands.
		FullTextContains ftc = new FullTextContains(getLexicalValue(), left, m_left.getSequenceType(), fto,
				operands.toArray(new FullTextOperand[operands.size()]));

		// Stop words are attached only when at least one definition was collected.
		if (stopWords.isEmpty() == false)
			ftc.setStopWords(stopWords);

		plan.add(ftc);

		return ftc;
	}

	public final Sequence inline(MetaReferenceSet inputVariables) throws TLException {
		m_left = m_left.inline(inputVariables);
		m_right = (FTSelectionExpression) m_right.inline(inputVariables);
		m_withoutContent = m_withoutContent != null ? m_withoutContent.inline(inputVariables) : null;

		return this;
	}

	public final Sequence copy() throws TLException {
		return new FTContainsExpression(this);
	}
}
