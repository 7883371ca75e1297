// Stand-in for the XQuery engine's static field of generated code: only the members the full-text extension calls.
package com.drabenix.xquery.codegen;

/**
 * A static field that generated code reads with getstatic and writes with
 * putstatic: a field of a run-time class, or a field of the generated class
 * that an {@link Initializer} sets up and tears down.
 */
public final class FieldReference
{
   private final String m_owner;

   private final String m_name;

   private final ClassInfo m_type;

   private final int m_modifiers;

   private final Initializer m_initializer;

   /**
    * Describe a static field of a run-time class.
    *
    * @param owner the class that declares the field
    * @param name the name of the field
    * @param type the type of the field
    */
   FieldReference( ClassInfo owner, String name, ClassInfo type)
   {
      this( owner.getInternalName(), name, type, 0, null);
   }

   /**
    * Describe a static field of a class.
    *
    * @param owner the internal name of the class that declares the field
    * @param name the name of the field
    * @param type the type of the field
    * @param modifiers the access flags of a generated field
    * @param initializer the code that sets a generated field up, or null
    */
   FieldReference( String owner, String name, ClassInfo type, int modifiers, Initializer initializer)
   {
      m_owner = owner;
      m_name = name;
      m_type = type;
      m_modifiers = modifiers;
      m_initializer = initializer;
   }

   /**
    * Get the internal name of the class that declares the field.
    */
   String getOwner()
   {
      return m_owner;
   }

   /**
    * Get the name of the field.
    */
   String getName()
   {
      return m_name;
   }

   /**
    * Get the JVM descriptor of the type of the field.
    */
   String getDescriptor()
   {
      return m_type.getDescriptor();
   }

   /**
    * Get the access flags of a generated field.
    */
   int getModifiers()
   {
      return m_modifiers;
   }

   /**
    * Get the code that sets a generated field up and tears it down.
    */
   Initializer getInitializer()
   {
      return m_initializer;
   }

   /**
    * Code that sets a generated static field up before the query runs and
    * tears it down after it.
    */
   public interface Initializer
   {
      /**
       * Get the deepest operand stack that the code of
       * {@link #initialize} builds.
       */
      public int getStackUsage();

      /**
       * Write the code that gives the field its value.
       *
       * @param field the field
       * @param cache the state of the compilation
       * @param stream where the code goes
       */
      public void initialize( FieldReference field, CompilerCache cache, ByteCodeOutputStream stream);

      /**
       * Write the code that releases the value of the field.
       *
       * @param field the field
       * @param cache the state of the compilation
       * @param stream where the code goes
       */
      public void destroy( FieldReference field, CompilerCache cache, ByteCodeOutputStream stream);
   }
}
