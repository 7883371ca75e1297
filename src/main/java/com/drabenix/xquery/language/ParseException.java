// Stand-in for the XQuery engine's syntax errors: only the members the full-text extension calls.
package com.drabenix.xquery.language;

import com.drabenix.xquery.compile.StaticException;

/**
 * A syntax error in query text: a static error with the standard code
 * XPST0003.
 */
public class ParseException
    extends StaticException
{
   private static final long serialVersionUID = 1L;

   private ParseException( String errorCode, String pattern, Object... arguments)
   {
      super( errorCode, "XPST0003", pattern, arguments);
   }

   /**
    * A token that the grammar does not allow where it stands.
    *
    * @param token the token found
    * @param expected what the grammar allows there
    * @param expression the text being parsed
    * @param uri the module or document that holds the text
    * @param line the line of the token, from 1
    * @param column the column of the token, from 0
    */
   public static ParseException invalidToken( String token, String expected, String expression, String uri,
      int line, int column)
   {
      return new ParseException( "xq-parse-00001",
         "Syntax error: token [{0}] found where [{1}] was expected, in [{2}] of [{3}] at line {4,number,#}, column {5,number,#}.",
         token, expected, expression, uri, line, column);
   }
}
