// Stand-in for the XQuery engine's own expressions: calls of the built-in functions.
package com.drabenix.xquery.evaluate;

import com.drabenix.error.TLException;
import com.drabenix.util.CharString;
import com.drabenix.xml.types.Item;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.XSBoolean;
import com.drabenix.xml.types.XSInteger;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.compile.Sequence;
import com.drabenix.xquery.compile.types.BaseAtomicType;
import com.drabenix.xquery.compile.types.Document;
import com.drabenix.xquery.compile.types.ImmutableSequenceType;
import com.drabenix.xquery.compile.types.SequenceType;
import com.drabenix.xquery.language.XQueryExpression;

import java.util.List;

/**
 * A call of one of the functions the stand-in knows: <code>doc</code>,
 * <code>string</code>, <code>data</code>, <code>empty</code>,
 * <code>exists</code>, <code>not</code>, <code>count</code>,
 * <code>true</code> and <code>false</code>.
 */
public class FunctionCall
    extends Evaluable
{
   private final String m_name;

   private FunctionCall( XQueryExpression lexical, String name, SequenceType type, Sequence... arguments)
   {
      super( lexical, type, arguments);
      m_name = name;
   }

   /**
    * Create the call of a function.
    *
    * @param lexical its lexical form
    * @param name the local name of the function
    * @param arguments the arguments
    * @return the call, or null when no function has the name and number of
    *         arguments
    */
   public static FunctionCall create( XQueryExpression lexical, String name, Sequence... arguments)
   {
      SequenceType type;

      switch (name + "#" + arguments.length)
      {
         case "doc#1":
            type = new SequenceType( Document.DOCUMENT_NODE, 0, 1);
            break;
         case "string#0":
         case "string#1":
            type = ImmutableSequenceType.ONE_STRING;
            break;
         case "data#1":
            type = new SequenceType( BaseAtomicType.XS_UNTYPED_ATOMIC, 0, Integer.MAX_VALUE);
            break;
         case "count#1":
            type = ImmutableSequenceType.ONE_INTEGER;
            break;
         case "empty#1":
         case "exists#1":
         case "not#1":
         case "true#0":
         case "false#0":
            type = LogicalExpression.ONE_BOOLEAN;
            break;
         default:
            return null;
      }
      return new FunctionCall( lexical, name, type, arguments);
   }

   protected List<Item> compute( DynamicContext context) throws TLException
   {
      List<Item> argument = getOperandCount() > 0 ? evaluate( getOperand( 0), context) : null;

      switch (m_name)
      {
         case "doc":
            return argument.isEmpty() ? argument : List.of( context.getDocument( argument.get( 0).getTypedValue()));
         case "string":
            Item item = argument == null ? context.getItem() : argument.isEmpty() ? null : argument.get( 0);

            return List.of( item == null ? new XSString( new CharString( ""))
                            : item.isAtomic() ? new XSString( (TypedValue) item) : item.getTypedValue());
         case "data":
            return atomize( argument);
         case "count":
            return List.of( new XSInteger( argument.size()));
         case "empty":
            return List.of( XSBoolean.getBoolean( argument.isEmpty()));
         case "exists":
            return List.of( XSBoolean.getBoolean( !argument.isEmpty()));
         case "not":
            return List.of( XSBoolean.getBoolean( !effectiveBooleanValue( argument)));
         default:
            return List.of( XSBoolean.getBoolean( m_name.equals( "true")));
      }
   }
}
