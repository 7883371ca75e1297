// Stand-in for the XQuery engine's conversion of an argument of a Java method: only the members the full-text extension calls.
package com.drabenix.xquery.plan.physical.conversion;

import com.drabenix.xquery.codegen.ClassInfo;
import com.drabenix.xquery.plan.physical.Provider;

/**
 * A singleton provider of the Java value that a parameter of a Java method
 * takes, converted from the value of an argument of the query.
 */
public interface ArgumentConverter
    extends Provider
{
   /**
    * Get the class of the Java value.
    */
   public ClassInfo getConversionClass();

   /**
    * Get the number of array dimensions of the Java value: 0 for a single
    * value.
    */
   public int getReturnDimension();
}
