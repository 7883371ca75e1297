/*
 * Holds an FTRange and turns it into an encoded FTTimes operand. setBase, inline and simplify
 * first pass the range through the same step and then run the inherited behaviour.
 * implTranslateOperands turns each bound into an int, either read statically or translated as a
 * dynamic operand, and writes both through FTOperandFactory.encodeFTTimes. The copy constructor
 * backs copy() and takes its own copy of the range.
 */
package com.drabenix.xquery.compile.fulltext;

import com.drabenix.error.TLException;
import com.drabenix.util.Stack;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xquery.common.SchemaDefinition;
import com.drabenix.xquery.compile.MetaReferenceSet;
import com.drabenix.xquery.compile.Sequence;
import com.drabenix.xquery.fulltext.FTOperandFactory;
import com.drabenix.xquery.fulltext.stopwords.StopWordsDefinition;
import com.drabenix.xquery.language.XQueryExpression;
import com.drabenix.xquery.plan.ExecutionPlan;
import com.drabenix.xquery.plan.physical.FullTextOperand;
import com.drabenix.xquery.plan.physical.Provider;

import java.util.List;

/**
 * Represents an <CODE>FTTimes</CODE> expression.
 */
public class FTTimesExpression extends FTProximityOperator {
  /**
   * Class identifier returned by getClassId, obtained once when the class is initialised.
   */
  public static final int CLASS_ID = getUniqueClassId();

  /**
   * Asserted non-null by the constructor; supplies the lower and upper limits written into the
   * encoded operand.
   */
  private final FTRange m_ftRange;

  /**
   * Constructor.
   * @param origin The origin of the created expression.
   * @param ftRange The range expression to apply.
   */
  public FTTimesExpression(XQueryExpression origin, FTRange ftRange) {
    super(origin);
    assert (ftRange != null) : "FTTimesExpression(): ftRange is null.";
    m_ftRange = ftRange;
  }

  protected FTTimesExpression(FTTimesExpression source) throws TLException {
    super(source);
    // Calls the range's copy() instead of reusing the reference, so each copy works on its own
    // range object.
    m_ftRange = source.m_ftRange.copy();
  }

  /**
   * {@inheritDoc}
   */
  public final void setBase(final MetaReferenceSet onStack, boolean forIteration,
                            SchemaDefinition schema, final Stack<MetaReferenceSet> inlineables) throws TLException {
    // The range is prepared before the inherited setBase runs; inline and simplify keep the same
    // range-first order.
    m_ftRange.setBase(onStack, forIteration, schema, inlineables);
    super.setBase(onStack, forIteration, schema, inlineables);
  }

  /**
   * {@inheritDoc}
   */
  public final Sequence inline(final MetaReferenceSet inlineables) throws TLException {
    m_ftRange.inline(inlineables);
    return super.inline(inlineables);
  }

  /**
   * {@inheritDoc}
   */
  public final Sequence simplify() throws TLException {
    // The range's simplify result is not used; the range is still read through m_ftRange, and only
    // the inherited result is returned.
    m_ftRange.simplify();
    return super.simplify();
  }

  /**
   * {@inheritDoc}
   */
  public final int getClassId() {
    return CLASS_ID;
  }

  /**
   * {@inheritDoc}
   */
  public final Sequence copy() throws TLException {
    return new FTTimesExpression(this);
  }

  /**
   * {@inheritDoc}
   */
  protected final void implTranslateOperands(UnsyncStringBuffer builder, List<FullTextOperand> dynamicOperands, List<StopWordsDefinition> stopWordsDefinitions, int definitionIndex, ComparatorSet comparators, ExecutionPlan plan, Provider context) throws TLException {

    int rangeFrom;
    int rangeTo;
    // Picks one of four cases by which bounds are static: a static bound is read as an int
    // directly, and a dynamic one goes through translateDynamicOperand with dynamicOperands, the
    // plan and the context. For example, static bounds 2 and 5 are encoded as (2, 5).
    if(m_ftRange.isStatic()) {
      rangeFrom = m_ftRange.getLowerBoundStatic();
      rangeTo = m_ftRange.getUpperBoundStatic();
    } else if(m_ftRange.isLowerBoundStatic()) {
      rangeFrom = m_ftRange.getLowerBoundStatic();
      rangeTo = translateDynamicOperand(m_ftRange.getUpperBound(), dynamicOperands, plan, context);
    } else if(m_ftRange.isUpperBoundStatic()) {
      rangeFrom = translateDynamicOperand(m_ftRange.getLowerBound(), dynamicOperands, plan, context);
      rangeTo = m_ftRange.getUpperBoundStatic();
    } else {
      // Lower is translated before upper, so the calls that receive dynamicOperands run in
      // lower-then-upper order.
      rangeFrom = translateDynamicOperand(m_ftRange.getLowerBound(), dynamicOperands, plan, context);
      rangeTo = translateDynamicOperand(m_ftRange.getUpperBound(), dynamicOperands, plan, context);
    }

    FTOperandFactory.encodeFTTimes(builder, rangeFrom, rangeTo);
  }
}
