/*
 * Holds an FTRange and a unit code and turns them into an encoded FTWindow operand. setBase,
 * inline and simplify pass the range through first and then run the inherited step.
 * implTranslateOperands resolves each bound to an int, either statically or through
 * translateDynamicOperand. It then writes the unit and both bounds through
 * FTOperandFactory.encodeFTWindow. The copy constructor copies the range and keeps the same unit.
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
 * Represents an <CODE>FTWindow</CODE> expression.
 */
public class FTWindowExpression extends FTProximityOperator {
  /**
   * Class identifier returned by getClassId, obtained once when the class is initialised.
   */
  public static final int CLASS_ID = getUniqueClassId();

  /**
   * Unit codes checked by the constructor's assertion and passed unchanged to encodeFTWindow.
   */
  public static final int WORDS = 0;
  public static final int SENTENCES = 1;
  public static final int PARAGRAPHS = 2;
  /**
   * Asserted non-null by the constructor; gives the lower and upper values encoded with the unit.
   */
  private final FTRange m_ftRange;
  /**
   * One of WORDS, SENTENCES or PARAGRAPHS; copied as is by the copy constructor.
   */
  private final int m_unit;

  /**
   * Constructor.
   * @param origin The origin of the created expression.
   * @param ftRange The range expression.
   * @param unit The unit. One of [{@link #WORDS}|{@link #SENTENCES}|{@link #PARAGRAPHS}]
   */
  public FTWindowExpression(XQueryExpression origin, FTRange ftRange, int unit) {
    super(origin);
    assert (ftRange != null) : "FTWindowExpression(): ftRange is null.";
    m_ftRange = ftRange;
    assert (unit == WORDS) || (unit == SENTENCES) || (unit == PARAGRAPHS) : "FTDistanceExpression(): unrecognized unit.";
    m_unit = unit;
  }

  protected FTWindowExpression(FTWindowExpression source) throws TLException {
    super(source);
    // Calls the range's copy() instead of sharing the reference; the int unit is copied directly.
    m_ftRange = source.m_ftRange.copy();
    m_unit = source.m_unit;
  }

  /**
   * {@inheritDoc}
   */
  public final void setBase(final MetaReferenceSet onStack, boolean forIteration, SchemaDefinition schema, final Stack<MetaReferenceSet> inlineables) throws TLException {
    // The range is prepared before the inherited setBase; inline and simplify keep the same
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
    // The range's simplify result is not used; only the inherited result is returned.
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
    return new FTWindowExpression(this);
  }

  /**
   * {@inheritDoc}
   */
  protected final void implTranslateOperands(UnsyncStringBuffer builder, List<FullTextOperand> dynamicOperands, List<StopWordsDefinition> stopWordsDefinitions, int definitionIndex, ComparatorSet comparators, ExecutionPlan plan, Provider context) throws TLException {

    int rangeFrom;
    int rangeTo;

    // For example, a static lower bound of 1 with a dynamic upper bound yields rangeFrom 1 and
    // rangeTo from translateDynamicOperand.
    if(m_ftRange.isStatic()) {
      // all [user] supplied parameters are statically defined by user.
      rangeFrom = m_ftRange.getLowerBoundStatic();
      rangeTo = m_ftRange.getUpperBoundStatic();
    } else if(m_ftRange.isLowerBoundStatic()) {
      // only lower bound is statically defined by user.
      rangeFrom = m_ftRange.getLowerBoundStatic();
      rangeTo = translateDynamicOperand(m_ftRange.getUpperBound(), dynamicOperands, plan, context);
    } else if(m_ftRange.isUpperBoundStatic()) {
      // only upper bound is statically defined by user.
      rangeFrom = translateDynamicOperand(m_ftRange.getLowerBound(), dynamicOperands, plan, context);
      rangeTo = m_ftRange.getUpperBoundStatic();
    } else {
      // lower and upper bounds are user-supplied and dynamically defined.
      rangeFrom = translateDynamicOperand(m_ftRange.getLowerBound(), dynamicOperands, plan, context);
      // Lower is translated before upper, so the calls that receive dynamicOperands run in that
      // order.
      rangeTo = translateDynamicOperand(m_ftRange.getUpperBound(), dynamicOperands, plan, context);
    }

    // The stop words, definition index and comparators parameters are not used by this encoding.
    FTOperandFactory.encodeFTWindow(builder, m_unit, rangeFrom, rangeTo);

  }
}
