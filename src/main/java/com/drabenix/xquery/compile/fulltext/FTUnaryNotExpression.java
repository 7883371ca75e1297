/*
 * Encodes a unary full-text negation as an FTUnaryNot marker. The operand is handed to the
 * superclass constructor. Translation writes only the marker, and copy() goes through the
 * protected copy constructor.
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

/**
 * Represents an <CODE>FTUnaryNot</CODE> expression.
 */
public class FTUnaryNotExpression extends FTSelectionExpression {
  /**
   * Class identifier returned by getClassId, obtained once when the class is initialised.
   */
  public static final int CLASS_ID = getUniqueClassId();

  /**
   * Constructor.
   * @param origin The origin of the created expression.
   * @param operand The operand.
   */
  public FTUnaryNotExpression(XQueryExpression origin, Sequence operand) {
    super(origin, operand);
  }

  protected FTUnaryNotExpression(FTUnaryNotExpression source) throws TLException {
    // No state of its own, so copying is left entirely to the superclass.
    super(source);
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
    return new FTUnaryNotExpression(this);
  }

  /**
   * {@inheritDoc}
   */
  protected final void implTranslateOperands(UnsyncStringBuffer builder, List<FullTextOperand> dynamicOperands, List<StopWordsDefinition> stopWordsDefinitions, int definitionIndex, ComparatorSet comparators, ExecutionPlan plan, Provider context) {
    // Ignores every parameter: nothing is added to dynamicOperands and the stop words and
    // comparators are not consulted.
    FTOperandFactory.encodeFTUnaryNot(builder);
  }
}
