// Stand-in for the XQuery engine's own expressions: "and" and "or".
package com.drabenix.xquery.evaluate;

import com.drabenix.error.TLException;
import com.drabenix.xml.types.Item;
import com.drabenix.xml.types.XSBoolean;
import com.drabenix.xquery.compile.Sequence;
import com.drabenix.xquery.compile.types.BaseAtomicType;
import com.drabenix.xquery.compile.types.SequenceType;
import com.drabenix.xquery.language.XQueryExpression;

import java.util.List;

/**
 * The conjunction or disjunction of the effective boolean values of two
 * expressions; the right one is evaluated only when it decides.
 */
public class LogicalExpression
    extends Evaluable
{
   /**
    * The type of one boolean.
    */
   static final SequenceType ONE_BOOLEAN = new SequenceType( BaseAtomicType.XS_BOOLEAN, 1, 1);

   private final boolean m_isAnd;

   /**
    * Create a conjunction or a disjunction.
    *
    * @param lexical its lexical form
    * @param isAnd true for "and", false for "or"
    */
   public LogicalExpression( XQueryExpression lexical, boolean isAnd, Sequence left, Sequence right)
   {
      super( lexical, ONE_BOOLEAN, left, right);
      m_isAnd = isAnd;
   }

   protected List<Item> compute( DynamicContext context) throws TLException
   {
      boolean value = effectiveBooleanValue( evaluate( getOperand( 0), context));

      if (value != m_isAnd)
      {
         return List.of( XSBoolean.getBoolean( value));
      }
      return List.of( XSBoolean.getBoolean( effectiveBooleanValue( evaluate( getOperand( 1), context))));
   }
}
