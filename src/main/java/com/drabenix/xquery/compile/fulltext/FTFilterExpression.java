package com.drabenix.xquery.compile.fulltext;

import com.drabenix.error.TLException;
import com.drabenix.util.Stack;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xquery.common.SchemaDefinition;
import com.drabenix.xquery.compile.Expression;
import com.drabenix.xquery.compile.MetaReferenceSet;
import com.drabenix.xquery.compile.Sequence;
import com.drabenix.xquery.compile.StaticContext;
import com.drabenix.xquery.compile.types.ImmutableSequenceType;
import com.drabenix.xquery.language.XQueryExpression;
import com.drabenix.xquery.plan.ExecutionPlan;
import com.drabenix.xquery.plan.logical.Filter;
import com.drabenix.xquery.plan.physical.FullTextFilter;
import com.drabenix.xquery.plan.physical.FullTextOperand;
import com.drabenix.xquery.plan.physical.Provider;

import java.util.ArrayList;
import java.util.List;

public class FTFilterExpression extends Expression
{
  public static final int CLASS_ID = getUniqueClassId();

  private Sequence m_left;
  private FTSelectionExpression m_right;
  private Sequence m_withoutContent;

  public FTFilterExpression(XQueryExpression anchor, Sequence left, FTSelectionExpression right)
  {
    this(anchor,left,right,null);
  }

  public FTFilterExpression(XQueryExpression anchor,
                            Sequence left, FTSelectionExpression right,
                            Sequence withoutContent)
  {
    assert left!=null;
    assert right!=null;
    m_left=left;
    m_right=right;
    m_withoutContent=withoutContent;
    // Registers this filter with its selection; withoutContent may be null, and every method below
    // checks it before use.
    right.associateWith(this);
    setSequenceType(ImmutableSequenceType.NODE_STAR);
    setLexicalValue(anchor);
  }

  protected FTFilterExpression(FTFilterExpression o)
    throws TLException
  {
    // Deep copy: each operand is copied, and a null withoutContent stays null.
    super(o);
    m_left=o.m_left.copy();
    m_right=(FTSelectionExpression)o.m_right.copy();
    m_withoutContent=(o.m_withoutContent!=null) ? (o.m_withoutContent.copy()) : null;
    setSequenceType(ImmutableSequenceType.NODE_STAR);
  }

  /**
   * Simplifies the operands of this expression. If the left operand is
   * empty the whole expression is empty; otherwise the selection inherits
   * the global match options.
   *
   * @return a sequence equivalent to this sequence without any redundant
   *         parts.
   */
  public final Sequence simplify()
    throws TLException
  {
    m_left=m_left.simplify();
    m_withoutContent=(m_withoutContent!=null) ? m_withoutContent.simplify() : null;
    // The left side is simplified first so this test sees the reduced left side; an empty left makes
    // the whole filter empty, and only a surviving filter receives the global options, before its
    // selection is simplified.
    if (m_left.getCount()==0) return EMPTY;
    m_right.inheritMatchOptions((FTMatchOptions)StaticContext.getInstance().getExtendedItem(FTMatchOptions.GLOBAL_MATCH_OPTIONS));
    m_right=(FTSelectionExpression)m_right.simplify();
    return this;
  }

  // compile-time =========================================================
  //
  public final int getClassId()
  {
    return CLASS_ID;
  }

  public final void setBase(MetaReferenceSet base, boolean forIteration,
                            SchemaDefinition docSchema,
                            Stack<MetaReferenceSet> inlineables)
    throws TLException
  {
    // Operands always get forIteration false whatever the caller passed, and this expression's own meta
    // info is the virtual base rather than base.
    m_left.setBase(base,false,docSchema,inlineables);
    m_right.setBase(base,false,docSchema,inlineables);
    if (m_withoutContent!=null) m_withoutContent.setBase(base,false,docSchema,inlineables);
    setMetaInfo(StaticContext.getVirtualBase());
  }

  public final void setIsUnordered(boolean unordered)
  {
    m_left.setIsUnordered(unordered);
    m_right.setIsUnordered(unordered);
    if (m_withoutContent!=null) m_withoutContent.setIsUnordered(unordered);
  }

  public final boolean containsPositionTest()
  {
    return
      m_left.containsPositionTest() ||
      m_right.containsPositionTest() ||
      m_withoutContent!=null && m_withoutContent.containsPositionTest();
  }
             
  // compilation ==========================================================

  public final Provider translate(ExecutionPlan plan, Provider input)
    throws TLException
  {
    assert m_right.is(9) : "The parser should ensure rhs is a full text selection.";

    // The Filter is added before the scope is raised, so it stays in the enclosing scope while the
    // operands below are translated in the inner one.
    Filter parent=new Filter();
    plan.add(parent);
    plan.increaseScope();

    UnsyncStringBuffer topology=new UnsyncStringBuffer();
    List operands=new ArrayList();
    List stopWords=new ArrayList();
    // Fills topology, operands and stopWords as out-parameters; the selection is translated before
    // the left operand.
    m_right.translateOperands(topology,operands,stopWords,-1,new ComparatorSet(),plan,input);

    // XXX can possibly increase scope here to affect all unbound references encountered while translating

    Provider left=m_left.translate(plan,input);
    // Sized from the collected list so toArray fills it exactly.
    FullTextOperand[] dynamicOperands=new FullTextOperand[operands.size()];
    left.require(8); // XXX we may relax this if one of the operands needs to be dispatched
    operands.toArray(dynamicOperands);
    FullTextFilter retval=new FullTextFilter(getLexicalValue(),
                                       left,topology,dynamicOperands,stopWords,inputMode(false));

    // Lowering the scope before adding the FullTextFilter puts it back in the same scope as the
    // Filter that binds it.
    plan.decreaseScope();
    plan.add(retval);
    parent.bind(left,retval);
    return retval;
  }

  // inlining =============================================================

  public final Sequence inline(MetaReferenceSet inlineables)
    throws TLException
  {
    // Operands are replaced in place and this same instance is returned.
    m_left=m_left.inline(inlineables);
    m_right=(FTSelectionExpression)m_right.inline(inlineables);
    m_withoutContent=(m_withoutContent!=null) ? m_withoutContent.inline(inlineables) : null;
    return this;
  }

  // =======================================================================

  /**
   * Creates and returns a <em>deep</em> copy of this sequence.
   *
   * @return an exact copy of this sequence.
   */
  public final Sequence copy()
    throws TLException
  {
    return new FTFilterExpression(this);
  }
}
