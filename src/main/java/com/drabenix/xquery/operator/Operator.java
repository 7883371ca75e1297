// Stand-in for the XQuery engine's operators: only the members the full-text extension calls.
package com.drabenix.xquery.operator;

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
}
