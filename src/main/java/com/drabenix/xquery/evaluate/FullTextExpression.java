// Stand-in for the XQuery engine's compiled expressions: runs a full-text expression as generated code.
package com.drabenix.xquery.evaluate;

import com.drabenix.error.TLException;
import com.drabenix.util.Stack;
import com.drabenix.xml.types.Item;
import com.drabenix.xquery.codegen.CodeGenerator;
import com.drabenix.xquery.codegen.XQueryClassInstance;
import com.drabenix.xquery.compile.Expression;
import com.drabenix.xquery.compile.MetaReferenceSet;
import com.drabenix.xquery.compile.Sequence;
import com.drabenix.xquery.plan.ExecutionPlan;
import com.drabenix.xquery.plan.physical.Provider;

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
      return this;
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
