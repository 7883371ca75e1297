// Stand-in for the XQuery engine's identity of a data source: only the members the full-text extension calls.
package com.drabenix.xquery.plan.physical;

/**
 * Where the items of a provider come from.
 */
public final class Source
{
   /**
    * The source of a provider whose items come from more than one source.
    */
   public static final Source MULTI_SOURCED = new Source();

   private Source()
   {
   }
}
