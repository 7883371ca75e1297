// Stand-in for the XQuery engine's code-generation type descriptor: only the members the full-text extension calls.
package com.drabenix.xquery.codegen;

/**
 * A JVM type that generated code refers to: its internal name, its
 * descriptor and whether it is an interface.
 */
public class ClassInfo
{
   /**
    * The primitive type boolean.
    */
   public static final ClassInfo PRIMITIVE_BOOLEAN = new ClassInfo( boolean.class);

   private final Class<?> m_type;

   /**
    * Describe a class, an interface, a primitive or an array type.
    *
    * @param type the type
    */
   public ClassInfo( Class<?> type)
   {
      m_type = type;
   }

   /**
    * Get the JVM internal name, such as "java/lang/String"; for an array or a
    * primitive type this is its descriptor.
    */
   public String getInternalName()
   {
      return m_type.isArray() || m_type.isPrimitive() ? getDescriptor() : m_type.getName().replace( '.', '/');
   }

   /**
    * Get the JVM type descriptor, such as "Ljava/lang/String;" or "Z".
    */
   public String getDescriptor()
   {
      return m_type.descriptorString();
   }

   /**
    * Tell whether the type is an interface, so its methods are called with
    * invokeinterface (or with the interface flag for a static one).
    */
   public boolean isInterface()
   {
      return m_type.isInterface();
   }

   /**
    * Get the described type.
    */
   Class<?> getType()
   {
      return m_type;
   }

   /**
    * Get the JVM descriptor of a method with these parameter and return
    * types, such as "(ILjava/lang/String;)V".
    */
   static String getMethodDescriptor( Class<?>[] parameters, Class<?> returnType)
   {
      StringBuilder descriptor = new StringBuilder( "(");

      for (Class<?> parameter : parameters)
      {
         descriptor.append( parameter.descriptorString());
      }
      return descriptor.append( ')').append( returnType.descriptorString()).toString();
   }
}
