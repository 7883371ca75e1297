// Stand-in for the XQuery engine's constants of the explained physical plan: only the members the full-text extension calls.
package com.drabenix.xquery.plan.physical;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;

/**
 * Constants of the XML that explains a physical plan.
 */
public final class Physical
{
   /**
    * The prefix of the elements of an explained plan.
    */
   public static final CharArrayReference NAMESPACE_PREFIX = new CharString( "plan");

   private Physical()
   {
   }
}
