// Stand-in for the XQuery engine's errors: the errors that the stand-in's parser and evaluator find.
package com.drabenix.xquery.evaluate;

import com.drabenix.error.XqException;

/**
 * An error of a query that the stand-in's parser or evaluator finds, with
 * the standard error code and an English message.
 */
public class QueryException
    extends XqException
{
   private static final long serialVersionUID = 1L;

   private final String m_message;

   /**
    * Create an error.
    *
    * @param code the standard error code, such as XPTY0004
    * @param message the message
    */
   public QueryException( String code, String message)
   {
      super( code, code);
      m_message = message;
   }

   public Object[] getArguments()
   {
      return new Object[0];
   }

   /**
    * Get the message; there is only the English one, for every locale.
    */
   public String getUnformatedMessage( String localeString)
   {
      return m_message.replace( "'", "''").replace( "{", "'{'");
   }

   public boolean isInternationalizable()
   {
      return false;
   }

   public boolean isUserFacing()
   {
      return true;
   }
}
