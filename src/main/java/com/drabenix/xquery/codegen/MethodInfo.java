// Stand-in for the XQuery engine's code-generation method descriptor: only the members the full-text extension calls.
package com.drabenix.xquery.codegen;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * A public method that generated code calls.  Whether it is static, an
 * interface method or a virtual method is found by reflection on the owner
 * class, on first use.  The opcode is invokestatic when {@link #isStatic()},
 * else invokeinterface when {@link #isInterface()}, else invokevirtual; the
 * interface flag of the instruction is the owner's {@link ClassInfo#isInterface()}.
 */
public class MethodInfo
{
   private final ClassInfo m_owner;

   private final String m_name;

   private final Class<?>[] m_parameters;

   private final String m_descriptor;

   /**
    * The modifiers of the method, or -1 until it has been looked up.
    */
   private int m_modifiers = -1;

   /**
    * Describe a method without parameters.
    */
   public MethodInfo( ClassInfo owner, String name, Class<?> returnType)
   {
      this( owner, name, new Class<?>[0], returnType);
   }

   /**
    * Describe a method with one parameter.
    */
   public MethodInfo( ClassInfo owner, String name, Class<?> parameter, Class<?> returnType)
   {
      this( owner, name, new Class<?>[] { parameter }, returnType);
   }

   /**
    * Describe a method with these parameter types.
    */
   public MethodInfo( ClassInfo owner, String name, Class<?>[] parameters, Class<?> returnType)
   {
      m_owner = owner;
      m_name = name;
      m_parameters = parameters.clone();
      m_descriptor = ClassInfo.getMethodDescriptor( parameters, returnType);
   }

   /**
    * Get the class or interface that declares or inherits the method.
    */
   public ClassInfo getOwner()
   {
      return m_owner;
   }

   /**
    * Get the name of the method.
    */
   public String getName()
   {
      return m_name;
   }

   /**
    * Get the JVM descriptor of the method, such as "(Ljava/lang/Object;)Z".
    */
   public String getDescriptor()
   {
      return m_descriptor;
   }

   /**
    * Tell whether the method is static.
    */
   public boolean isStatic()
   {
      if (m_modifiers < 0)
      {
         m_modifiers = resolve().getModifiers();
      }
      return Modifier.isStatic( m_modifiers);
   }

   /**
    * Tell whether the method is an instance method of an interface, which is
    * called with invokeinterface.
    */
   public boolean isInterface()
   {
      return !isStatic() && m_owner.isInterface();
   }

   /**
    * Find the public method by its name and parameter types.  A module
    * function that the engine redirects is described with only the
    * arguments of the query, so when no method has exactly these parameter
    * types the public methods of that name are taken, which must agree on
    * being static.
    */
   private Method resolve()
   {
      Class<?> owner = m_owner.getType();

      try
      {
         return owner.getMethod( m_name, m_parameters);
      }
      catch (NoSuchMethodException e)
      {
         Method found = null;

         for (Method method : owner.getMethods())
         {
            if (method.getName().equals( m_name))
            {
               if (found != null && Modifier.isStatic( found.getModifiers()) != Modifier.isStatic( method.getModifiers()))
               {
                  throw new IllegalStateException( "Methods " + m_name + " of " + owner.getName()
                     + " are both static and not static", e);
               }
               found = method;
            }
         }
         if (found == null)
         {
            throw new IllegalStateException( "No public method " + m_name + m_descriptor + " in " + owner.getName(), e);
         }
         return found;
      }
   }
}
