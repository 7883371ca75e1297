// Stand-in for the XQuery engine's full-text filter over content a query writes: compiled into a redirected part of the plan.
package com.drabenix.xquery.evaluate;

import com.drabenix.error.TLException;
import com.drabenix.util.Stack;
import com.drabenix.xquery.common.SchemaDefinition;
import com.drabenix.xquery.compile.Expression;
import com.drabenix.xquery.compile.MetaReferenceSet;
import com.drabenix.xquery.compile.Sequence;
import com.drabenix.xquery.compile.fulltext.FTFilterExpression;
import com.drabenix.xquery.compile.fulltext.FTFilterRedirection;
import com.drabenix.xquery.compile.fulltext.FTSelectionExpression;
import com.drabenix.xquery.language.XQueryExpression;
import com.drabenix.xquery.plan.ExecutionPlan;
import com.drabenix.xquery.plan.physical.BeginFullTextFilter;
import com.drabenix.xquery.plan.physical.EndFullTextFilter;
import com.drabenix.xquery.plan.physical.Provider;

/**
 * An ftfilter whose left side is a module call that writes its result into
 * the output.  It is simplified and based as the {@link FTFilterExpression}
 * of the same operands; its plan is a BeginFullTextFilter, which redirects
 * the output into the filter, the step that writes the left side into the
 * output, and the EndFullTextFilter, which completes the filter and gives
 * the output back.  The filter stores its chunks into that output: they are
 * the result, so the plan has no result provider.
 */
public class OutputFilterExpression
    extends Expression
{
   /**
    * The id of the class.
    */
   public static final int CLASS_ID = getUniqueClassId();

   private final ModuleCall m_left;

   private final FTSelectionExpression m_selection;

   private final FTFilterExpression m_filter;

   /**
    * Create the filter.
    *
    * @param lexical its lexical form
    * @param left a call that writes into the output
    * @param selection the full-text selection
    */
   public OutputFilterExpression( XQueryExpression lexical, ModuleCall left, FTSelectionExpression selection)
   {
      super( lexical);
      m_left = left;
      m_selection = selection;
      m_filter = new FTFilterExpression( lexical, left, selection);
      setSequenceType( m_filter.getSequenceType());
   }

   public int getClassId()
   {
      return CLASS_ID;
   }

   /**
    * Simplify as the FTFilterExpression, which keeps its operands: a call
    * and a selection simplify to themselves.
    */
   public Sequence simplify() throws TLException
   {
      Sequence simplified = m_filter.simplify();

      return simplified == m_filter ? this : simplified;
   }

   public void setBase( MetaReferenceSet onStack, boolean forIteration, SchemaDefinition schema,
      Stack<MetaReferenceSet> inlineables) throws TLException
   {
      m_filter.setBase( onStack, forIteration, schema, inlineables);
   }

   public Sequence inline( MetaReferenceSet inlineables) throws TLException
   {
      m_filter.inline( inlineables);
      return this;
   }

   public Sequence copy() throws TLException
   {
      return new OutputFilterExpression( getLexicalValue(), (ModuleCall) m_left.copy(),
         (FTSelectionExpression) m_selection.copy());
   }

   @Override
   public void setIsUnordered( boolean isUnordered)
   {
      m_filter.setIsUnordered( isUnordered);
   }

   public boolean containsPositionTest()
   {
      return m_filter.containsPositionTest();
   }

   /**
    * Add the steps of the filter to the plan.
    *
    * @return null: the result is what the filter stores into the output
    */
   public Provider translate( ExecutionPlan plan, Provider in) throws TLException
   {
      BeginFullTextFilter begin = FTFilterRedirection.begin( getLexicalValue(), m_selection, plan, in);

      plan.add( new OutputStep( m_left));
      plan.add( new EndFullTextFilter( begin));
      return null;
   }
}
