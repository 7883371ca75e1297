// Stand-in for the XQuery engine's static errors: only the members the full-text extension calls.
package com.drabenix.xquery.compile;

import com.drabenix.error.XqException;

/**
 * An error found while a query is compiled.  Each factory gives the error
 * its code, its English message pattern and the arguments of the pattern.
 */
public class StaticException
    extends XqException
{
   private static final long serialVersionUID = 1L;

   private final String m_pattern;

   private final Object[] m_arguments;

   /**
    * Create an error.
    *
    * @param errorCode the error code
    * @param serverID the standard error code, or null
    * @param pattern the English message, with {n} placeholders
    * @param arguments the values of the placeholders, in order
    */
   protected StaticException( String errorCode, String serverID, String pattern, Object... arguments)
   {
      super( errorCode, serverID);
      m_pattern = pattern;
      m_arguments = arguments;
   }

   /**
    * A value given to an option is not one of its legal values.
    *
    * @param value the value given
    * @param option the name of the option
    * @param legal the legal values, as shown to the user
    */
   public static StaticException invalidOptionValue( String value, String option, String legal)
   {
      return new StaticException( "xq-static-00001", null,
         "Value [{0}] is not valid for option [{1}]. Legal values: {2}", value, option, legal);
   }

   /**
    * A collation URI names no known collation.
    *
    * @param uri the collation URI
    */
   public static StaticException invalidCollationUri( String uri)
   {
      return new StaticException( "xq-static-00002", null, "The collation [{0}] is not known.", uri);
   }

   /**
    * Get the values of the message placeholders.
    */
   public Object[] getArguments()
   {
      return m_arguments;
   }

   /**
    * Get the message pattern; there is only the English one, for every locale.
    */
   public String getUnformatedMessage( String localeString)
   {
      return m_pattern;
   }

   /**
    * The message exists in English only.
    */
   public boolean isInternationalizable()
   {
      return false;
   }

   /**
    * The message is meant for the user who wrote the query.
    */
   public boolean isUserFacing()
   {
      return !userFacingHasBeenDisabled();
   }
}
