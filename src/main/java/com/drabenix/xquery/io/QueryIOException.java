// Stand-in for the XQuery engine's I/O errors: only the members the full-text extension calls.
package com.drabenix.xquery.io;

import java.io.IOException;

import com.drabenix.error.XqException;

/**
 * An error of a query while it reads or loads a resource.
 */
public class QueryIOException
    extends XqException
{
   private static final long serialVersionUID = 1L;

   private final String m_pattern;

   private final Object[] m_arguments;

   private QueryIOException( String errorCode, String serverID, Throwable cause, String pattern,
      Object... arguments)
   {
      super( errorCode, serverID, cause);
      m_pattern = pattern;
      m_arguments = arguments;
   }

   /**
    * Reading a stream failed.
    *
    * @param e the failure
    */
   public static QueryIOException streamError( IOException e)
   {
      return new QueryIOException( "xq-io-00001", null, e, "Error reading a stream: {0}", e.getMessage());
   }

   /**
    * A resource could not be loaded.
    *
    * @param cause the failure, or null
    * @param uri the URI of the resource
    */
   public static QueryIOException uriNotLoaded( Throwable cause, String uri)
   {
      return new QueryIOException( "xq-io-00002", "FODC0002", cause,
         "FODC0002: The resource [{0}] could not be loaded.", uri);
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
    * The message is meant for the user who runs the query.
    */
   public boolean isUserFacing()
   {
      return !userFacingHasBeenDisabled();
   }
}
