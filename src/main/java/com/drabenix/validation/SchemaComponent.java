// Stand-in for the XQuery engine's schema component: only the members the full-text extension calls.
package com.drabenix.validation;

/**
 * A component of a schema, such as a simple type, known by its name.
 */
public class SchemaComponent
{
   private final String m_name;

   /**
    * Create a component of a name.
    */
   public SchemaComponent( String name)
   {
      m_name = name;
   }

   /**
    * Get the name of the component.
    */
   public String toString()
   {
      return m_name;
   }
}
