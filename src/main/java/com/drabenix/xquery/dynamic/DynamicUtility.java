// Stand-in for the XQuery engine's run-time helpers: only the members the full-text extension calls.
package com.drabenix.xquery.dynamic;

import com.drabenix.error.TLException;
import com.drabenix.xquery.io.InputSequence;

/**
 * Helpers for the sequences of a running query.
 */
public final class DynamicUtility
{
   private DynamicUtility()
   {
   }

   /**
    * End a sequence, ignoring an error in doing so: for clean-up code that
    * must go on.
    */
   public static void safeEnd( InputSequence sequence)
   {
      try
      {
         sequence.end();
      }
      catch (TLException e)
      {
         // The sequence is not read any more, so its failure to end changes nothing.
      }
   }
}
