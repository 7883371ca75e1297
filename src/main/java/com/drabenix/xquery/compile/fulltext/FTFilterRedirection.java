// Stand-in for the XQuery engine's compilation of a full-text filter over the output a query writes: only the part that needs this package.
package com.drabenix.xquery.compile.fulltext;

import com.drabenix.error.TLException;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xquery.fulltext.stopwords.StopWordsDefinition;
import com.drabenix.xquery.language.XQueryExpression;
import com.drabenix.xquery.plan.ExecutionPlan;
import com.drabenix.xquery.plan.physical.BeginFullTextFilter;
import com.drabenix.xquery.plan.physical.FullTextOperand;
import com.drabenix.xquery.plan.physical.Provider;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the part of a plan whose output a full-text filter takes: the
 * selection is translated as {@link FTFilterExpression} translates it for
 * its FullTextFilter, into the topology, the dynamic operands and the
 * stop-word definitions of a {@link BeginFullTextFilter}.
 */
public final class FTFilterRedirection
{
   private FTFilterRedirection()
   {
   }

   /**
    * Translate a selection into the step that opens its filter, and add
    * that step to the plan, after the steps of its dynamic operands.
    *
    * @param lexical the ftfilter expression, for messages
    * @param selection the selection, simplified
    * @param plan the plan
    * @param input the provider of the context, or null
    * @return the step, which an EndFullTextFilter closes
    */
   public static BeginFullTextFilter begin( XQueryExpression lexical, FTSelectionExpression selection,
      ExecutionPlan plan, Provider input) throws TLException
   {
      UnsyncStringBuffer topology = new UnsyncStringBuffer();
      List<FullTextOperand> operands = new ArrayList<FullTextOperand>();
      List<StopWordsDefinition> stopWords = new ArrayList<StopWordsDefinition>();

      selection.translateOperands( topology, operands, stopWords, -1, new ComparatorSet(), plan, input);

      BeginFullTextFilter begin =
         new BeginFullTextFilter( lexical, topology, operands.toArray( new FullTextOperand[operands.size()]), stopWords);

      plan.add( begin);
      return begin;
   }
}
