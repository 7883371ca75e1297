// Stand-in for the XQuery engine's descriptors of the XML value types: only the members the full-text extension calls.
package com.drabenix.xquery.codegen;

import com.drabenix.xml.types.Item;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.XSBoolean;

/**
 * Descriptors of the XML value classes that generated code uses.
 */
public final class XMLTypes
{
   private static final ClassInfo XS_BOOLEAN = new ClassInfo( XSBoolean.class);

   /**
    * The method TypedValue Item.getTypedValue().
    */
   public static final MethodInfo GET_TYPED_VALUE =
      new MethodInfo( new ClassInfo( Item.class), "getTypedValue", TypedValue.class);

   /**
    * The method boolean XSBoolean.getBooleanValue().
    */
   public static final MethodInfo GET_BOOLEAN_VALUE = new MethodInfo( XS_BOOLEAN, "getBooleanValue", boolean.class);

   /**
    * The static field XSBoolean.FALSE.
    */
   public static final FieldReference FALSE = new FieldReference( XS_BOOLEAN, "FALSE", XS_BOOLEAN);

   /**
    * The static field XSBoolean.EMPTY, the boolean without a value.
    */
   public static final FieldReference EMPTY = new FieldReference( XS_BOOLEAN, "EMPTY", XS_BOOLEAN);

   /**
    * The type code of xs:boolean, as a plan step's getType() gives it.
    */
   private static final int BOOLEAN = 12;

   private XMLTypes()
   {
   }

   /**
    * Get the class that holds the values of a type.
    *
    * @param typeCode the type code, as a plan step's getType() gives it
    * @return the class of the values
    * @throws IllegalArgumentException for a type code without a class
    */
   public static ClassInfo getClassInfo( int typeCode)
   {
      if (typeCode == BOOLEAN)
      {
         return XS_BOOLEAN;
      }
      throw new IllegalArgumentException( "No value class for type code " + typeCode);
   }
}
