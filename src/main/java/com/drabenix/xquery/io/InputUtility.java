// Stand-in for the XQuery engine's input helpers: only the members the full-text extension calls.
package com.drabenix.xquery.io;

import com.drabenix.xml.io.NullPropertyAccessor;
import com.drabenix.xml.io.PropertyAccessor;
import com.drabenix.xquery.QueryRuntime;

/**
 * Helpers for the input sequences of a query.
 */
public final class InputUtility
{
   private InputUtility()
   {
   }

   /**
    * Get the properties of the virtual document: the one that nodes belong
    * to when they were made by the query rather than read from a document.
    * The stand-in gives such nodes no properties.
    *
    * @param runtime the query's runtime
    */
   public static PropertyAccessor getVirtualDefinition( QueryRuntime runtime)
   {
      return NullPropertyAccessor.getInstance();
   }
}
