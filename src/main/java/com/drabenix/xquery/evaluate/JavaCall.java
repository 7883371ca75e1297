// Stand-in for the XQuery engine's Java binding: calls a static Java method from generated code.
package com.drabenix.xquery.evaluate;

import com.drabenix.error.TLException;
import com.drabenix.util.CharString;
import com.drabenix.xml.types.Item;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.XSBoolean;
import com.drabenix.xml.types.XSDouble;
import com.drabenix.xml.types.XSInteger;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.codegen.BindingMethod;
import com.drabenix.xquery.codegen.ByteCodeOutputStream;
import com.drabenix.xquery.codegen.ClassInfo;
import com.drabenix.xquery.codegen.CodeGenerator;
import com.drabenix.xquery.codegen.CompilerCache;
import com.drabenix.xquery.codegen.FTOperandBinding;
import com.drabenix.xquery.codegen.MethodInfo;
import com.drabenix.xquery.codegen.XQueryClassInstance;
import com.drabenix.xquery.compile.LiteralExpression;
import com.drabenix.xquery.compile.Sequence;
import com.drabenix.xquery.compile.types.BaseAtomicType;
import com.drabenix.xquery.compile.types.ImmutableSequenceType;
import com.drabenix.xquery.compile.types.SequenceType;
import com.drabenix.xquery.language.XQueryExpression;
import com.drabenix.xquery.plan.ExecutionPlan;
import com.drabenix.xquery.plan.physical.AbstractProvider;
import com.drabenix.xquery.plan.physical.Provider;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * A call of a public static Java method: <code>Q{java:class.Name}method(...)</code>.
 * It is compiled when it is simplified into a plan: each argument gives one
 * value, which a registered {@link BindingMethod} converts when it binds
 * the argument's type to the parameter's class, and else a conversion to a
 * string, a number or a boolean; then the method is invoked, and its result
 * becomes an item.
 */
public class JavaCall
    extends Evaluable
{
   private static final List<BindingMethod> BINDINGS = List.of( FTOperandBinding.getInstance());

   private static final ClassInfo CLASS = new ClassInfo( JavaCall.class);

   private final Method m_method;

   private XQueryClassInstance m_code;

   private JavaCall( XQueryExpression lexical, Method method, Sequence... arguments)
   {
      super( lexical, getType( method.getReturnType()), arguments);
      m_method = method;
   }

   /**
    * Create the call of a method.
    *
    * @param lexical its lexical form
    * @param className the name of the class
    * @param name the name of the method
    * @param arguments the arguments
    * @return the call, or null when the class has no public static method
    *         of that name whose parameters take the arguments
    */
   public static JavaCall create( XQueryExpression lexical, String className, String name, Sequence... arguments)
   {
      try
      {
         for (Method method : Class.forName( className).getMethods())
         {
            boolean fits = method.getName().equals( name) && Modifier.isStatic( method.getModifiers())
                           && method.getParameterCount() == arguments.length;

            for (int i = 0; fits && i < arguments.length; i++)
            {
               fits = takes( method.getParameterTypes()[i], arguments[i]);
            }
            if (fits)
            {
               return new JavaCall( lexical, method, arguments);
            }
         }
      }
      catch (ClassNotFoundException e)
      {
         // no such class: no such function
      }
      return null;
   }

   /**
    * Simplify the arguments and compile the call.
    */
   @Override
   public Sequence simplify() throws TLException
   {
      super.simplify();

      ExecutionPlan plan = new ExecutionPlan();
      Class<?>[] parameters = m_method.getParameterTypes();

      for (int i = 0; i < getOperandCount(); i++)
      {
         Sequence argument = getOperand( i);
         SequenceType type = argument.getSequenceType();
         Provider value = argument instanceof LiteralExpression ? argument.translate( plan, null)
                          : add( plan, new EvaluationStep( argument, true));
         Provider converted = null;

         for (BindingMethod binding : BINDINGS)
         {
            if (converted == null && binding.getBinding( type) == parameters[i]
                && binding.isLegal( argument instanceof VariableReference, type))
            {
               converted = add( plan, binding.getConverter( type, value, false, i));
            }
         }
         if (converted == null)
         {
            add( plan, new Conversion( value, parameters[i]));
         }
      }
      m_code = CodeGenerator.generate( plan, add( plan, new Invocation( getLexicalValue(), m_method)));
      return this;
   }

   protected List<Item> compute( DynamicContext context) throws TLException
   {
      return FullTextExpression.execute( m_code, context);
   }

   /**
    * Convert a value to an int.  Called by the generated code.
    */
   public static int toInt( Item value) throws TLException
   {
      return (int) toLong( value);
   }

   /**
    * Convert a value to a long.  Called by the generated code.
    */
   public static long toLong( Item value) throws TLException
   {
      try
      {
         return Long.parseLong( value.getTypedValue().toString());
      }
      catch (NumberFormatException e)
      {
         return (long) toDouble( value);
      }
   }

   /**
    * Convert a value to a double.  Called by the generated code.
    */
   public static double toDouble( Item value) throws TLException
   {
      try
      {
         return new XSDouble( value.getTypedValue()).getDoubleValue();
      }
      catch (NumberFormatException e)
      {
         throw new QueryException( "FORG0001", "The value \"" + value.getTypedValue() + "\" is not a number.");
      }
   }

   /**
    * Convert a value to a boolean.  Called by the generated code.
    */
   public static boolean toBoolean( Item value) throws TLException
   {
      return Evaluable.effectiveBooleanValue( List.of( value));
   }

   /**
    * Convert a value to an object of a class: the typed value itself, or
    * its text.  Called by the generated code.
    */
   public static Object toObject( Item value, Class<?> type) throws TLException
   {
      TypedValue typed = value.getTypedValue();

      return type.isInstance( typed) ? typed : type.isAssignableFrom( String.class) ? typed.toString() : null;
   }

   /**
    * Make an item of a result.  Called by the generated code.
    */
   public static Item toItem( long value)
   {
      return new XSInteger( new CharString( Long.toString( value)));
   }

   /**
    * Make an item of a result.  Called by the generated code.
    */
   public static Item toItem( double value)
   {
      return new XSDouble( new CharString( Double.toString( value)));
   }

   /**
    * Make an item of a result.  Called by the generated code.
    */
   public static Item toItem( boolean value)
   {
      return XSBoolean.getBoolean( value);
   }

   /**
    * Make an item of a result: itself when it is one, else its text; null
    * for none.  Called by the generated code.
    */
   public static Item toItem( Object value)
   {
      return value == null || value instanceof Item ? (Item) value : new XSString( new CharString( value.toString()));
   }

   /**
    * Tell whether a parameter takes the value of an argument: a class that
    * a binding binds it to, or the Java class of its type.
    */
   private static boolean takes( Class<?> parameter, Sequence argument)
   {
      SequenceType type = argument.getSequenceType();

      for (BindingMethod binding : BINDINGS)
      {
         if (binding.getBinding( type) == parameter && binding.isLegal( argument instanceof VariableReference, type))
         {
            return true;
         }
      }
      return type.matchesItemType( BaseAtomicType.XS_INTEGER, false) ? parameter == int.class || parameter == long.class
             : type.matchesItemType( BaseAtomicType.XS_DOUBLE, false) ? parameter == double.class
             : type.matchesItemType( BaseAtomicType.XS_BOOLEAN, false) ? parameter == boolean.class
             : parameter.isAssignableFrom( String.class);
   }

   private static Provider add( ExecutionPlan plan, Provider step)
   {
      plan.add( step);
      return step;
   }

   /**
    * Get the type of the items made of results of a Java type.
    */
   private static SequenceType getType( Class<?> type)
   {
      return type == void.class ? new SequenceType( null, 0, 0)
             : type == boolean.class ? new SequenceType( BaseAtomicType.XS_BOOLEAN, 1, 1)
             : type == int.class || type == long.class ? ImmutableSequenceType.ONE_INTEGER
             : type == double.class ? new SequenceType( BaseAtomicType.XS_DOUBLE, 1, 1)
             : type == String.class ? new SequenceType( BaseAtomicType.XS_STRING, 0, 1)
             : ImmutableSequenceType.ITEM_STAR;
   }

   /**
    * The step that converts the value of an argument to the class of its
    * parameter: [value] to [converted value].
    */
   private static final class Conversion
       extends AbstractProvider
   {
      private final Provider m_input;

      private final Class<?> m_type;

      Conversion( Provider input, Class<?> type)
      {
         super( input.getLexicalForm());
         m_input = input;
         m_type = type;
      }

      public boolean isSingleton()
      {
         return true;
      }

      public Provider mutates()
      {
         return m_input;
      }

      public ByteCodeOutputStream render( CompilerCache cache, ByteCodeOutputStream stream)
      {
         Class<?> result = m_type == int.class || m_type == long.class || m_type == double.class
                           || m_type == boolean.class ? m_type : Object.class;
         String name = "to" + Character.toUpperCase( result.getSimpleName().charAt( 0))
                       + result.getSimpleName().substring( 1);

         if (result == Object.class)
         {
            stream.push( (Object) m_type);
            stream.invoke( new MethodInfo( CLASS, name, new Class<?>[] { Item.class, Class.class }, result));
            stream.checkCast( new ClassInfo( m_type));
         }
         else
         {
            stream.invoke( new MethodInfo( CLASS, name, Item.class, result));
         }
         return stream;
      }

      public short getStackUsage()
      {
         return 2;
      }

      public short getStackNetUsage()
      {
         return 0;
      }
   }

   /**
    * The step that invokes the method: [arguments] to [item].
    */
   private static final class Invocation
       extends AbstractProvider
   {
      private final Method m_method;

      Invocation( XQueryExpression lexical, Method method)
      {
         super( lexical);
         m_method = method;
      }

      public boolean isSingleton()
      {
         return true;
      }

      public ByteCodeOutputStream render( CompilerCache cache, ByteCodeOutputStream stream)
      {
         Class<?> type = m_method.getReturnType();
         Class<?> result = type == int.class || type == long.class ? long.class
                           : type == double.class || type == boolean.class ? type : Object.class;

         stream.invoke( new MethodInfo( new ClassInfo( m_method.getDeclaringClass()), m_method.getName(),
            m_method.getParameterTypes(), type));
         if (type == void.class)
         {
            stream.push( (Object) null);
            return stream;
         }
         if (type == int.class)
         {
            stream.write( 0x85); // i2l
         }
         stream.invoke( new MethodInfo( CLASS, "toItem", result, Item.class));
         return stream;
      }

      public short getStackUsage()
      {
         return 2;
      }

      public short getStackNetUsage()
      {
         return (short) (1 - m_method.getParameterCount());
      }
   }
}
