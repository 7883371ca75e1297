// Stand-in for the XQuery engine's built-in module calls: calls the Java methods that a module's descriptor names.
package com.drabenix.xquery.evaluate;

import com.drabenix.error.TLException;
import com.drabenix.util.xml.QName;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.types.Item;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.XSBoolean;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.compile.Sequence;
import com.drabenix.xquery.compile.StaticContext;
import com.drabenix.xquery.compile.types.SequenceType;
import com.drabenix.xquery.fulltext.module.FullTextFunctions;
import com.drabenix.xquery.io.InputSequence;
import com.drabenix.xquery.io.ProxiedIOSequence;
import com.drabenix.xquery.language.XQueryExpression;
import com.drabenix.xquery.module.BuiltInModule;
import com.drabenix.xquery.module.custom.GeneralRedirection;
import com.drabenix.xquery.parser.XQueryParser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;


/**
 * A call of a function of a built-in module, as its descriptor declares it
 * (see {@link BuiltInModule}).  The call runs the static Java method of that name whose parameters, after
 * the leading state and output ones, are one per argument:
 * <ul>
 * <li>a first parameter of type Object takes the state that the module's
 * <code>begin</code> makes for the call, released by <code>end</code> (none when
 * the redirection that chooses the method says the call is not stateful);</li>
 * <li>a next parameter of type OutputSequence takes the output the result
 * is written into; one of type XSString takes the value of the result;</li>
 * <li>an argument is given as an InputSequence on its first item, or as an
 * XSString or XSBoolean value, empty for the empty sequence.</li>
 * </ul>
 * The result is that output, or the items of a returned InputSequence or
 * value.
 */
public class ModuleCall
    extends Evaluable
{
   private static final Map<String, BuiltInModule> MODULES =
      Map.of( FullTextFunctions.getInstance().getNamespaceURI(), FullTextFunctions.getInstance());

   private final BuiltInModule m_module;

   private final QName m_name;

   private final Method m_method;

   private final boolean m_isStateful;

   private ModuleCall( XQueryExpression lexical, SequenceType type, BuiltInModule module, QName name, Method method,
      boolean isStateful, Sequence... arguments)
   {
      super( lexical, type, arguments);
      m_module = module;
      m_name = name;
      m_method = method;
      m_isStateful = isStateful;
   }

   /**
    * Tell whether a built-in module has a namespace.
    */
   public static boolean isModule( CharSequence namespaceURI)
   {
      return namespaceURI != null && MODULES.containsKey( namespaceURI.toString());
   }

   /**
    * Create the call of a function of a built-in module.
    *
    * @param lexical its lexical form
    * @param name the name of the function, in the module's namespace
    * @param arguments the arguments
    * @return the call, or null when the module has no function of the
    *         name and number of arguments
    */
   public static ModuleCall create( StaticContext context, XQueryExpression lexical, QName name, Sequence... arguments)
      throws TLException
   {
      BuiltInModule module = MODULES.get( name.getNamespaceURI().toString());
      String[] function = module.getFunction( name.getLocalName().toString(), arguments.length);

      if (function == null)
      {
         return null;
      }

      Class<?> owner = module.getClass();
      String method = function[0];
      boolean isStateful = true;

      if (function[2] != null)
      {
         GeneralRedirection redirection = getRedirection( function[2]);
         SequenceType[] types = new SequenceType[arguments.length];

         for (int i = 0; i < arguments.length; i++)
         {
            types[i] = arguments[i].getSequenceType();
         }
         owner = redirection.getModule().getClass();
         method = redirection.getCalledMethod( types).getName();
         isStateful = redirection.isStateful();
      }
      return new ModuleCall( lexical, XQueryParser.parseSequenceType( context, function[1]), module, name,
         findMethod( owner, method, arguments.length), isStateful, arguments);
   }

   /**
    * Get the shared instance of a redirection class.
    */
   private static GeneralRedirection getRedirection( String className)
   {
      try
      {
         return (GeneralRedirection) Class.forName( className).getMethod( "getInstance").invoke( null);
      }
      catch (ReflectiveOperationException e)
      {
         throw new IllegalStateException( "No redirection " + className, e);
      }
   }

   /**
    * Tell whether the call writes its result into an output: whether its
    * method has an OutputSequence parameter.
    */
   public boolean isWriting()
   {
      return List.of( m_method.getParameterTypes()).contains( OutputSequence.class);
   }

   /**
    * Write the result of a call that writes into an output.
    *
    * @param output where the result goes
    */
   void write( DynamicContext context, OutputSequence output) throws TLException
   {
      call( context, output);
   }

   protected List<Item> compute( DynamicContext context) throws TLException
   {
      TreeBuilder output = isWriting() ? new TreeBuilder( context.getNameTable()) : null;
      List<Item> items = call( context, output);

      return output != null ? output.getItems() : items;
   }

   /**
    * Call the method with the arguments' values.
    *
    * @param output the output of a call that writes into one, else null
    * @return the items of a returned sequence or value; none when the
    *         call writes into the output
    */
   private List<Item> call( DynamicContext context, OutputSequence output) throws TLException
   {
      Class<?>[] types = m_method.getParameterTypes();
      Object[] parameters = new Object[types.length];
      int extra = types.length - getOperandCount();
      int index = 0;
      Object state = null;

      if (index < extra && types[index] == Object.class)
      {
         parameters[index++] = state = m_isStateful ? m_module.begin( context, String.valueOf( getLexicalValue()), m_name)
                                       : null;
      }
      try
      {
         if (index < extra)
         {
            parameters[index++] = output != null ? output : new XSString();
         }
         for (int i = 0; i < getOperandCount(); i++, index++)
         {
            parameters[index] = convert( types[index], evaluate( getOperand( i), context), context);
         }
         Object result = m_method.invoke( null, parameters);

         if (output != null)
         {
            return List.of();
         }
         if (result instanceof InputSequence)
         {
            InputSequence sequence = (InputSequence) result;
            TreeBuilder items = new TreeBuilder( context.getNameTable());

            while (sequence.next())
            {
               sequence.storeAll( items, 0);
            }
            return items.getItems();
         }
         return ((TypedValue) result).isEmpty() ? List.of() : List.of( ((TypedValue) result).copyValue( true));
      }
      catch (InvocationTargetException e)
      {
         if (e.getCause() instanceof TLException)
         {
            throw (TLException) e.getCause();
         }
         throw new IllegalStateException( e.getCause());
      }
      catch (IllegalAccessException e)
      {
         throw new IllegalStateException( e);
      }
      finally
      {
         if (state != null)
         {
            m_module.end( state);
         }
      }
   }

   /**
    * Find the public static method of a name whose parameters, after the
    * state and output ones, are as many arguments.
    */
   private static Method findMethod( Class<?> type, String name, int arity)
   {
      for (Method method : type.getMethods())
      {
         Class<?>[] types = method.getParameterTypes();
         int extra = types.length - arity;
         boolean fits = method.getName().equals( name) && Modifier.isStatic( method.getModifiers()) && extra >= 0
                        && extra <= 2 && (extra == 0 || types[0] == Object.class || types[0] == OutputSequence.class)
                        && (extra < 2 || types[1] == OutputSequence.class || types[1] == XSString.class);

         for (int i = extra; fits && i < types.length; i++)
         {
            fits = types[i] == InputSequence.class || types[i] == XSString.class || types[i] == XSBoolean.class;
         }
         if (fits)
         {
            return method;
         }
      }
      throw new IllegalStateException( "No method " + name + " for " + arity + " arguments in " + type.getName());
   }

   /**
    * Convert the items of an argument to the type of its parameter.
    */
   private static Object convert( Class<?> type, List<Item> items, DynamicContext context) throws TLException
   {
      if (type == InputSequence.class)
      {
         ProxiedIOSequence sequence = new ProxiedIOSequence( context);

         for (Item item : items)
         {
            Node.store( item, sequence);
         }
         sequence.setComplete();
         sequence.next();
         sequence.iterateAll();
         return sequence;
      }
      if (items.size() > 1)
      {
         throw new QueryException( "XPTY0004", "A sequence of " + items.size() + " items is not one value.");
      }
      if (type == XSBoolean.class)
      {
         return items.isEmpty() ? new XSBoolean() : XSBoolean.getBoolean( effectiveBooleanValue( items));
      }
      return items.isEmpty() ? new XSString() : new XSString( items.get( 0).getTypedValue().copy( true));
   }
}
