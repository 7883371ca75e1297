// Stand-in for the XQuery engine's own expressions: the comma operator.
package com.drabenix.xquery.evaluate;

import com.drabenix.error.TLException;
import com.drabenix.xml.types.Item;
import com.drabenix.xquery.compile.Sequence;
import com.drabenix.xquery.compile.types.ImmutableSequenceType;
import com.drabenix.xquery.compile.types.SequenceType;
import com.drabenix.xquery.language.XQueryExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of several expressions, one after the other:
 * <code>(a, b, c)</code>.  Each member is a part of the expression, see
 * {@link Sequence#getCount()}.
 */
public class SequenceExpression
    extends Evaluable
{
   /**
    * Create the sequence of the items of some expressions.
    */
   public SequenceExpression( XQueryExpression lexical, Sequence... members)
   {
      super( lexical, members.length == 0 ? new SequenceType( null, 0, 0) : ImmutableSequenceType.ITEM_STAR, members);
   }

   @Override
   public int getCount()
   {
      return getOperandCount();
   }

   @Override
   public Sequence itemAt( int index)
   {
      return getOperand( index);
   }

   /**
    * The member when there is one.
    */
   @Override
   public Sequence simplify() throws TLException
   {
      super.simplify();
      return getOperandCount() == 1 ? getOperand( 0) : this;
   }

   protected List<Item> compute( DynamicContext context) throws TLException
   {
      List<Item> items = new ArrayList<Item>();

      for (int i = 0; i < getOperandCount(); i++)
      {
         items.addAll( evaluate( getOperand( i), context));
      }
      return items;
   }
}
