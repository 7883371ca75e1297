// Stand-in for the XQuery engine's lexical (parse) node: only the members the full-text extension calls.
package com.drabenix.xquery.language;

/**
 * The lexical form of an expression of a query: the text it was parsed
 * from and where it stands, for messages.
 */
public class XQueryExpression
{
   private final String m_text;

   private final int m_line;

   private final int m_column;

   /**
    * Create the lexical form of an expression.
    *
    * @param text the text of the expression
    * @param line its line in the query, from 1
    * @param column its column in the line, from 0
    */
   public XQueryExpression( String text, int line, int column)
   {
      m_text = text;
      m_line = line;
      m_column = column;
   }

   /**
    * Get the line of the expression in the query, from 1.
    */
   public int getLine()
   {
      return m_line;
   }

   /**
    * Get the column of the expression in its line, from 0.
    */
   public int getColumn()
   {
      return m_column;
   }

   /**
    * Get the text of the expression.
    */
   @Override
   public String toString()
   {
      return m_text;
   }
}
