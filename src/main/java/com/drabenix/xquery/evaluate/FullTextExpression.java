// Stand-in for the XQuery engine's compiled expressions: runs a full-text expression as generated code.
package com.drabenix.xquery.evaluate;

import com.drabenix.error.TLException;
import com.drabenix.util.Stack;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xml.parser.semtex.NullOutputSequence;
import com.drabenix.xml.types.Item;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.Queriable;
import com.drabenix.xquery.codegen.CodeGenerator;
import com.drabenix.xquery.codegen.XQueryClassInstance;
import com.drabenix.xquery.compile.Expression;
import com.drabenix.xquery.compile.MetaReferenceSet;
import com.drabenix.xquery.compile.Sequence;
import com.drabenix.xquery.compile.StaticContext;
import com.drabenix.xquery.fulltext.stopwords.DynamicStopWords;
import com.drabenix.xquery.fulltext.stopwords.FTStopWords;
import com.drabenix.xquery.fulltext.stopwords.StopWordsDefinition;
import com.drabenix.xquery.plan.ExecutionPlan;
import com.drabenix.xquery.operator.FTContainsOperator;
import com.drabenix.xquery.plan.physical.DynamicFullTextRestriction;
import com.drabenix.xquery.plan.physical.External;
import com.drabenix.xquery.plan.physical.FullTextContains;
import com.drabenix.xquery.plan.physical.FullTextOperand;
import com.drabenix.xquery.plan.physical.Provider;
import com.drabenix.xquery.streaming.StreamingQueriable;

import java.util.ArrayList;
import java.util.List;

/**
 * A full-text expression (ftcontains, ftfilter) in the evaluated tree.  It
 * is compiled when it is simplified: simplified, based and translated into
 * a plan, whose generated class lives for the query run: its preamble runs
 * at the first evaluation, its code at each evaluation, with the dynamic
 * context as its query runtime, and its clean-up when the run ends.
 */
public class FullTextExpression
    extends Evaluable
{
   private XQueryClassInstance m_code;

   /**
    * The code of the restriction pushed down for a predicate, and the
    * operand whose value it compares; null when there is none.
    */
   private XQueryClassInstance m_restriction;

   private Sequence m_compared;

   /**
    * Wrap a full-text expression.
    */
   public FullTextExpression( Expression expression)
   {
      super( expression.getLexicalValue(), expression.getSequenceType(), expression);
   }

   /**
    * Simplify the expression and compile it.
    */
   @Override
   public Sequence simplify() throws TLException
   {
      super.simplify();
      Sequence expression = getOperand( 0);

      if (expression.getCount() == 0)
      {
         return Expression.EMPTY;
      }
      expression.setBase( new MetaReferenceSet(), false, null, new Stack<MetaReferenceSet>());

      ExecutionPlan plan = new ExecutionPlan();
      Provider result = expression.translate( plan, null);

      m_code = CodeGenerator.generate( plan, result);
      if (result instanceof FullTextContains)
      {
         defineRestriction( (FullTextContains) result);
      }
      return this;
   }

   /**
    * Make the code of the restriction that the engine pushes down when the
    * expression is a predicate: its words are external variables, applied
    * to the topology, and its operand is evaluated from the context item.
    */
   private void defineRestriction( FullTextContains contains)
   {
      List<External> externals = new ArrayList<External>();

      for (FullTextOperand operand : contains.getDynamicOperands())
      {
         if (!(operand.getProvider() instanceof EvaluationStep)
             || !(((EvaluationStep) operand.getProvider()).getExpression() instanceof VariableReference))
         {
            return;
         }
         externals.add( (EvaluationStep) operand.getProvider());
      }
      if (externals.isEmpty() || !(contains.getOperand() instanceof EvaluationStep))
      {
         return;
      }

      ExecutionPlan plan = new ExecutionPlan();
      List<FTStopWords> stopWords = new ArrayList<FTStopWords>();

      if (contains.getStopWords() != null)
      {
         for (StopWordsDefinition definition : contains.getStopWords())
         {
            stopWords.add( new DynamicStopWords( definition));
         }
      }
      plan.add( new DynamicFullTextRestriction( getLexicalValue(), 0, 0, null, 0, 0, null, TypedValue.TYPE_STRING,
         new FTContainsOperator( stopWords), contains.getMatchTopology(), externals));
      m_restriction = CodeGenerator.generate( plan, null);
      m_compared = ((EvaluationStep) contains.getOperand()).getExpression();
   }

   /**
    * Keep the items of a predicate's input that the queriable of the context
    * document accepts, after the restriction is defined and handed on.
    *
    * @param items the items of the input
    * @return the items kept
    */
   List<Item> restrict( List<Item> items, DynamicContext context) throws TLException
   {
      Queriable queriable = StaticContext.getInstance().getQueriable( 0);

      if (m_restriction == null || items.isEmpty() || !(queriable instanceof StreamingQueriable))
      {
         return items;
      }
      context.run( m_restriction, NullOutputSequence.getInstance());

      List<Item> kept = new ArrayList<Item>();

      for (int i = 0; i < items.size(); i++)
      {
         UnsyncStringBuffer value = new UnsyncStringBuffer();

         for (Item compared : evaluate( m_compared, context.focus( items.get( i), i + 1, items.size())))
         {
            value.append( compared.getTypedValue()).append( ' ');
         }
         if (((StreamingQueriable) queriable).accepts( context, new XSString( value)))
         {
            kept.add( items.get( i));
         }
      }
      return kept;
   }

   protected List<Item> compute( DynamicContext context) throws TLException
   {
      return execute( m_code, context);
   }

   /**
    * Run generated code with a dynamic context as its query runtime.
    *
    * @return the items of its result
    */
   static List<Item> execute( XQueryClassInstance code, DynamicContext context) throws TLException
   {
      TreeBuilder output = new TreeBuilder( context.getNameTable());

      context.run( code, output);
      return output.getItems();
   }
}
