// Stand-in for the XQuery engine's own expressions: a variable reference.
package com.drabenix.xquery.evaluate;

import com.drabenix.error.TLException;
import com.drabenix.util.xml.QName;
import com.drabenix.xml.types.Item;
import com.drabenix.xquery.compile.types.SequenceType;
import com.drabenix.xquery.language.XQueryExpression;

import java.util.List;

/**
 * The value of a variable: <code>$name</code>.
 */
public class VariableReference
    extends Evaluable
{
   private final QName m_name;

   /**
    * Create a reference.
    *
    * @param lexical its lexical form
    * @param name the name of the variable
    * @param type the type the variable is declared with
    */
   public VariableReference( XQueryExpression lexical, QName name, SequenceType type)
   {
      super( lexical, type);
      m_name = name;
   }

   protected List<Item> compute( DynamicContext context) throws TLException
   {
      return context.getVariable( m_name);
   }
}
