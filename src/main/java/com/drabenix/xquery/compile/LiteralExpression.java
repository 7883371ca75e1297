// Stand-in for the XQuery engine's compile-time constant: only the members the full-text extension calls.
package com.drabenix.xquery.compile;

import com.drabenix.xml.types.TypedValue;

/**
 * A constant of a query, known when the query is compiled.
 */
public class LiteralExpression
{
   private final TypedValue m_value;

   /**
    * Create a constant.
    *
    * @param value its value
    */
   public LiteralExpression( TypedValue value)
   {
      m_value = value;
   }

   /**
    * Get the value of the constant.
    */
   public TypedValue getValue()
   {
      return m_value;
   }
}
