/*
 * Looks up highlight-scheme factories by name and asks the chosen one for a HighlightScheme for a
 * query runtime. Factories arrive as deployment properties: the static listener keeps those named
 * xhtml:default or xhtml:css in two static slots and ignores any other. newInstance(runtime, name)
 * picks a slot from the query's scheme option, or from the given name when that option is unset.
 */
package com.drabenix.xquery.fulltext.highlight;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.xml.QName;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.XQueryEngine;
import com.drabenix.xquery.XQueryOptions;
import com.drabenix.xquery.framework.OptionalComponent;
import com.drabenix.xquery.framework.deployment.ObjectDeploymentListener;

public abstract class HighlightSchemeFactory implements OptionalComponent
{
   public static final QName HIGHLIGHT_SCHEME = XQueryOptions.addURIOption("http://www.rainingdata.com/TigerLogic/namespaces/tig", "fthighlight-scheme");

   private final CharArrayReference m_name;

   /**
    * Filled only by the deployment listener; a later factory with the same name replaces an
    * earlier one, and a slot that was never filled makes newInstance return null without logging.
    */
   private static HighlightSchemeFactory
      XHTML_DEFAULT, XHTML_CSS;

   private static final String
      DEFAULT_NAME = "xhtml:default",
      CSS_NAME     = "xhtml:css";


   protected HighlightSchemeFactory(String name)
   {
      m_name = new CharString(name);
   }

   protected HighlightSchemeFactory(CharArrayReference name)
   {
      m_name = name.copy(true);
   }

   static
   {
      XQueryEngine.getDeploymentProperties(new ObjectDeploymentListener()
      {
         public String getPrefix()
         {
            return "fulltext.highlight.scheme.";
         }

         protected void onProperty(String property, Object value)
         {
            // A property value that is not a factory fails here with a ClassCastException.
            HighlightSchemeFactory factory = (HighlightSchemeFactory)value;

            if(factory.getName().equals(DEFAULT_NAME))
               XHTML_DEFAULT = factory;
            else if(factory.getName().equals(CSS_NAME))
               XHTML_CSS = factory;
         }
      });
   }

   public void initialize(XQueryEngine engine) throws TLException
   {
   }

   protected abstract HighlightScheme newInstance(QueryRuntime runtime);

   public static HighlightScheme newInstance(QueryRuntime runtime, CharArrayReference name)
   {
      HighlightSchemeFactory factory;
      CharArrayReference     option;

      if(null == (option = runtime.getOption(HIGHLIGHT_SCHEME)))
         option = name;

      if(option.equals(DEFAULT_NAME))
         factory = XHTML_DEFAULT;
      else if(option.equals(CSS_NAME))
         factory = XHTML_CSS;
      else
      {
         // Unknown names are logged and yield null, so callers must handle a missing scheme.
         runtime.getSystemLog().error("HighlightScheme:newInstance(): Unable to get the HSF with name:" + option);
         factory = null;
      }
      return factory != null ? factory.newInstance(runtime) : null;
   }

   public final CharArrayReference getName()
   {
      return m_name;
   }
}
