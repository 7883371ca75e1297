// Stand-in for the XQuery engine's local variable of generated code: only the members the full-text extension calls.
package com.drabenix.xquery.codegen;

import org.objectweb.asm.Type;

/**
 * A typed variable of the generated query code: a parameter of its methods,
 * or a field of the generated instance, which keeps its value from the
 * preamble through the evaluations to the clean-up.  The type chooses the
 * load, store and default-value instructions.
 */
public final class VarReference
{
   private final String m_owner;

   private final int m_index;

   private final Type m_type;

   private Type m_fieldType;

   /**
    * Describe the local variable at a slot.
    *
    * @param index the slot
    * @param type the type of the values it holds
    */
   VarReference( int index, ClassInfo type)
   {
      this( null, index, type);
   }

   /**
    * Describe a variable.
    *
    * @param owner the internal name of the generated class whose field it
    *        is, or null for a parameter
    * @param index the slot, or the number of the field
    * @param type the type of the values it holds
    */
   VarReference( String owner, int index, ClassInfo type)
   {
      m_owner = owner;
      m_index = index;
      m_type = Type.getType( type.getDescriptor());
      m_fieldType = m_type;
   }

   /**
    * Allocate a new local variable of the code being generated.
    *
    * @param type the type of the values it holds
    * @param cache the state of the compilation
    * @return the variable
    */
   public static VarReference create( ClassInfo type, CompilerCache cache)
   {
      return cache.allocate( type);
   }

   /**
    * Get the internal name of the class whose field the variable is, or
    * null for a parameter.
    */
   String getOwner()
   {
      return m_owner;
   }

   /**
    * Get the name of the variable's field.
    */
   String getName()
   {
      return "v" + m_index;
   }

   /**
    * Get the slot of the variable.
    */
   int getIndex()
   {
      return m_index;
   }

   /**
    * Get the JVM type of the variable.
    */
   Type getType()
   {
      return m_type;
   }

   /**
    * Get the type of the variable's field: the type of the values the code
    * stores, as the code generator found it, else the type it was created
    * with.
    */
   Type getFieldType()
   {
      return m_fieldType;
   }

   /**
    * Set the type of the variable's field.
    */
   void setFieldType( Type type)
   {
      m_fieldType = type;
   }
}
