/*
 * Factory named xhtml:css that builds a fresh XHTMLHighlightScheme, with its flag false, for each
 * query runtime that requests one.
 */
package com.drabenix.xquery.fulltext.highlight;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.xquery.QueryRuntime;

public class XHTMLCSSHighlightSchemeFactory extends HighlightSchemeFactory
{
   public static final CharArrayReference NAME = new CharString("xhtml:css");

   public XHTMLCSSHighlightSchemeFactory()
   {
      super(NAME);
   }

   protected HighlightScheme newInstance(QueryRuntime runtime)
   {
      return new XHTMLHighlightScheme(runtime, false);
   }
}
