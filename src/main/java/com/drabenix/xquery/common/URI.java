// Stand-in for the XQuery engine's URI resolution: only the members the full-text extension calls.
package com.drabenix.xquery.common;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.xquery.QueryRuntime;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.nio.file.Paths;

/**
 * A URI made absolute: a relative one is resolved against the base URI,
 * which is the working directory of the process.
 */
public class URI
{
   private static final java.net.URI BASE = Paths.get( "").toAbsolutePath().toUri();

   private final CharArrayReference m_uri;

   /**
    * Make a URI absolute; a relative one that cannot be read as a URI
    * reference or a path is kept as it is.
    *
    * @param runtime the runtime of the query
    * @param uri the URI, absolute or relative
    */
   public URI( QueryRuntime runtime, CharArrayReference uri)
   {
      java.net.URI absolute = isRelative( uri) ? absolute( uri) : null;

      m_uri = absolute != null ? new CharString( absolute.toString()) : uri.copy( true);
   }

   /**
    * Get the absolute URI.
    */
   public CharArrayReference getURI()
   {
      return m_uri;
   }

   /**
    * Tell whether a URI is relative: whether it does not start with a
    * scheme and a colon.
    */
   public static boolean isRelative( CharArrayReference uri)
   {
      int colon = uri.indexOf( ':');

      if (colon < 1 || !isAsciiLetter( uri.charAt( 0)))
      {
         return true;
      }
      for (int i = 1; i < colon; ++i)
      {
         char c = uri.charAt( i);

         if (!isAsciiLetter( c) && !(c >= '0' && c <= '9') && c != '+' && c != '-' && c != '.')
         {
            return true;
         }
      }
      return false;
   }

   /**
    * Make a name absolute and get it as a URL.
    *
    * @return the URL, or null when the name is no URL, for example when no
    *         protocol handler knows its scheme
    */
   public static URL resolve( QueryRuntime runtime, CharArrayReference uri)
   {
      java.net.URI absolute = absolute( uri);

      try
      {
         return absolute != null ? new URL( absolute.toURL()) : null;
      }
      catch (MalformedURLException | IllegalArgumentException e)
      {
         return null;
      }
   }

   /**
    * Resolve a name against the base URI.  A name that is not a URI
    * reference is taken as a path, with its illegal characters quoted.
    *
    * @return the absolute URI, or null when the name cannot be read either
    *         way
    */
   private static java.net.URI absolute( CharArrayReference uri)
   {
      String text = uri.toString();

      try
      {
         return BASE.resolve( new java.net.URI( text));
      }
      catch (URISyntaxException e)
      {
         try
         {
            return BASE.resolve( new java.net.URI( null, null, text, null));
         }
         catch (URISyntaxException f)
         {
            return null;
         }
      }
   }

   private static boolean isAsciiLetter( char c)
   {
      return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
   }
}
