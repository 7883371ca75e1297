// Stand-in for the XQuery engine's ftcontains operator: only the members the full-text extension calls.
package com.drabenix.xquery.operator;

/**
 * The full-text operator ftcontains.
 */
public final class FTContainsOperator
    extends Operator
{
   private static final FTContainsOperator INSTANCE = new FTContainsOperator();

   private FTContainsOperator()
   {
      super( "ftcontains");
   }

   /**
    * Get the operator.
    */
   public static Operator getInstance()
   {
      return INSTANCE;
   }
}
