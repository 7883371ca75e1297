/*
 * Compiles a node that pairs a source sequence with a full-text selection and has an optional
 * integer static type. Like ftcontains, simplify returns EMPTY when the simplified left side has a
 * count of zero and otherwise merges the global match options into the selection before
 * simplifying it; inline, setIsUnordered and containsPositionTest pass through to both operands.
 * setBase also sets this node's meta info to the static context's virtual base. compose and
 * translate produce no provider.
 */
package com.drabenix.xquery.compile.fulltext;

import com.drabenix.error.TLException;
import com.drabenix.util.Stack;
import com.drabenix.xquery.common.SchemaDefinition;
import com.drabenix.xquery.compile.Expression;
import com.drabenix.xquery.compile.MetaReferenceSet;
import com.drabenix.xquery.compile.Sequence;
import com.drabenix.xquery.compile.StaticContext;
import com.drabenix.xquery.compile.types.ImmutableSequenceType;
import com.drabenix.xquery.language.XQueryExpression;
import com.drabenix.xquery.plan.ExecutionPlan;
import com.drabenix.xquery.plan.physical.Provider;

public class FTEstimateExpression extends Expression {
    /**
     * Assigned inline when the class loads and returned by getClassId.
     */
    public static final int CLASS_ID = getUniqueClassId();
    private Sequence m_left;
    private FTSelectionExpression m_right;

    /**
     * This constructor hands lexicalValue to the super constructor.
     */
    public FTEstimateExpression(final XQueryExpression lexicalValue, final Sequence left, final FTSelectionExpression right) {
        super(lexicalValue);
        assert left != null;
        assert right != null;

        m_left = left;
        m_right = right;

        // The selection is linked to this expression before the type is set.
        right.associateWith(this);
        setSequenceType(ImmutableSequenceType.OPTIONAL_INTEGER);
    }

    protected FTEstimateExpression(final FTEstimateExpression original) throws TLException {
        super(original);

        m_left = original.m_left.copy();
        m_right = (FTSelectionExpression) original.m_right.copy();

        setSequenceType(ImmutableSequenceType.OPTIONAL_INTEGER);
    }

    @Override
    public final Sequence simplify() throws TLException {
        m_left = m_left.simplify();

        if (m_left.getCount() == 0)
            return Expression.EMPTY;

        // Inherit the global options on the selection before it is simplified.
        m_right.inheritMatchOptions(FTMatchOptions.getGlobal());
        // The cast holds only while the selection's simplify returns a selection expression.
        m_right = (FTSelectionExpression) m_right.simplify();

        return this;
    }

    @Override
    public final int getClassId() {
        return CLASS_ID;
    }

    @Override
    public final void setBase(final MetaReferenceSet outerReferences, final boolean forIteration, final SchemaDefinition schema,
                              final Stack<MetaReferenceSet> inlineables) throws TLException
    {
        // Invoke setBase() on both operands.
        m_left.setBase(outerReferences, false, schema, inlineables);
        // Both operands receive false for forIteration whatever value this call was given.
        m_right.setBase(outerReferences, false, schema, inlineables);

        // Meta info is set after both operands have been based.
        setMetaInfo(StaticContext.getVirtualBase());
    }

    @Override
    public final void setIsUnordered(final boolean isUnordered) {
        // Recursively mark both operands.
        m_left.setIsUnordered(isUnordered);
        // Only the two operands are marked here; super.setIsUnordered is not called.
        m_right.setIsUnordered(isUnordered);
    }

    @Override
    public final boolean containsPositionTest() {
        return m_left.containsPositionTest() || m_right.containsPositionTest();
    }

    // Not implemented; always returns null.
    public final Provider compose(ExecutionPlan plan, Provider inner) {
        return null;
    }

    // Not implemented; always returns null.
    public final Provider translate(ExecutionPlan plan, Provider inner) {
        assert m_right.is(9) : "FTContainsExpression::translate(): " + "the parser should ensure rhs is a full text selection.";
        return null;
    }

    @Override
    public final Sequence inline(final MetaReferenceSet inputVariables) throws TLException {
        m_left = m_left.inline(inputVariables);
        // As in simplify, the result is cast back to a selection expression.
        m_right = (FTSelectionExpression) m_right.inline(inputVariables);

        return this;
    }

    @Override
    public final Sequence copy() throws TLException {
        // The copy constructor copies both operands and sets the optional integer type again.
        return new FTEstimateExpression(this);
    }
}
