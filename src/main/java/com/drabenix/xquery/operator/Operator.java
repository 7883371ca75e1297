// Stand-in for the XQuery engine's operators: only the members the full-text extension calls.
package com.drabenix.xquery.operator;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xquery.QueryRuntime;

/**
 * An operator of the query language, known by its name.
 */
public abstract class Operator
{
   private final String m_name;

   /**
    * Create an operator.
    *
    * @param name its name in the query language
    */
   protected Operator( String name)
   {
      m_name = name;
   }

   /**
    * Get the name of the operator in the query language.
    */
   @Override
   public String toString()
   {
      return m_name;
   }

   /**
    * Compare the value of an item to a constant value, as a queriable does
    * with a restriction by this operator.
    *
    * @param runtime the runtime of the query
    * @param item the value of the item
    * @param value the constant value
    */
   public abstract boolean compare( QueryRuntime runtime, TypedValue item, CharArrayReference value)
      throws TLException;
}
