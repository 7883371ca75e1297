// Stand-in for the XQuery engine's URI catalog: only the members the full-text extension calls.
package com.drabenix.xquery.io;

import java.util.Collections;
import java.util.Iterator;

import com.drabenix.util.CharArrayReference;

/**
 * The catalog that maps a URI to the locations where its resource may be
 * found.
 */
public final class URIManager
{
   private URIManager()
   {
   }

   /**
    * Get the locations (CharArrayReferences) that the catalog maps a URI to,
    * in the order to try them.  The stand-in has no catalog entries, so there
    * are none: callers then read the URI itself.
    *
    * @param uri the URI
    */
   public static Iterator<CharArrayReference> lookup( CharArrayReference uri)
   {
      return Collections.emptyIterator();
   }
}
