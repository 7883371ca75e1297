// Stand-in for the XQuery engine's collation constants: only the members the full-text extension calls.
package com.drabenix.xquery;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;

/**
 * The collation URIs that the engine knows.
 */
public final class Collation
{
   /**
    * The Unicode codepoint collation of XPath functions.
    */
   public static final CharArrayReference CODEPOINT =
      new CharString( "http://www.w3.org/2005/xpath-functions/collation/codepoint");

   private Collation()
   {
   }
}
