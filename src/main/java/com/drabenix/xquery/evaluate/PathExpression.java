// Stand-in for the XQuery engine's own expressions: the path operator and predicates.
package com.drabenix.xquery.evaluate;

import com.drabenix.error.TLException;
import com.drabenix.xml.types.Item;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.XSDouble;
import com.drabenix.xquery.compile.Sequence;
import com.drabenix.xquery.language.XQueryExpression;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Either a path <code>E1/E2</code>, which evaluates E2 for each node of E1
 * and gives the nodes in document order, or the atomic values; or a filter
 * <code>E1[E2]</code>, which keeps the items of E1 for which the predicate
 * E2 holds: a number that is their position, or a true effective boolean
 * value.
 */
public class PathExpression
    extends Evaluable
{
   private final boolean m_isFilter;

   /**
    * Create a path or a filter.
    *
    * @param lexical its lexical form
    * @param isFilter true for a filter, false for a path
    * @param left E1
    * @param right E2
    */
   public PathExpression( XQueryExpression lexical, boolean isFilter, Sequence left, Sequence right)
   {
      super( lexical, isFilter ? left.getSequenceType() : right.getSequenceType(), left, right);
      m_isFilter = isFilter;
   }

   protected List<Item> compute( DynamicContext context) throws TLException
   {
      List<Item> left = evaluate( getOperand( 0), context);

      if (m_isFilter && getOperand( 1) instanceof FullTextExpression)
      {
         left = ((FullTextExpression) getOperand( 1)).restrict( left, context);
      }
      List<Item> result = new ArrayList<Item>();
      boolean hasNodes = false;

      for (int i = 0; i < left.size(); i++)
      {
         Item item = left.get( i);
         List<Item> right = evaluate( getOperand( 1), context.focus( item, i + 1, left.size()));

         if (!m_isFilter)
         {
            hasNodes |= right.stream().anyMatch( r -> !r.isAtomic());
            result.addAll( right);
         }
         else if (right.size() == 1 && right.get( 0).isAtomic() && isNumber( (TypedValue) right.get( 0))
                  ? new XSDouble( (TypedValue) right.get( 0)).getDoubleValue() == i + 1
                  : effectiveBooleanValue( right))
         {
            result.add( item);
         }
      }
      if (hasNodes)
      {
         for (Item item : result)
         {
            if (item.isAtomic())
            {
               throw new QueryException( "XPTY0018", "The path " + getLexicalValue() + " gives nodes and atomic values.");
            }
         }
         result = new ArrayList<Item>( new LinkedHashSet<Item>( result));
         result.sort( Comparator.comparingLong( node -> ((Node) node).getOrder()));
      }
      return result;
   }

   private static boolean isNumber( TypedValue value)
   {
      int type = value.getTypeId();

      return type == TypedValue.TYPE_INTEGER || type == TypedValue.TYPE_LONG || type == TypedValue.TYPE_DOUBLE;
   }
}
