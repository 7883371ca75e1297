// Stand-in for the XQuery engine's function argument step: only the members the full-text extension calls.
package com.drabenix.xquery.plan.physical.functions;

import com.drabenix.error.TLException;
import com.drabenix.error.XQueryFullTextException;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.XSInteger;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.codegen.ByteCodeOutputStream;
import com.drabenix.xquery.codegen.ClassInfo;
import com.drabenix.xquery.codegen.CompilerCache;
import com.drabenix.xquery.codegen.MethodInfo;
import com.drabenix.xquery.codegen.VarReference;
import com.drabenix.xquery.codegen.XMLTypes;
import com.drabenix.xquery.codegen.XQueryClassInstance;
import com.drabenix.xquery.compile.types.BaseAtomicType;
import com.drabenix.xquery.compile.types.SequenceType;
import com.drabenix.xquery.error.TypeException;
import com.drabenix.xquery.language.XQueryExpression;
import com.drabenix.xquery.plan.physical.AbstractProvider;
import com.drabenix.xquery.plan.physical.Constant;
import com.drabenix.xquery.plan.physical.Provider;

/**
 * A singleton provider of the value of a full-text operand that must be one
 * xs:integer (a range bound) or one xs:string (a language): it reads every
 * item of its input, atomizes it and checks that there is exactly one value of
 * that type.  A string is taken for an integer when it is an integer's text.
 */
public class Argument
    extends AbstractProvider
{
   private static final ClassInfo TYPED_VALUE = new ClassInfo( TypedValue.class);

   /**
    * The method {@link #convert} for generated code: [rt, value, previous,
    * typeId, call, argument] to [value].
    */
   public static final MethodInfo CONVERT = new MethodInfo( new ClassInfo( Argument.class), "convert",
      new Class<?>[] { QueryRuntime.class, TypedValue.class, TypedValue.class, int.class, String.class, String.class },
      TypedValue.class);

   private static final String[] TYPE_NAMES = { null, "xs:string", "xs:boolean", "xs:integer", "xs:long",
      "xs:double", "xs:dateTime", "xs:date", "xs:time", "xs:QName" };

   private final XQueryExpression m_call;

   private final Provider m_input;

   private final int m_typeId;

   /**
    * The value found so far, while the input is read.
    */
   private VarReference m_value;

   /**
    * Create the argument of an expression.
    *
    * @param call the expression whose operand it is
    * @param argument the operand
    * @param input the provider of the operand
    * @param required the type that the value must have: one xs:integer, or
    *        one xs:string
    * @param flags how the value is converted; the stand-in always atomizes
    */
   public Argument( XQueryExpression call, XQueryExpression argument, Provider input, SequenceType required,
      int flags)
   {
      super( argument);
      m_call = call;
      m_input = input;
      m_typeId = required.matchesItemType( BaseAtomicType.XS_INTEGER, false) ? TypedValue.TYPE_INTEGER
         : TypedValue.TYPE_STRING;
   }

   /**
    * Check and convert a value of an argument.  Called by the generated code
    * for each item of the input, and once at its end.
    *
    * @param runtime the query runtime, which reports errors
    * @param value the atomized item, or null at the end of the input
    * @param previous the value found so far, or null
    * @param typeId the type id of the value to make
    * @param call the expression whose operand it is
    * @param argument the operand
    * @return the value found so far
    */
   public static TypedValue convert( QueryRuntime runtime, TypedValue value, TypedValue previous, int typeId,
      String call, String argument)
      throws TLException
   {
      if (value == null ? previous != null : value.isEmpty())
      {
         return previous;
      }
      String type = value == null ? "empty-sequence()" : TYPE_NAMES[value.getTypeId()];
      boolean matches = previous == null && value != null
         && (value.getTypeId() == typeId
            || typeId == TypedValue.TYPE_INTEGER && new XSInteger( value).validate( null));

      if (matches)
      {
         return Constant.create( typeId, value.toString().trim());
      }
      if (previous != null)
      {
         type += "+";
      }
      runtime.error( typeId == TypedValue.TYPE_INTEGER ? TypeException.ftRangeOperandInvalid( argument, call)
         : XQueryFullTextException.ftLanguageOperandInvalid( argument, call, type));
      return null;
   }

   public boolean isSingleton()
   {
      return true;
   }

   public Provider mutates()
   {
      return m_input;
   }

   public void setup( CompilerCache cache)
   {
      m_value = VarReference.create( TYPED_VALUE, cache);
   }

   /**
    * [v] or [cursor, status] to [value].
    */
   public ByteCodeOutputStream render( CompilerCache cache, ByteCodeOutputStream stream)
   {
      if (m_input.isSingleton())
      {
         stream.invoke( XMLTypes.GET_TYPED_VALUE); // tv
         cache.pushQueryRuntime( stream);
         stream.swap(); // rt, tv
         stream.push( (Object)null); // rt, tv, null
         convert( stream); // value or null
         cache.pushQueryRuntime( stream);
         stream.swap(); // rt, value
         stream.push( (Object)null);
         stream.swap(); // rt, null, value
         convert( stream); // value
         return stream;
      }
      int end = stream.ifEqualToZero(); // cursor
      stream.invoke( XMLTypes.GET_TYPED_VALUE); // tv
      cache.pushQueryRuntime( stream);
      stream.swap(); // rt, tv
      stream.load( m_value); // rt, tv, previous
      convert( stream); // value
      stream.store( m_value);
      stream.write( -89); // goto
      m_input.takeControl( stream);
      stream.land( end); // cursor
      stream.pop();
      cache.pushQueryRuntime( stream);
      stream.push( (Object)null);
      stream.load( m_value); // rt, null, previous
      convert( stream); // value
      return stream;
   }

   /**
    * Reset the input, and forget the value.
    */
   public void resetProvider( CompilerCache cache, ByteCodeOutputStream stream)
   {
      m_input.reset( cache, stream);
      stream.push( (Object)null);
      stream.store( m_value);
   }

   public short getStackUsage()
   {
      return 6;
   }

   public short getStackNetUsage()
   {
      return (short)(m_input.isSingleton() ? 0 : -1);
   }

   /**
    * [rt, value, previous] to [value].
    */
   private void convert( ByteCodeOutputStream stream)
   {
      stream.push( m_typeId);
      stream.push( m_call);
      stream.push( getLexicalForm());
      stream.invoke( CONVERT);
   }
}
