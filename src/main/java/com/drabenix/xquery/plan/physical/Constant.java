// Stand-in for the XQuery engine's constant step: only the members the full-text extension calls.
package com.drabenix.xquery.plan.physical;

import com.drabenix.util.CharString;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.XSBoolean;
import com.drabenix.xml.types.XSDate;
import com.drabenix.xml.types.XSDateTime;
import com.drabenix.xml.types.XSDouble;
import com.drabenix.xml.types.XSInteger;
import com.drabenix.xml.types.XSLong;
import com.drabenix.xml.types.XSQName;
import com.drabenix.xml.types.XSString;
import com.drabenix.xml.types.XSTime;
import com.drabenix.xquery.codegen.ByteCodeOutputStream;
import com.drabenix.xquery.codegen.ClassInfo;
import com.drabenix.xquery.codegen.CompilerCache;
import com.drabenix.xquery.codegen.MethodInfo;
import com.drabenix.xquery.language.XQueryExpression;

/**
 * A singleton provider of a value known when the query is compiled.  The
 * generated code builds the value anew from its type and text.
 */
public class Constant
    extends AbstractProvider
{
   /**
    * The method TypedValue Constant.create(int, String) that the generated
    * code calls.
    */
   private static final MethodInfo CREATE = new MethodInfo( new ClassInfo( Constant.class), "create",
      new Class<?>[] { int.class, String.class }, TypedValue.class);

   private final TypedValue m_value;

   /**
    * Create the provider of a value.
    *
    * @param lexicalForm the expression, for messages
    * @param value the value; an empty value is the empty sequence
    */
   public Constant( XQueryExpression lexicalForm, TypedValue value)
   {
      super( lexicalForm);
      m_value = value;
   }

   /**
    * Emit the code that pushes a value.
    *
    * @param stream where the code goes
    * @param lexicalForm the expression the value comes from
    * @param typeId the type of the value, a TypedValue type id
    * @param value the value
    */
   public static void push( ByteCodeOutputStream stream, XQueryExpression lexicalForm, int typeId, TypedValue value)
   {
      stream.push( typeId);
      stream.push( value.isEmpty() ? null : (Object)value.toString());
      stream.invoke( CREATE);
   }

   /**
    * Make a value.  Called by the generated code.
    *
    * @param typeId the type of the value, a TypedValue type id
    * @param text the text of the value, or null for an empty value
    */
   public static TypedValue create( int typeId, String text)
   {
      TypedValue value;

      switch (typeId)
      {
         case TypedValue.TYPE_STRING: value = new XSString(); break;
         case TypedValue.TYPE_BOOLEAN: value = new XSBoolean(); break;
         case TypedValue.TYPE_INTEGER: value = new XSInteger(); break;
         case TypedValue.TYPE_LONG: value = new XSLong(); break;
         case TypedValue.TYPE_DOUBLE: value = new XSDouble(); break;
         case TypedValue.TYPE_DATE_TIME: value = new XSDateTime(); break;
         case TypedValue.TYPE_DATE: value = new XSDate(); break;
         case TypedValue.TYPE_TIME: value = new XSTime(); break;
         case TypedValue.TYPE_QNAME: value = new XSQName( null); break;
         default: throw new IllegalArgumentException( "No value of type " + typeId);
      }
      if (text != null)
      {
         value.attach( new CharString( text));
      }
      return value;
   }

   public boolean isSingleton()
   {
      return true;
   }

   public ByteCodeOutputStream render( CompilerCache cache, ByteCodeOutputStream stream)
   {
      push( stream, getLexicalForm(), m_value.getTypeId(), m_value);
      return stream;
   }

   public short getStackUsage()
   {
      return 2;
   }

   public short getStackNetUsage()
   {
      return 1;
   }
}
