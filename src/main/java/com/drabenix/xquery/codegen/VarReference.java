// Stand-in for the XQuery engine's local variable of generated code: only the members the full-text extension calls.
package com.drabenix.xquery.codegen;

import org.objectweb.asm.Type;

/**
 * A typed local variable slot of the generated query method.  The type
 * chooses the load, store and default-value instructions.
 */
public final class VarReference
{
   private final int m_index;

   private final Type m_type;

   /**
    * Describe the local variable at a slot.
    *
    * @param index the slot
    * @param type the type of the values it holds
    */
   VarReference( int index, ClassInfo type)
   {
      m_index = index;
      m_type = Type.getType( type.getDescriptor());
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
}
