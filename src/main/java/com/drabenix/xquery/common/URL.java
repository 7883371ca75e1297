// Stand-in for the XQuery engine's URL: only the members the full-text extension calls.
package com.drabenix.xquery.common;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;

/**
 * A URL that {@link URI#resolve} found a name to be.
 */
public class URL
{
   private final java.net.URL m_url;

   URL( java.net.URL url)
   {
      m_url = url;
   }

   /**
    * Get the host of the URL, empty when it has none.
    */
   public CharArrayReference getHost()
   {
      return new CharString( m_url.getHost());
   }
}
