// Stand-in for the XQuery engine's xs:boolean facet: only the members the full-text extension calls.
package com.drabenix.validation.facets.simple;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.Strings;

/**
 * The lexical space of xs:boolean.
 */
public final class XSDBoolean
{
   private XSDBoolean()
   {
   }

   /**
    * Parse a lexical form of xs:boolean: <code>true</code> or <code>1</code>,
    * <code>false</code> or <code>0</code>.
    *
    * @param lexical the text
    * @param isCollapsed whether its white space is already collapsed; if
    *        not, it is collapsed first, as the type's white space facet says
    * @return the value, or null when the text is no lexical form
    */
   public static Boolean parse( CharArrayReference lexical, boolean isCollapsed)
   {
      CharSequence text = isCollapsed ? lexical : Strings.normalize( lexical);

      if (Strings.equals( text, "true") || Strings.equals( text, "1"))
      {
         return Boolean.TRUE;
      }
      if (Strings.equals( text, "false") || Strings.equals( text, "0"))
      {
         return Boolean.FALSE;
      }
      return null;
   }
}
