// Stand-in for the XQuery engine's execution context: only the members the full-text extension calls.
package com.drabenix.xquery.internal;

import com.drabenix.util.CharArrayReference;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * What the engine knows while it runs queries.
 */
public class InternalExecutionContext
{
   /**
    * Create the context of an engine.
    */
   public InternalExecutionContext()
   {
   }

   /**
    * Tell whether the engine can read URLs with a protocol, such as
    * <code>http</code> or <code>file</code>: those the JDK has a handler
    * for.
    */
   public boolean isKnownProtocol( CharArrayReference protocol)
   {
      try
      {
         new URL( protocol.toString(), "", "");
         return true;
      }
      catch (MalformedURLException e)
      {
         return false;
      }
   }
}
