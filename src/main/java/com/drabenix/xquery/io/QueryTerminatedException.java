// Stand-in for the XQuery engine's error of a stopped query: only the members the full-text extension calls.
package com.drabenix.xquery.io;

import com.drabenix.error.TLException;

/**
 * Thrown when a query is stopped while one of its parts waits for input.
 */
public class QueryTerminatedException
    extends TLException
{
   private static final long serialVersionUID = 1L;

   private static final Object[] NO_ARGUMENTS = new Object[0];

   /**
    * Create the error of a stopped query.
    */
   public QueryTerminatedException()
   {
      super( "xq-io-00003");
   }

   /**
    * The message has no placeholders.
    */
   public Object[] getArguments()
   {
      return NO_ARGUMENTS;
   }

   /**
    * Get the message; there is only the English one, for every locale.
    */
   public String getUnformatedMessage( String localeString)
   {
      return "The query was terminated.";
   }

   /**
    * The message exists in English only.
    */
   public boolean isInternationalizable()
   {
      return false;
   }

   /**
    * The message is meant for the user who runs the query.
    */
   public boolean isUserFacing()
   {
      return true;
   }
}
