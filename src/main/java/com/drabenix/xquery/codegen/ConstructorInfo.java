// Stand-in for the XQuery engine's code-generation constructor descriptor: only the members the full-text extension calls.
package com.drabenix.xquery.codegen;

/**
 * A constructor that generated code calls with invokespecial on "&lt;init&gt;",
 * after a new and a dup of its class.
 */
public class ConstructorInfo
{
   private final ClassInfo m_owner;

   private final String m_descriptor;

   /**
    * Describe the no-argument constructor of a class.
    */
   public ConstructorInfo( ClassInfo owner)
   {
      this( owner, new Class<?>[0]);
   }

   /**
    * Describe the one-argument constructor of a class.
    */
   public ConstructorInfo( ClassInfo owner, Class<?> parameter)
   {
      this( owner, new Class<?>[] { parameter });
   }

   /**
    * Describe the constructor of a class that takes these parameter types.
    */
   public ConstructorInfo( ClassInfo owner, Class<?>[] parameters)
   {
      m_owner = owner;
      m_descriptor = ClassInfo.getMethodDescriptor( parameters, void.class);
   }

   /**
    * Get the class that the constructor builds.
    */
   public ClassInfo getOwner()
   {
      return m_owner;
   }

   /**
    * Get the JVM descriptor of the constructor, such as "(Ljava/lang/Object;)V".
    */
   public String getDescriptor()
   {
      return m_descriptor;
   }
}
