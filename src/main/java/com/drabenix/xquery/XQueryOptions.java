// Stand-in for the XQuery engine's option registry: only the members the full-text extension calls.
package com.drabenix.xquery;

import com.drabenix.util.xml.QName;
import com.drabenix.xquery.framework.DefaultSystemContext;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

/**
 * The registry of the options that a query may declare
 * (<code>declare option name "value"</code>).  Each option is registered
 * with the kind of value it takes; its name is interned in the shared name
 * table of {@link DefaultSystemContext}.
 */
public final class XQueryOptions
{
   /**
    * The kinds of value an option takes.
    */
   private enum Kind
   {
      STRING, BOOLEAN, URI
   }

   private static final Map<QName, Kind> OPTIONS = new HashMap<QName, Kind>();

   /**
    * Boolean option that turns on features still under trial, such as
    * thesauri.
    */
   public static final QName EXPERIMENTAL = addBooleanOption( Namespaces.TIG_URI.toString(), "experimental");

   /**
    * URI option naming the document of the default stop words, in place of
    * the bundled list.
    */
   public static final QName DEFAULT_STOP_WORDS =
      addURIOption( Namespaces.TIG_URI.toString(), "default-stop-words");

   private XQueryOptions()
   {
   }

   /**
    * Register an option that takes any text, like a string option.
    *
    * @return the interned name of the option
    */
   public static QName addOption( String namespaceURI, String localName)
   {
      return add( namespaceURI, localName, Kind.STRING);
   }

   /**
    * Register an option that takes a string.
    *
    * @return the interned name of the option
    */
   public static QName addStringOption( String namespaceURI, String localName)
   {
      return add( namespaceURI, localName, Kind.STRING);
   }

   /**
    * Register an option that takes an xs:boolean.
    *
    * @return the interned name of the option
    */
   public static QName addBooleanOption( String namespaceURI, String localName)
   {
      return add( namespaceURI, localName, Kind.BOOLEAN);
   }

   /**
    * Register an option that takes a URI.
    *
    * @return the interned name of the option
    */
   public static QName addURIOption( String namespaceURI, String localName)
   {
      return add( namespaceURI, localName, Kind.URI);
   }

   /**
    * Tell whether a value suits an option: a boolean option takes true,
    * false, 1 or 0, a URI option a URI reference; a string option, or a
    * name that is not registered, takes any value.
    */
   public static boolean validate( QName name, CharSequence value)
   {
      Kind kind;

      synchronized (OPTIONS)
      {
         kind = OPTIONS.get( DefaultSystemContext.getInstance().getNameTable().add( name));
      }
      if (kind == Kind.BOOLEAN)
      {
         String text = value.toString().trim();

         return text.equals( "true") || text.equals( "false") || text.equals( "1") || text.equals( "0");
      }
      if (kind == Kind.URI)
      {
         try
         {
            new java.net.URI( value.toString().trim());
         }
         catch (URISyntaxException e)
         {
            return false;
         }
      }
      return true;
   }

   private static QName add( String namespaceURI, String localName, Kind kind)
   {
      QName name = DefaultSystemContext.getInstance().getNameTable().get( namespaceURI, localName);

      synchronized (OPTIONS)
      {
         OPTIONS.put( name, kind);
      }
      return name;
   }
}
