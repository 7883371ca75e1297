// Stand-in for the XQuery engine's type annotation: only the members the full-text extension calls.
package com.drabenix.validation;

/**
 * The schema type that annotates an attribute or text node.
 */
public class TypeAnnotation
{
   private final SchemaComponent m_schemaType;

   /**
    * Create an annotation with a schema type.
    */
   public TypeAnnotation( SchemaComponent schemaType)
   {
      m_schemaType = schemaType;
   }

   /**
    * Get the schema type.
    */
   public SchemaComponent getSchemaType()
   {
      return m_schemaType;
   }
}
