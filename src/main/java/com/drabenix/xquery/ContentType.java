// Stand-in for the XQuery engine's content type constants: only the members the full-text extension calls.
package com.drabenix.xquery;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;

/**
 * The MIME content types that the engine names.
 */
public final class ContentType
{
   /**
    * An RSS feed.
    */
   public static final CharArrayReference APPLICATION_RSS_XML = new CharString( "application/rss+xml");

   private ContentType()
   {
   }
}
